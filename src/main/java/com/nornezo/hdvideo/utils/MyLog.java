/*
 * Wraps Logcat so messages appear only when openlog is true. Each level has a tagged form and a
 * short form that uses DEFAULT_TAG, and a null tag or message is dropped silently.
 */
package com.nornezo.hdvideo.utils;

import android.util.Log;

public final class MyLog {
    
    /**
     * Off by default and public, so logging everywhere, Download included, stays silent until some
     * caller sets it to true.
     */
    public static boolean openlog = false;
    /**
     * Private, so the class is used only through its static methods.
     */
    private MyLog() {
        
    }
    
    private final static String DEFAULT_TAG = "WASU_LOG";
    
    public static void Logi(String tag, String msg) {
        if (openlog && tag != null && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (openlog && msg != null) {
            Log.i(DEFAULT_TAG, msg);
        }
    }

    public static void Loge(String tag, String msg) {
        if (openlog && tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (openlog && msg != null) {
            Log.e(DEFAULT_TAG, msg);
        }
    }

    public static void Logw(String tag, String msg) {
        if (openlog && tag != null && msg != null) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg) {
        if (openlog && msg != null) {
            Log.w(DEFAULT_TAG, msg);
        }
    }

    public static void Logv(String tag, String msg) {
        if (openlog && tag != null && msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void v(String msg) {
        if (openlog && msg != null) {
            Log.v(DEFAULT_TAG, msg);
        }
    }

    public static void Logd(String tag, String msg) {
        if (openlog && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (openlog && msg != null) {
            Log.d(DEFAULT_TAG, msg);
        }
    }
}
