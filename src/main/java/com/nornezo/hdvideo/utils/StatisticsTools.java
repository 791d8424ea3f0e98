/*
 * Both methods have empty bodies, so calling them does nothing.
 */
package com.nornezo.hdvideo.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 统计工具类
 */
public class StatisticsTools {

    public static void updatePgy(Activity context) {
    }

    public static void sendPgy(Context context) {
    }
}
