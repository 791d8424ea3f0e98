/*
 * Checks the XML built for catalogue requests and the parsers that fill SDK beans from replies.
 * Each parser takes the reply string and a bean or list that the caller creates, and fills it in
 * place. The tests therefore create an empty target, parse into it, then read it back. The last
 * test feeds broken or empty replies and expects the targets left empty or null rather than an
 * exception.
 */
package com.nornezo.hdvideo.bean;

import android.app.Application;

import com.nornezo.sdk.models.item.ClientUpdateMessage;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.Hotword;
import com.nornezo.sdk.models.item.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The catalogue replies as the callers read them, and the replies they must survive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestAndParserXmlTest {

    @Test
    public void requestNamesEachGivenParameter() {
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request command=\"CONTENT_SEARCH\"><type></type>"
                        + "<keyword>&#29233;&amp;</keyword><page_index>2</page_index><page_size>12</page_size></request>",
                RequestAndParserXml.requestFactory("CONTENT_SEARCH", "", "\u7231&", null, null, "2", "12", null));
    }

    @Test
    public void contentListAndDetail() {
        ContentListBean list = new ContentListBean();
        // total_page comes from an attribute of contents, while every other value is read from
        // child elements, nested image_files included.
        RequestAndParserXml.parserContentXml("<response><contents total_page=\"3\"><content><code>c1</code>"
                + "<name>\u7535\u89c6\u5267A</name><type>2</type><image_files><image_file><type>3</type>"
                + "<url>http://img/1.jpg</url></image_file></image_files></content><content><code>c2</code>"
                + "<type>\u76f4\u64ad</type><tags>ch1</tags></content></contents></response>", list);
        assertEquals(3, list.getTotal_page());
        assertEquals(2, list.getContentList().size());
        // A type of 2 marks the first item as a series, and the second item's text type makes it
        // live.
        assertTrue(list.getContentList().get(0).isSeries());
        assertEquals("http://img/1.jpg", list.getContentList().get(0).getImage_files().get(0).getUrl());
        assertTrue(list.getContentList().get(1).isLive());
        assertEquals("ch1", list.getContentList().get(1).getTags());

        ContentDetail detail = new ContentDetail();
        RequestAndParserXml.parserContentDetailXml("<response><content><code>c1</code><type>2</type>"
                + "<items>2</items><series_items><series_item><code>e1</code><index>1</index><media_files>"
                + "<media_file><type>IOS</type><url>http://v/e1.m3u8</url><play_length>60</play_length></media_file>"
                + "</media_files></series_item></series_items><channels><channel><play_url>http://live/1.m3u8"
                + "</play_url></channel></channels></content></response>", detail);
        // The only media_files element sits under a series_item, so the content's own media list
        // is expected to stay null.
        assertTrue(detail.isSeries());
        assertEquals("1", detail.getSeriesItems().get(0).getIndex());
        assertEquals("http://v/e1.m3u8", detail.getSeriesItems().get(0).getMediaFiles().get(0).getUrl());
        assertEquals("http://live/1.m3u8", detail.getChannels().get(0).getPlay_url());
        assertNull(detail.getMediaFiles());
    }

    @Test
    public void listsUrlsAndUpdateMessage() {
        ArrayList<Schedule> schedules = new ArrayList<Schedule>();
        RequestAndParserXml.parserSchedualXml("<response><schedules><schedule><name>News</name><begin_date>20240101"
                + "</begin_date><begin_time>083000</begin_time><descrition>d</descrition></schedule></schedules>"
                + "</response>", schedules);
        // Times are kept as text, so the leading zero in 083000 survives.
        assertEquals("083000", schedules.get(0).getBegin_time());
        assertEquals("d", schedules.get(0).getDescrition());

        ArrayList<Folder> folders = new ArrayList<Folder>();
        RequestAndParserXml.parserFolderXml("<response><folders><folder><code>f1</code><name>A</name>"
                + "<parent_folder_code>f0</parent_folder_code></folder></folders></response>", folders);
        assertEquals("f0", folders.get(0).getParent_folder_code());

        ArrayList<Hotword> words = new ArrayList<Hotword>();
        RequestAndParserXml.parserHotWord("<response><hotwords><hotword><name>w1</name></hotword><hotword><name>w2"
                + "</name></hotword></hotwords></response>", words);
        // Hot words keep reply order, so w2 is the second element.
        assertEquals("w2", words.get(1).getName());

        ContentPlayUrl urls = new ContentPlayUrl();
        RequestAndParserXml.parserContentPlayUrl("<response><play_urls><play_url><url>http://p</url><downurl>http://d"
                + "</downurl></play_url></play_urls></response>", urls);
        assertEquals("http://d", urls.getPlayUrls().get(0).getDownurl());

        ClientUpdateMessage message = new ClientUpdateMessage();
        RequestAndParserXml.parserUpdateMessage("<response><update_message><version_code>7</version_code>"
                + "</update_message></response>", message);
        // version_code is a public string field, so the 7 arrives as "7".
        assertEquals("7", message.version_code);
    }

    @Test
    public void failedRepliesLeaveTheBeansEmpty() {
        // Four failing replies: an empty response element, an empty string, plain text that is not
        // XML, and a contents element with no children.
        for (String reply : new String[]{"<response/>", "", "Service Unavailable", "<response><contents/></response>"}) {
            ContentListBean list = new ContentListBean();
            RequestAndParserXml.parserContentXml(reply, list);
            // Each parser must return without throwing and leave its target empty, with no list
            // items, no series items and no schedules.
            assertEquals(0, list.getContentList().size());
            ContentDetail detail = new ContentDetail();
            RequestAndParserXml.parserContentDetailXml(reply, detail);
            assertNull(detail.getSeriesItems());
            ArrayList<Schedule> schedules = new ArrayList<Schedule>();
            RequestAndParserXml.parserSchedualXml(reply, schedules);
            assertTrue(schedules.isEmpty());
        }
        // getPerson gives null rather than an object when the reply cannot be read as the
        // requested class.
        assertNull(RequestAndParserXml.getPerson("<html>", LoginReturn.class));
    }
}
