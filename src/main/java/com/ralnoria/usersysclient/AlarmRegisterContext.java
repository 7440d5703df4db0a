package com.ralnoria.usersysclient;

import org.json.JSONException;
import org.json.JSONObject;

// one alarm target of a device: type 1 or 2 a push terminal key, 3 an SMS number, 4 an e-mail address
public class AlarmRegisterContext {
	public long alarmRegisterID;
	public int registerType;
	public String deviceID;
	public String userID;
	public String target;

	public void setAlarmRegisterID(long alarmRegisterID) {
		this.alarmRegisterID = alarmRegisterID;
	}

	public int getRegisterType() {
		return registerType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	// the "detail" of a registration: the target under the key the register list answers with
	public String GetTargetDiscriptor() throws JSONException {
		JSONObject detail = new JSONObject();
		if (registerType == 3) {
			detail.put("sms", target);
		} else if (registerType == 4) {
			detail.put("email", target);
		} else {
			detail.put("device_key", target);
		}
		return detail.toString();
	}
}
