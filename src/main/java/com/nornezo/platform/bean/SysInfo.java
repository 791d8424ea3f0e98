package com.nornezo.platform.bean;

import android.os.Build;

/**
 * Facts about the system the app runs on.
 */
public class SysInfo {
    /** Software release version of the system. */
    public static String sw_rel_ver = Build.VERSION.RELEASE;
}
