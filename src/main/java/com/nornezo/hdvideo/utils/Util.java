package com.nornezo.hdvideo.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 存储空间与文字显示. Storage is the external storage where downloads go (Constants.baseUrl);
 * the free space comes from MemoryMgr.
 */
public class Util {

    private static final long MB = 1024L * 1024;

    /** 剩余空间 in GB, two decimals, e.g. "12.50" */
    public static String getAvailableStore() {
        return toGB(MemoryMgr.getSDSize());
    }

    /** 总空间 in GB, two decimals */
    public static String getAllStore() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return toGB(sf.getBlockCountLong() * sf.getBlockSizeLong());
    }

    /** 剩余空间 in MB (a download needs at least 170) */
    public static long getAvailableStoreValue() {
        return MemoryMgr.getSDSize() / MB;
    }

    private static String toGB(long bytes) {
        return new BigDecimal(bytes).divide(new BigDecimal(MB * 1024), 2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** 显示文字: "" for null */
    public static String getContent(String str) {
        return str == null ? "" : str;
    }

    /**
     * Shows text in the view, cut with "…" at the end to fit maxWidth pixels.
     */
    public static void resetText(TextView textView, String text, int maxWidth) {
        textView.setText(TextUtils.ellipsize(text, textView.getPaint(), maxWidth, TextUtils.TruncateAt.END));
    }
}
