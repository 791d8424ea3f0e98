package com.nornezo.hdvideo;

import android.app.Application;

import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The catalogue as the home, live and detail screens ask it (xUtils POST of RequestAndParserXml). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueServiceTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
    }

    private static String send(HttpRequest.HttpMethod method, String url, String xml) throws Exception {
        return StubServerRule.send(method, url, "application/xml", xml);
    }

    private static ContentListBean folder(String id, String page, String size) throws Exception {
        ContentListBean bean = new ContentListBean();
        RequestAndParserXml.parserContentXml(send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/wasu_catalog/catalog",
                RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", id, "wasu", null, null, page, size, null)), bean);
        return bean;
    }

    @Test
    public void homeRowsArePagedAndUnknownFoldersAreEmpty() throws Exception {
        ContentListBean live = folder("1000678", "1", "2");
        assertEquals(3, live.getTotal_page());
        assertTrue(live.getContentList().get(0).isLive());
        assertEquals(1, folder("1000678", "3", "2").getContentList().size());
        assertEquals(0, folder("1000678", "4", "2").getContentList().size());
        ContentListBean none = folder("999", "1", "5");
        assertEquals(0, none.getTotal_page());
        assertEquals(0, none.getContentList().size());
    }

    @Test
    public void channelScheduleRunsFromTodayToTheDateAsked() throws Exception {
        Content channel = folder("1000777", "1", "10").getContentList().get(0);
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        ArrayList<Schedule> schedules = new ArrayList<Schedule>();
        RequestAndParserXml.parserSchedualXml(send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/catalog",
                RequestAndParserXml.requestFactory("CHANNEL_SCHEDULE_QUERY", channel.getTags(), null, null,
                        String.valueOf(today + 1), null, null, null)), schedules);
        assertEquals(String.valueOf(today), schedules.get(0).getBegin_date());
        assertEquals("000000", schedules.get(0).getBegin_time());
        assertTrue(schedules.get(schedules.size() - 1).getBegin_date().compareTo(String.valueOf(today)) > 0);
        for (int i = 1; i < schedules.size(); i++) {
            Schedule a = schedules.get(i - 1), b = schedules.get(i);
            assertTrue((a.getBegin_date() + a.getBegin_time()).compareTo(b.getBegin_date() + b.getBegin_time()) < 0);
        }
    }

    @Test
    public void searchThenDetailThenPlaylistAndSegment() throws Exception {
        ContentListBean found = new ContentListBean();
        RequestAndParserXml.parserContentXml(send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/video_catalog/catalog",
                RequestAndParserXml.requestFactory("CONTENT_SEARCH", "", "\u957f\u6cb3", "1000666", null, "1", "12", null)), found);
        Content series = found.getContentList().get(0);
        assertTrue(series.isSeries());

        ContentDetail detail = new ContentDetail();
        RequestAndParserXml.parserContentDetailXml(send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/catalog_service/catalog",
                RequestAndParserXml.requestFactory("CONTENT_QUERY", series.getCode(), "wasu", "1000682", null, null, null, null)), detail);
        assertEquals(Integer.parseInt(series.getUpdate_items()), detail.getSeriesItems().size());
        String m3u8 = send(HttpRequest.HttpMethod.GET, detail.getSeriesItems().get(1).getMediaFiles().get(0).getUrl(), null);
        String segment = null;
        for (String line : m3u8.split("\n")) if (line.startsWith("/hls")) segment = line;
        assertTrue(m3u8.startsWith("#EXTM3U") && m3u8.contains("#EXT-X-ENDLIST"));
        assertEquals('G', send(HttpRequest.HttpMethod.GET, "http://203.0.113.16" + segment, null).charAt(0));
    }
}
