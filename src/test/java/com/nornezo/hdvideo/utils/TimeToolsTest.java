/*
 * Checks the TimeTools conversions between epoch milliseconds and its text and number forms, using
 * one fixed local moment and, for the day labels, the current date.
 */
package com.nornezo.hdvideo.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The date and time forms the schedules, bookings and player compare and show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeToolsTest {

    @Test
    public void convertsDatesTimesAndDurations() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and all other fields, so t is exact to the second and
        // the converToDate round trip compares equal.
        c.clear();
        c.set(2016, Calendar.MARCH, 5, 8, 5, 9);
        long t = c.getTimeInMillis();
        assertEquals("20160305", TimeTools.getDateLong(t));
        assertEquals("08:05", TimeTools.getTimeStr(t));
        // HHmmss read as a number: 08:05:09 gives 080509, and its leading zero drops, leaving
        // 80509.
        assertEquals(80509, TimeTools.getTimeinInt(t));
        assertEquals("2016-03-05 08:05:09", TimeTools.getDateCompleteStr(t));
        assertEquals(t, TimeTools.converToDate("2016-03-05 08:05:09").getTime());
        // A date alone parses to local midnight: t less 8 h 5 min 9 s, that is 29109000 ms.
        assertEquals(t - (8 * 3600 + 5 * 60 + 9) * 1000, TimeTools.converToDate("2016-03-05").getTime());
        // Durations round down to whole seconds, so 65999 ms is 65 s; from one hour up an unpadded
        // hour is added, so 3661000 ms is 1:01:01.
        assertEquals("01:05", TimeTools.stringForTime(65999));
        assertEquals("1:01:01", TimeTools.stringForTime(3661000));
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(Arrays.asList("今天", "明天", new java.text.SimpleDateFormat("MM-dd").format(c.getTime())),
                TimeTools.getTimeList(3));
    }
}
