package com.nornezo.sdk.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;

/**
 * One shared loopj client for the sdk's posts. When the JVM proxy properties http.proxyHost and
 * http.proxyPort are set, every request goes through that proxy.
 */
public class HttpDataClient {
    private static AsyncHttpClient client;

    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            if (host != null && host.length() > 0 && port != null && port.length() > 0) {
                client.setProxy(host, Integer.parseInt(port));
            }
        }
        return client;
    }

    /**
     * Posts entity to url for context; json marks the body as JSON.
     */
    public static void post(String url, Context context, HttpEntity entity, AsyncHttpResponseHandler handler,
            boolean json) {
        getClient().post(context, url, entity, json ? "application/json" : "application/x-www-form-urlencoded",
                handler);
    }

    /**
     * Cancels the requests started for context, running ones included.
     */
    public static void cancel(Context context) {
        getClient().cancelRequests(context, true);
    }
}
