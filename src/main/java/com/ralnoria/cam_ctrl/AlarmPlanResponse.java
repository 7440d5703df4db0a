package com.ralnoria.cam_ctrl;

import java.util.List;

// a page of alarm plans of a module (get_dev_alarm_plan)
public class AlarmPlanResponse {
	public String device_id;
	public long module_id;
	public int offset;
	public int total_number;
	public List<AlarmPlan> plan_list;

	public void setDevice_id(String device_id) { this.device_id = device_id; }
	public void setModule_id(long module_id) { this.module_id = module_id; }
	public void setOffset(int offset) { this.offset = offset; }
	public void setTotal_number(int total_number) { this.total_number = total_number; }
	public void setPlan_list(List<AlarmPlan> plan_list) { this.plan_list = plan_list; }
}
