// A small working replacement of xUtils 2.x (com.lidroid.xutils), written for this app from its callers.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request, run on HttpUtils' thread pool over HttpURLConnection (so the JVM's proxy settings
 * apply). Its events go to the callback on the main thread; after cancel() only onCancelled is
 * delivered. A download (target set) writes the body to the target file, appending from its
 * length with a Range request when autoResume and the file exists.
 */
public class HttpHandler<T> implements Runnable {
    /**
     * The progress interval is fixed here; in xUtils it comes from the callback's rate setting,
     * which defaults to the same 1000 ms.
     */
    private static final long LOADING_RATE_MS = 1000;

    private final String method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final boolean autoResume;
    private final int timeout;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;
    private volatile HttpURLConnection connection;

    public HttpHandler(String method, String url, RequestParams params, File target, boolean autoResume, int timeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    /** Stops the transfer; onCancelled is delivered instead of any further event. */
    public void cancel() {
        if (cancelled || finished) {
            return;
        }
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each request is tried once here; xUtils retries a failed request through its retry
        // handler before it delivers onFailure.
        try {
            final Object result = request();
            deliver(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    finished = true;
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (final HttpException e) {
            fail(e, e.getMessage());
        } catch (final IOException e) {
            fail(new HttpException(e), e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Object request() throws IOException, HttpException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestMethod(method);
        HttpEntity entity = null;
        if (params != null) {
            for (String[] header : params.headers) {
                c.addRequestProperty(header[0], header[1]);
            }
            entity = params.bodyEntity;
        }
        long start = 0;
        if (target != null && autoResume && target.exists() && target.length() > 0) {
            start = target.length();
            c.setRequestProperty("Range", "bytes=" + start + "-");
        }
        if (entity != null) {
            if (c.getRequestProperty("Content-Type") == null && entity.getContentType() != null) {
                c.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            entity.writeTo(out);
            out.close();
        }
        int code = c.getResponseCode();
        if (code >= 300) {
            throw new HttpException(c.getResponseMessage());
        }
        if (code != HttpURLConnection.HTTP_PARTIAL) {
            start = 0;
        }
        long total = c.getContentLengthLong() < 0 ? -1 : start + c.getContentLengthLong();
        OutputStream out;
        if (target != null) {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(target, start > 0);
        } else {
            out = new ByteArrayOutputStream();
        }
        InputStream in = c.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            long current = start;
            long last = System.currentTimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                current += n;
                if (System.currentTimeMillis() - last >= LOADING_RATE_MS) {
                    last = System.currentTimeMillis();
                    loading(total, current);
                }
            }
            loading(total, current);
        } finally {
            in.close();
            out.close();
        }
        if (target != null) {
            return target;
        }
        return new String(((ByteArrayOutputStream) out).toByteArray(), charset(c.getContentType()));
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private void loading(final long total, final long current) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // Only the response body's progress is reported, so isUploading is always false
                // here; xUtils also reports the upload of a request body, with true.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException e, final String msg) {
        deliver(new Runnable() {
            @Override
            public void run() {
                finished = true;
                callBack.onFailure(e, msg);
            }
        });
    }

    /** Posts to the main thread; dropped when the request has been cancelled meanwhile. */
    private void deliver(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
