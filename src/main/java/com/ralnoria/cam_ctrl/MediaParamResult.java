package com.ralnoria.cam_ctrl;

// stream parameters of a camera channel (media_params)
public class MediaParamResult {
	public int result;
	public long device_id;
	public int frame_size;
	public int frame_rate;
	public int rate_type;
	public int bitrate;
	public int audio_input;

	public int getFrame_size() { return frame_size; }
	public int getFrame_rate() { return frame_rate; }
	public int getRate_type() { return rate_type; }
	public int getBitrate() { return bitrate; }
	public int getAudio_input() { return audio_input; }
	public void setResult(int result) { this.result = result; }
	public void setDevice_id(long device_id) { this.device_id = device_id; }
	public void setFrame_size(int frame_size) { this.frame_size = frame_size; }
	public void setFrame_rate(int frame_rate) { this.frame_rate = frame_rate; }
	public void setRate_type(int rate_type) { this.rate_type = rate_type; }
	public void setBitrate(int bitrate) { this.bitrate = bitrate; }
	public void setAudio_input(int audio_input) { this.audio_input = audio_input; }
}
