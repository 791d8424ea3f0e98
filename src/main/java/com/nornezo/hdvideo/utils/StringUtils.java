package com.nornezo.hdvideo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Splits on the literal symbol ("。", ",", "~~"); never null, "" gives {""}.
     */
    public static String[] splitStringBySymbol(String str, String symbol) {
        return str.split(Pattern.quote(symbol));
    }

    /**
     * Local name of a playlist segment: the last path part without query or extension, so
     * "/hls/abc/3.ts?k=v" gives "3". Segments are saved under their zero-based index (Download
     * writes localUrl/curr), so the server names them 0.ts, 1.ts ... in playlist order.
     */
    public static String getFlipName(String line) {
        String name = line.split("\\?")[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * A meta-data value of the application in AndroidManifest.xml; null when absent.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
