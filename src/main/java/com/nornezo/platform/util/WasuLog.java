/*
 * Passes info-level messages straight to Android's Log under tag.
 */
package com.nornezo.platform.util;

import android.util.Log;

/**
 * The platform's log.
 */
public class WasuLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
