package com.ralnoria.cam_ctrl;

// the external storage (SD card) of a device (get_dev_external_storage)
public class DevExternalStorageResult {
	public int result;
	public int LocalStoreStatus;
	public long TotalSize;
	public long FreeSize;
}
