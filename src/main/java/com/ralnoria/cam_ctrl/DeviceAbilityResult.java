package com.ralnoria.cam_ctrl;

// what a device can do (dev_ability)
public class DeviceAbilityResult {
	public int result;
	public int PTZFlag;
	public int ModuleFlag;
	public int LocalStoreFlag;
	public int ConnectionQuality;
	public double TimeZone;
	public String Country;
	public String Model;
	public int device_type;
	public int auto_timezone;

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public void setPTZFlag(int PTZFlag) { this.PTZFlag = PTZFlag; }
	public void setModuleFlag(int ModuleFlag) { this.ModuleFlag = ModuleFlag; }
	public void setLocalStoreFlag(int LocalStoreFlag) { this.LocalStoreFlag = LocalStoreFlag; }
	public void setConnectionQuality(int ConnectionQuality) { this.ConnectionQuality = ConnectionQuality; }
	public void setTimeZone(double TimeZone) { this.TimeZone = TimeZone; }
	public void setCountry(String Country) { this.Country = Country; }
	public void setModel(String Model) { this.Model = Model; }
	public void setDevice_type(int device_type) { this.device_type = device_type; }
	public void setAuto_timezone(int auto_timezone) { this.auto_timezone = auto_timezone; }
}
