package com.ralnoria.cam_ctrl;

// a camera that a module's linkage entry operates (get_linkage_configure)
public class LinkageInfo {
	public String moduleID;
	public String cameraID;
	public long index;
}
