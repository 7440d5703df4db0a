package com.ralnoria.arpclient;

import java.util.Date;

// an alarm task of a device (alarm_task_list_simple[] of query_device_alarm_task and get_alarm_detail)
public class device_alarm_task {
	public int task_id;
	public int task_status;
	public Date task_time;
	public String device_id;
	public long module_id;
	public int user_cancel_flag;
}
