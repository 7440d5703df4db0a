package com.ralnoria.cam_ctrl;

// firmware versions of a camera (firmware_version): the one running and the one offered
public class FirmwareVersionResult {
	public int result;
	public String cur_ver;
	public String new_ver;

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public void setCur_ver(String cur_ver) { this.cur_ver = cur_ver; }
	public void setNew_ver(String new_ver) { this.new_ver = new_ver; }
}
