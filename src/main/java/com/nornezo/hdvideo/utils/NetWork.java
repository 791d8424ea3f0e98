/*
 * Asks the system connectivity service for the active network to tell whether the device is online
 * and whether that link is Wi-Fi.
 */
package com.nornezo.hdvideo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWork {

    /** 是否有可用网络 */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前是否使用wifi */
    public static boolean isWifiActive(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Mobile data, or Wi-Fi that is not yet connected, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which both callers read as false.
        return cm.getActiveNetworkInfo();
    }
}
