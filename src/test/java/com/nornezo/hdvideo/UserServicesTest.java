package com.nornezo.hdvideo;

import android.app.Application;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.CollectionJsonObj;
import com.nornezo.hdvideo.bean.LoginReturn;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.sdk.models.item.UpdataInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.sauronsoftware.SecurityUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign-in by SMS code, history and favourites on the user server, the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserServicesTest {
    private static final String USER = "http://user.example/user_content/http/Server.do";

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
    }

    private static LoginReturn sms(String body) throws Exception {
        return new Gson().fromJson(StubServerRule.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8090/wsvas/smsCode",
                "application/json", body), LoginReturn.class);
    }

    /** cmd with a verification of openId and a fresh timestamp, the value encrypted with it; the reply JSON. */
    private static JSONObject user(String host, String openId, String cmd, String json) throws Exception {
        String ts = String.valueOf(System.nanoTime());
        String verification = "{\"openId\":\"" + openId + "\",\"timestamp\":\"" + ts + "\"}";
        return new JSONObject(StubServerRule.send(HttpRequest.HttpMethod.POST, "http://" + host + "/user_content/http/Server.do",
                "text/xml", RequestAndParserXml.postString(cmd, verification, SecurityUtil.encrypt(ts, json))));
    }

    @Test
    public void smsCodeSignInAndHistoryRoundTrip() throws Exception {
        assertEquals("0", sms(RequestAndParserXml.requestCode("13800138000")).getCode());
        assertEquals("2", sms(RequestAndParserXml.requestLogin("13800138000", "000000")).getCode());
        LoginReturn login = sms(RequestAndParserXml.requestLogin("13800138000", "246810"));
        assertEquals("0", login.getCode());
        String id = login.getOpenId();

        CollectionJsonObj watched = new CollectionJsonObj();
        watched.setContent_id("2000002");
        watched.setParent_content_id("2000002");
        watched.setContent_sequence("3");
        watched.setContent_length(2520000);
        watched.setContent_progress(61000);
        assertEquals("null", user("user.example", id, "identificationHistory", "{\"ids\":[\"2000002\",\"2000002\"]}").getString("result"));
        assertEquals("1000", user("user.example", id, "addHistory", new Gson().toJson(watched)).getString("code"));
        CollectionJsonObj found = new Gson().fromJson(
                user("user.example", id, "identificationHistory", "{\"ids\":[\"2000002\",\"2000002\"]}").getString("result"), CollectionJsonObj.class);
        assertEquals(61000, found.getContent_progress());
        found.setContent_progress(125000);
        user("user.example", id, "modifyHistory", new Gson().toJson(found));

        JSONObject page = new JSONObject(user("user.acme.example", id, "historyList", "{\"page\":1,\"page_size\":10}").getString("result"));
        JSONArray list = page.getJSONArray("list");
        assertEquals(1, page.getJSONObject("page").getInt("total_page"));
        assertEquals(125, list.getJSONObject(0).getLong("content_progress"));
        user("user.acme.example", id, "deleteHistory", "{ids:[" + found.getHistory_id() + "]}");
        assertEquals(0, new JSONObject(user("user.example", id, "historyList", "{\"page\":1,\"page_size\":10}")
                .getString("result")).getJSONArray("list").length());
        // another user has no such record
        assertEquals("null", user("user.example", "other", "identificationHistory", "{\"ids\":[\"2000002\"]}").getString("result"));
    }

    @Test
    public void signedOutOrUnreadableRequestsFail() throws Exception {
        assertTrue(!"1000".equals(user("user.example", "", "collectionList", "{\"page\":1,\"page_size\":10}").getString("code")));
        assertTrue(!"1000".equals(new JSONObject(StubServerRule.send(HttpRequest.HttpMethod.POST, USER, "text/xml", "junk")).getString("code")));
        assertEquals("1", sms(RequestAndParserXml.requestCode("12")).getCode());
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        String result = StubServerRule.send(HttpRequest.HttpMethod.POST, "http://update.example:8090/cpvas/update",
                "application/xml", RequestAndParserXml.requestUpdata());
        assertTrue(result.contains("\"code\":0"));
        UpdataInfo info = RequestAndParserXml.getPerson(result, UpdataInfo.class);
        assertTrue(Integer.parseInt(info.getVersionCode()) > 1);
        assertTrue(info.getUrl().startsWith("http://"));
    }
}
