package com.nornezo.sdk.https;

import android.content.Context;

import com.google.gson.Gson;
import com.nornezo.sdk.utils.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Turns request beans into JSON bodies and JSON replies into beans.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";

    public static HttpEntity createRequest(Object reqBean) {
        return new StringEntity(new Gson().toJson(reqBean), "UTF-8");
    }

    /**
     * The reply body as the type given, or null when it is no such JSON. log writes the body to
     * the sdk log.
     */
    public static <T> T parseContent(Context context, byte[] body, Type type, boolean log) {
        String json = new String(body, Charset.forName("UTF-8"));
        if (log) {
            LogUtil.d(TAG, json);
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil.d(TAG, "parseContent failed: " + e);
            return null;
        }
    }
}
