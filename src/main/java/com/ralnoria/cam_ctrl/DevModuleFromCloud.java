package com.ralnoria.cam_ctrl;

// an RF module of a device as registered in the cloud (get_dev_module_from_cloud)
public class DevModuleFromCloud {
	public String deviceID;
	public long moduleID;
	public int exceptionFlag;
	public int jqType;
	public String jqOther;
}
