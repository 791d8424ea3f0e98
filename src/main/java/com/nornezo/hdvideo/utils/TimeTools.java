package com.nornezo.hdvideo.utils;

import com.nornezo.sdk.models.item.MediaFile;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间转换工具. Dates are "yyyyMMdd" and times of day "HHmmss" (as int) or "HH:mm", in the
 * device's time zone, the same forms as the schedule's begin_date and begin_time.
 */
public class TimeTools {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 日期 yyyyMMdd, e.g. "20160305" */
    public static String getDateLong(long millis) {
        return format("yyyyMMdd", millis);
    }

    /** 时间 HH:mm, e.g. "08:05" */
    public static String getTimeStr(long millis) {
        return format("HH:mm", millis);
    }

    /** 时间 HHmmss as a number, e.g. 08:05:09 gives 80509 */
    public static int getTimeinInt(long millis) {
        return Integer.parseInt(format("HHmmss", millis));
    }

    /** 完整时间 yyyy-MM-dd HH:mm:ss */
    public static String getDateCompleteStr(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" to a Date; null when the text is neither.
     */
    public static Date converToDate(String str) {
        String pattern = str.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(str, new ParsePosition(0));
    }

    /**
     * Labels of count days from today: "今天", "明天", then "MM-dd".
     */
    public static List<String> getTimeList(int count) {
        List<String> list = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            list.add(i == 0 ? "今天" : i == 1 ? "明天" : format("MM-dd", calendar.getTimeInMillis()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** 片长 (play_length in seconds) as player time text */
    public static String playLength2Time(MediaFile mediaFile) {
        return stringForTime(Long.parseLong(mediaFile.getPlay_length()) * 1000);
    }

    /** 播放时间 milliseconds to "H:mm:ss", or "mm:ss" under an hour */
    public static String stringForTime(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
