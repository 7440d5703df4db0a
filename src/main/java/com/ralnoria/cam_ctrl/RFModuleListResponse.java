package com.ralnoria.cam_ctrl;

import java.util.ArrayList;
import java.util.List;

// a page of the RF modules of a camera (rf_module_list)
public class RFModuleListResponse {
	public int offset;
	public int total_number;
	public List<RFModuleInfo> module_list = new ArrayList<RFModuleInfo>();

	public List<RFModuleInfo> getModule_list() { return module_list; }
	public void setOffset(int offset) { this.offset = offset; }
	public void setTotal_number(int total_number) { this.total_number = total_number; }
}
