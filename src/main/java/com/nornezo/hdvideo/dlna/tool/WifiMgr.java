package com.nornezo.hdvideo.dlna.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Wi-Fi state for casting: TVs are found only on a Wi-Fi network. */
public class WifiMgr {
	private final Context mContext;

	public WifiMgr(Context context) {
		mContext = context;
	}

	/** True when the connected network is Wi-Fi. */
	public boolean isEnableWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
