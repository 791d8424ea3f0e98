package com.nornezo.hdvideo.dlna.tool;

import android.content.Context;
import android.widget.Toast;

/** The casting module's shared state: the device manager, Wi-Fi state, status messages. */
public class profile {
	public static String TAG = "DLNA";
	/** Set while the TV plays what was cast to it. */
	public static boolean isCastingNow = false;

	private static profile sInstance = null;
	private final DeviceManage mDeviceManage = new DeviceManage();

	public static synchronized profile getInstance() {
		if (sInstance == null) {
			sInstance = new profile();
		}
		return sInstance;
	}

	public DeviceManage getDeviceManage() {
		return mDeviceManage;
	}

	public WifiMgr getWifiMgr(Context context) {
		return new WifiMgr(context);
	}

	public void showStatusInfo(String msg, Context context) {
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
