package com.ralnoria.cam_ctrl;

// one arm/disarm schedule row of a module (plan_list[] of get_dev_alarm_plan)
public class AlarmPlan {
	public int ID;
	public long module_id;
	public int WeekDay;
	public String Time;
	public int OnOff;
	public int PlanState;

	public int getID() { return ID; }
	public int getWeekDay() { return WeekDay; }
	public String getTime() { return Time; }
	public int getOnOff() { return OnOff; }
	public int getPlanState() { return PlanState; }
	public void setID(int ID) { this.ID = ID; }
	public void setWeekDay(int WeekDay) { this.WeekDay = WeekDay; }
	public void setTime(String Time) { this.Time = Time; }
	public void setOnOff(int OnOff) { this.OnOff = OnOff; }
	public void setPlanState(int PlanState) { this.PlanState = PlanState; }
}
