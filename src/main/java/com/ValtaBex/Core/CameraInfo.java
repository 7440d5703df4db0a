package com.ValtaBex.Core;

// a camera found on the local network (CameraDetect) or by its Wi-Fi access point (the LAN list's scan)
public class CameraInfo {
	public long mCameraID = 0;
	// IPv4 address, first octet in the highest byte; 0 when reached only by access point
	public int mIpAddress0 = 0;
	public int mIpAddress1 = 0;
	public int mNVSAddress = 0;
	public int mCameraType = 0;
	// 1 when found on the local network
	public int mLocal = 0;
	// 0 on the local network; the access point kind otherwise (-1, -2, -3, -99)
	public int apMode = 0;
	// security capabilities of the access point
	public String apCap = "";
}
