/*
 * Holder of one module's alarm delay settings; each setter stores its argument as given, with no
 * check or conversion of the delay values.
 */
package com.ralnoria.cam_ctrl;

// alarm delay of a module (get_alarm_delay)
public class SensorAlarmDelay {
	public String device_id;
	public long module_id;
	public int enable_delay;
	public int delay_time;

	public void setDevice_id(String device_id) { this.device_id = device_id; }
	public void setModule_id(long module_id) { this.module_id = module_id; }
	public void setEnable_delay(int enable_delay) { this.enable_delay = enable_delay; }
	public void setDelay_time(int delay_time) { this.delay_time = delay_time; }
}
