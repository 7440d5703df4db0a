package com.ralnoria.cam_ctrl;

// a phone number called or texted on alarm (set_alarm_phone, get_alarm_phone)
public class AlarmPhoneContext {
	public int auto_answer;
	public int make_call;
	public int make_sms;
	public String phone_number;

	public int getAuto_answer() { return auto_answer; }
	public int getMake_call() { return make_call; }
	public int getMake_sms() { return make_sms; }
	public String getPhone_number() { return phone_number; }
	public void setAuto_answer(int auto_answer) { this.auto_answer = auto_answer; }
	public void setMake_call(int make_call) { this.make_call = make_call; }
	public void setMake_sms(int make_sms) { this.make_sms = make_sms; }
	public void setPhone_number(String phone_number) { this.phone_number = phone_number; }
}
