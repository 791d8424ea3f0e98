package com.nornezo.platform.httpconnect;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP POST over HttpURLConnection that keeps the last connection: its length, response code and
 * redirect target stay readable until release(). Redirects are not followed: the caller reads
 * getLocation() and posts again.
 */
public class WasuWebUtils {
    private static HttpURLConnection connection;
    private static long contentLength = -1;
    private static Integer responseCode;
    private static String location;

    /**
     * Posts body (none when null) to url. Returns the reply stream (also for a redirect), or null
     * when the server answered an error. The length is -1 unless the answer is 200 with a known
     * length.
     */
    public static InputStream doPostReturnAsStream(String url, String body, int connectTimeout, int readTimeout)
            throws Exception {
        release();
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod("POST");
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
        }
        int code = connection.getResponseCode();
        responseCode = code;
        location = connection.getHeaderField("Location");
        contentLength = code == HttpURLConnection.HTTP_OK ? connection.getContentLength() : -1;
        return code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : null;
    }

    public static long getContentLength() {
        return contentLength;
    }

    public static Integer getResponseCode() {
        return responseCode;
    }

    public static String getLocation() {
        return location;
    }

    /** Closes the last connection. */
    public static void release() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
