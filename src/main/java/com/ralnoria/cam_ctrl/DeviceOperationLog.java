package com.ralnoria.cam_ctrl;

import java.util.Date;

// an entry of a device's operation log (log_list[] of get_device_op_log)
public class DeviceOperationLog {
	public long id;
	public String device_id;
	public long module_id;
	public Date op_complete_time;
	public Date op_recv_time;
	public int op_request_type;
	public String op_request_detail;
	public int op_source_type;
	public String op_source_detail;
	public int op_result;
	public String op_result_detail;

	public void setId(long id) { this.id = id; }
	public void setDevice_id(String device_id) { this.device_id = device_id; }
	public void setModule_id(long module_id) { this.module_id = module_id; }
	public void setOp_complete_time(Date op_complete_time) { this.op_complete_time = op_complete_time; }
	public void setOp_recv_time(Date op_recv_time) { this.op_recv_time = op_recv_time; }
	public void setOp_request_type(int op_request_type) { this.op_request_type = op_request_type; }
	public void setOp_request_detail(String op_request_detail) { this.op_request_detail = op_request_detail; }
	public void setOp_source_type(int op_source_type) { this.op_source_type = op_source_type; }
	public void setOp_source_detail(String op_source_detail) { this.op_source_detail = op_source_detail; }
	public void setOp_result(int op_result) { this.op_result = op_result; }
	public void setOp_result_detail(String op_result_detail) { this.op_result_detail = op_result_detail; }
}
