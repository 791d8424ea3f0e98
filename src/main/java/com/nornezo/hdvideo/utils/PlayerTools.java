/*
 * Small Android helpers for playback screens: keep an activity's screen on, turn a picked video
 * Uri into a path or URL, check a file name for forbidden characters, and show a toast.
 */
package com.nornezo.hdvideo.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 手机操作管理工具类
 */
public class PlayerTools {

    /**
     * 窗口上加入屏幕常亮标志
     * @param activity
     * @param isOn 是否需要常亮
     */
    public static void controlBackLight(Activity activity, boolean isOn) {
        if (activity != null) {
            Window win = activity.getWindow();
            if (isOn) {
                win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
    
    /**
     * 多文件选择，传过来返回的name，这里需要解析出来正确的path  
     */
    public static String uriToFilePath(Context activity, Uri uri) {
        String path = null;

        if (uri != null && activity != null) {
            Log.d("uri=", uri.toString());
            // Web URIs are returned as the URI string, with only %20 turned into spaces.
            if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {// 显示影视库中的视频时,返回的是网络视频
                path = uri.toString().replaceAll("%20", " ");
            } else if (uri.toString().startsWith("file://")) {// 显示影视库中的视频时,file://(第三方文件浏览器)
                path = uri.toString().substring(7).replaceAll("%20", " ").replaceAll("%25", "%");
            } else {// 显示影视库中的视频时,content://
                // Any other scheme is queried through the ContentResolver, and the DATA column of
                // the first row is used; with no cursor or no rows the path stays null.
                ContentResolver cr = activity.getContentResolver();
                Cursor cur = cr.query(uri, null, null, null, null);
                try {
                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            int idIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                            path = cur.getString(idIndex);

                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
        }

        return path;
    }

    
    /**
     * 判断输入的名称是否有特殊字符：字符串为null或为空，或含有 \*<>| 及换行符时不可用
     * 
     * @param strText 要输入的字符
     * @return 是否可用
     */
    public static boolean isInputTextValid(String strText) {
        if (strText == null || strText.length() == 0) {
            return false;
        }

        // Six forbidden characters: backslash, *, <, >, | and newline.
        String strForbidden = "\\*<>|\n";// 禁用字符串
        int nStrForbidLen = strForbidden.length();
        boolean bRet = true;

        for (int i = 0; i < strText.length(); ++i) {
            for (int j = 0; j < nStrForbidLen; ++j) {
                if (strText.charAt(i) == strForbidden.charAt(j)) {
                    bRet = false;
                    // break leaves only the inner loop. Once bRet is false it stays false, so the
                    // rest of the text is still scanned but the answer cannot change.
                    break;
                }
            }
        }

        return bRet;
    }

    public static void showToast(Context context, String content, boolean bLongPeriod) {
        Toast.makeText(context, content, bLongPeriod ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

}
