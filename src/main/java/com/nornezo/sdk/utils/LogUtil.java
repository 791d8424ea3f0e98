package com.nornezo.sdk.utils;

import android.util.Log;

/**
 * The sdk's log: writes only while isDebug is set.
 */
public class LogUtil {
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
