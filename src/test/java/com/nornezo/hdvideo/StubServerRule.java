package com.nornezo.hdvideo;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.nornezo.hdvideo.panel.Panel;
import com.nornezo.hdvideo.panel.PanelManage;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;

import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The server stand-in for the tests: started once per JVM on the proxy port surefire sets. */
public class StubServerRule {
    private static boolean started;

    public static synchronized void ensureStarted() throws Exception {
        if (!started) {
            try {
                StubServer.start(Integer.getInteger("http.proxyPort", 18080));
            } catch (BindException e) {
                // already running, started from another class loader of this JVM
            }
            started = true;
        }
    }

    /**
     * The stand-in started, the manifest's permissions granted as an install does, and no screen left
     * bound in PanelManage by an earlier test of this JVM.
     */
    public static void startFresh() throws Exception {
        ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Activity a; (a = PanelManage.getInstance().getLastWyActivity()) != null; )
            PanelManage.getInstance().RemovePanel((Panel) a);
    }

    /** Steps of a test, run while the servers can't be reached. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with every server unreachable: the proxy points at a closed port meanwhile. */
    public static void offline(Steps steps) throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Runs the main looper until the callback has set ref (10 s at most); returns its value. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** As the screens send: xUtils with the body (if any) and its content type; "failed: msg" on failure. */
    public static String send(HttpRequest.HttpMethod method, String url, String contentType, String body) throws Exception {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", contentType);
        if (body != null) params.setBodyEntity(new StringEntity(body, "UTF-8"));
        final AtomicReference<String> result = new AtomicReference<String>();
        new HttpUtils().send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                result.set(info.result);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                result.set("failed: " + msg);
            }
        });
        return await(result);
    }
}
