package com.ValtaBex.Core;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import my.fun.cam.liveview_0.ValtaBexApplication;

// Finds the cameras of the local network. While detecting, the search message "MySearch" goes every
// 2 s to UDP port 7777 of the Wi-Fi subnet's broadcast address (from the DHCP info, the way the camera
// list's reset reaches the cameras); a camera answers the sender with "MyCamera<ID>". Each camera is
// reported once when found, and as lost when it has not answered for 10 s. Nothing is sent while the
// phone has no Wi-Fi address.
public class CameraDetect {

	public interface INotification {
		void OnNewCameraDetected(CameraInfo camera);

		void OnCameraLost(CameraInfo camera);
	}

	private static final int CAMERA_PORT = 7777;
	private static final long SEARCH_INTERVAL = 2000;
	private static final long LOST_AFTER = 10000;

	private static CameraDetect instance = null;

	private volatile INotification notify = null;
	private Thread detectThread = null;

	public static synchronized CameraDetect getInstance() {
		if (instance == null) {
			instance = new CameraDetect();
		}
		return instance;
	}

	public void SetCameraNofity(INotification notification) {
		notify = notification;
	}

	// (re)starts detecting: cameras found before are reported again
	public synchronized void StartDetect() {
		StopDetect();
		detectThread = new Thread(new Runnable() {
			public void run() {
				Detect();
			}
		});
		detectThread.start();
	}

	public synchronized void StopDetect() {
		if (detectThread != null) {
			detectThread.interrupt();
			detectThread = null;
		}
	}

	private void Detect() {
		Map<Long, CameraInfo> found = new HashMap<Long, CameraInfo>();
		Map<Long, Long> lastSeen = new HashMap<Long, Long>();
		try (DatagramChannel channel = DatagramChannel.open(StandardProtocolFamily.INET);
				Selector selector = Selector.open()) {
			channel.setOption(StandardSocketOptions.SO_BROADCAST, true);
			channel.bind(null);
			channel.configureBlocking(false);
			channel.register(selector, SelectionKey.OP_READ);
			ByteBuffer buf = ByteBuffer.allocate(512);
			long nextSearch = 0;
			while (!Thread.currentThread().isInterrupted()) {
				long now = System.currentTimeMillis();
				if (now >= nextSearch) {
					InetAddress broadcast = BroadcastAddress();
					if (broadcast != null) {
						channel.send(ByteBuffer.wrap("MySearch".getBytes(StandardCharsets.US_ASCII)), new InetSocketAddress(broadcast, CAMERA_PORT));
					}
					nextSearch = now + SEARCH_INTERVAL;
				}
				selector.select(500);
				selector.selectedKeys().clear();
				InetSocketAddress from;
				while ((from = (InetSocketAddress) channel.receive(buf)) != null) {
					String reply = new String(buf.array(), 0, buf.position(), StandardCharsets.US_ASCII).trim();
					buf.clear();
					if (!reply.startsWith("MyCamera") || !(from.getAddress() instanceof Inet4Address)) {
						continue;
					}
					CameraInfo camera = new CameraInfo();
					try {
						camera.mCameraID = Long.parseLong(reply.substring(8));
					} catch (NumberFormatException e) {
						continue;
					}
					camera.mIpAddress0 = ByteBuffer.wrap(from.getAddress().getAddress()).getInt();
					camera.mLocal = 1;
					lastSeen.put(camera.mCameraID, System.currentTimeMillis());
					if (!found.containsKey(camera.mCameraID)) {
						found.put(camera.mCameraID, camera);
						INotification n = notify;
						if (n != null) {
							n.OnNewCameraDetected(camera);
						}
					}
				}
				Iterator<Map.Entry<Long, Long>> it = lastSeen.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Long, Long> seen = it.next();
					if (System.currentTimeMillis() - seen.getValue() > LOST_AFTER) {
						it.remove();
						CameraInfo lost = found.remove(seen.getKey());
						INotification n = notify;
						if (n != null) {
							n.OnCameraLost(lost);
						}
					}
				}
			}
		} catch (ClosedByInterruptException e) {
			// StopDetect
		} catch (Exception e) {
			ValtaBexApplication.MyLog("e", "CameraDetect", "Detect " + e);
		}
	}

	// the subnet broadcast address of the Wi-Fi network, as the camera list's reset computes it; null
	// without a Wi-Fi address
	private InetAddress BroadcastAddress() throws Exception {
		WifiManager wm = (WifiManager) ValtaBexApplication.mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wm.getDhcpInfo();
		if (dhcp == null || dhcp.ipAddress == 0) {
			return null;
		}
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}
}
