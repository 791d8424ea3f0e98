/*
 * Looks up the app's own package through the view's context and shows its version name.
 */
package com.nornezo.hdvideo.utils;

import android.content.pm.PackageManager;
import android.widget.TextView;

/**
 * 版本信息
 */
public class ObjectUtils {

    /**
     * Shows the installed versionName in the view.
     */
    public static void showVersionName(TextView textView) {
        try {
            textView.setText(textView.getContext().getPackageManager()
                    .getPackageInfo(textView.getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the view keeps its earlier text.
            e.printStackTrace();
        }
    }
}
