package com.nornezo.hdvideo.utils;

import android.graphics.Bitmap;

import com.nornezo.hdvideo.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载与保存 (the launcher ad picture)
 */
public class BitmapHelper {

    /**
     * The body of an HTTP GET of url; null unless the answer is 200.
     */
    public static InputStream getImageStream(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        return conn.getInputStream();
    }

    /**
     * Saves the bitmap as a PNG in the app's files dir and returns its path (a new picture
     * replaces the previous one).
     */
    public static String convertBitmapToPic(Bitmap bitmap) throws IOException {
        File file = new File(MyApplication.context.getFilesDir(), "ad_img.png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
