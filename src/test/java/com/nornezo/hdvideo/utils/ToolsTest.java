/*
 * Checks the Tools helpers that pick the stream a play or download uses. It also checks the
 * helpers that turn program and history lists into list rows, where a row of type 0 is a date
 * header and the other rows each carry one item. Program times are built from the current clock,
 * so the statuses are checked relative to now.
 */
package com.nornezo.hdvideo.utils;

import android.app.Application;

import com.google.gson.Gson;
import com.nornezo.hdvideo.bean.BookingData;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.model.PlayHistoryDO;
import com.nornezo.sdk.models.item.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The media file a play or download takes, and the rows of the bookings and history lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsTest {

    private static MediaFile media(String type) {
        // Gson fills MediaFile from JSON with the given type and a URL derived from it; only the
        // type matters to findMediaFile.
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"url\":\"" + type + ".m3u8\"}", MediaFile.class);
    }

    @Test
    public void mediaFilePriorityIsH265ThenIosThenIphone() {
        // H.265 wins although it is second in the list, so the pick goes by type rank, not
        // position; a list holding none of the three types gives null.
        assertEquals("H.265", Tools.findMediaFile(Arrays.asList(media("IPHONE"), media("H.265"), media("IOS"))).getType());
        assertEquals("IOS", Tools.findMediaFile(Arrays.asList(media("IPHONE"), media("IOS"))).getType());
        assertNull(Tools.findMediaFile(Arrays.asList(media("MP4"))));
    }

    private static LiveProgramDO program(long start, int seconds) {
        LiveProgramDO p = new LiveProgramDO();
        p.beginDateString = TimeTools.getDateLong(start);
        // beginTimeString is HHmmss with the seconds forced to 00, e.g. 08:05 becomes 080500;
        // duration is in seconds.
        p.beginTimeString = TimeTools.getTimeStr(start).replace(":", "") + "00";
        p.duration = String.valueOf(seconds);
        return p;
    }

    @Test
    public void bookingRowsHaveDateHeadersAndStatus() {
        long now = System.currentTimeMillis();
        long hour = 3600000L;
        // The four programs ended 2 h ago, started a minute ago and run for an hour, start in an
        // hour, and start in two days; they map to statuses -1, 0, 1, 1.
        List<LiveProgramDO> programs = Arrays.asList(program(now - 3 * hour, 3600), program(now - 60000, 3600),
                program(now + hour, 1800), program(now + 48 * hour, 1800));
        List<Integer> statuses = new ArrayList<Integer>();
        Set<String> headers = new HashSet<String>();
        String header = null;
        for (BookingData row : Tools.changeBookingList(programs)) {
            if (row.getType() == 0) {
                // Each date gets exactly one header, and every program row must fall under the
                // header just before it.
                assertTrue(headers.add(row.getDate()));
                header = row.getDate();
            } else {
                assertEquals(header, row.getLiveProgramDO().beginDateString);
                statuses.add(row.getStatus());
            }
        }
        assertEquals(Arrays.asList(-1, 0, 1, 1), statuses);
        assertTrue(headers.contains(TimeTools.getDateLong(now + 48 * hour)));
        LiveProgramDO past = new LiveProgramDO();
        past.beginDateString = "20160305";
        past.beginTimeString = "073500";
        past.duration = "60";
        // Index 1 because index 0 is the header row for 20160305; the 073500 start splits into
        // hour 07 and minute 35, and a start years in the past gives status -1.
        BookingData row = Tools.changeBookingList(Arrays.asList(past)).get(1);
        assertEquals("07:35", row.getHour() + ":" + row.getMinute());
        assertEquals(-1, row.getStatus());
    }

    @Test
    public void historyRowsGroupByDayWithTodayLabel() {
        PlayHistoryDO a = new PlayHistoryDO(), b = new PlayHistoryDO(), c = new PlayHistoryDO();
        a.date_time = b.date_time = TimeTools.getDateLong(System.currentTimeMillis());
        c.date_time = "20160305";
        // Two of today's entries and one older entry give five rows: a header labelled 今天, then a
        // and b, then a header with 20160305 re-formatted as 2016-03-05, then c, in input order.
        List<BookingData> rows = Tools.changeHistoryData(Arrays.asList(a, b, c));
        assertEquals(5, rows.size());
        assertEquals("今天", rows.get(0).getDate());
        assertEquals(b, rows.get(2).getPlayHistoryDO());
        assertEquals(0, rows.get(3).getType());
        assertEquals("2016-03-05", rows.get(3).getDate());
        assertEquals(c, rows.get(4).getPlayHistoryDO());
    }
}
