/*
 * Checks the builders of the older JSON API against a local stub server by repeating by hand what
 * the request layer does for a GET. The helper get fetches the builder's URL. It then hands either
 * the UTF-8 body and headers to parse, or a fixed message to RequestError. Last, it waits for the
 * Message the builder posts to the test handler. The handler copies each delivered message into
 * the shared reply slot that get reads, so a test that makes two requests must empty the slot
 * between them.
 */
package com.nornezo.hdvideo.request;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornezo.hdvideo.StubServerRule;
import com.nornezo.hdvideo.model.LiveDO;
import com.nornezo.hdvideo.request.builder.ForeShowBuild;
import com.nornezo.hdvideo.request.builder.LiveBuild;
import com.nornezo.hdvideo.request.builder.RelatedBuild;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older JSON API as its builders read it: a GET of getRequestUrl, the body and headers to parse. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyApiTest {
    private final AtomicReference<Message> reply = new AtomicReference<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) takes a copy because the looper recycles the delivered message
            // once handleMessage returns, which would wipe what, arg1 and obj before the test
            // reads them.
            reply.set(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the builder URLs have a server to reach.
        StubServerRule.ensureStarted();
    }

    /** What Request does for method 0 (GET): the UTF-8 reply and its headers to build.parse, an HTTP error to RequestError. */
    private Message get(BaseBuild build, Map<String, Object> param) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(build.getRequestUrl(param)).openConnection();
        Map<String, String> headers = new HashMap<String, String>();
        // The null key of getHeaderFields is the status line, not a header, so it is left out; for
        // a repeated header getHeaderField keeps only the last value.
        for (String name : c.getHeaderFields().keySet()) if (name != null) headers.put(name, c.getHeaderField(name));
        // Checked before the body is read, because getInputStream throws for a status of 400 or
        // more; an error reply never reaches parse.
        if (c.getResponseCode() >= 400) build.RequestError("\u94fe\u63a5\u51fa\u9519\uff01");
        else build.parse(new String(c.getInputStream().readAllBytes(), "utf-8"), headers);
        return StubServerRule.await(reply);
    }

    @Test
    public void liveGroupsAndChannels() throws Exception {
        Message msg = get(new LiveBuild(handler), null);
        assertEquals(2, msg.what);
        assertEquals(BaseBuild.Request_Success, msg.arg1);
        List<LiveDO> lives = (List<LiveDO>) ((Map<String, Object>) msg.obj).get("lives");
        assertEquals(2, lives.size());
        assertTrue(lives.get(0).channelList.get(0).url.endsWith(".m3u8"));
    }

    @Test
    public void relatedOfAnUnknownIdIsNoResult() throws Exception {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", "42");
        Message msg = get(new RelatedBuild(handler), param);
        assertEquals(50, msg.what);
        assertNull(msg.obj);
    }

    @Test
    public void noReplyAndAFailedReply() throws Exception {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("url", "http://clientapi.example/Phone/adverrec?platform=android");
        Message msg = get(new ForeShowBuild(handler), param); // no content: nothing to parse
        assertEquals(41, msg.what);
        assertEquals(BaseBuild.Request_Error, msg.arg1);
        // Empties the slot, so the second get reads the message of the second request and not the
        // one still held from the first.
        reply.set(null);
        param.put("url", "http://clientapi.example/Phone/foreshow/none");
        msg = get(new ForeShowBuild(handler), param);
        assertEquals(1, msg.what);
        assertEquals(BaseBuild.Request_NetWork_Error, msg.arg1);
    }
}
