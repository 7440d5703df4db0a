/*
 * Holder of a sensor's device id, module id and action text; each setter stores its argument as
 * given.
 */
package com.ralnoria.cam_ctrl;

// linkage action of a sensor (get_sensor_action)
public class SensorAction {
	public String device_id;
	public long module_id;
	public String action;

	public void setDevice_id(String device_id) { this.device_id = device_id; }
	public void setModule_id(long module_id) { this.module_id = module_id; }
	public void setAction(String action) { this.action = action; }
}
