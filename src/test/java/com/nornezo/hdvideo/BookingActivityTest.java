/*
 * Checks the bookings screen against rows written straight into the local database. Each row is a
 * LiveProgramDO built by booking() from an offset to the current time. The screen is reached the
 * way a user reaches it, through UserCenterActivity's booking entry, and its list is then read in
 * two ways. rows() walks the adapter's data, while row(), text() and color() look at the views the
 * list has laid out. Adapter positions start at 1 because the pull-to-refresh header takes
 * position 0.
 */
package com.nornezo.hdvideo;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.nornezo.hdvideo.bean.BookingData;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.sdk.models.item.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 我的预约: the booked programmes kept on the phone, by day, today's coloured by whether they are over, on or to come. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Unlike the other tests, which call ensureStarted, this one calls startFresh before each
        // test.
        StubServerRule.startFresh();
    }

    /** Opens 我的预约 from the user centre as a user does; returns its list once loaded. */
    static ListView open() throws Exception {
        ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
        centre.get().findViewById(R.id.layoutBooking).performClick();
        // The click only records the intent; the next line builds BookingActivity from it.
        Intent intent = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(BookingActivity.class.getName(), intent.getComponent().getClassName());
        BookingActivity bookings = Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
        LiveDetailTest.run(20);
        return ((PullToRefreshListView) bookings.findViewById(R.id.booking_list)).getRefreshableView();
    }

    /** The names in the list, "[date]" for a date row. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Items that are not BookingData are skipped, so rows() holds data rows only. A type-0
        // item is a date row, and every other item contributes its programme name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BookingData) {
                BookingData row = (BookingData) item;
                rows.add(row.getType() == 0 ? "[" + row.getDate() + "]" : row.getLiveProgramDO().nameSchedule);
            }
        }
        return rows;
    }

    /**
     * Fills in a booking the way the tests expect the programme guide to store one. The date
     * string is parsed to an int, so TimeTools.getDateLong must return digits only. The start time
     * is formatted as HHmmss in the default time zone, so 14:05:09 becomes "140509" and then
     * 140509, while 09:05:00 becomes 90500 once parsed. The duration is kept in seconds, as a
     * string.
     */
    private static LiveProgramDO booking(Content channel, long start, int seconds, String name) {
        LiveProgramDO p = new LiveProgramDO();
        p.beginDateString = TimeTools.getDateLong(start);
        p.beginDate = Integer.parseInt(p.beginDateString);
        p.beginTimeString = new SimpleDateFormat("HHmmss").format(new Date(start));
        p.beginTime = Integer.parseInt(p.beginTimeString);
        p.duration = String.valueOf(seconds);
        p.nameSchedule = name;
        p.isBooking = 1;
        p.code = channel.getCode();
        p.nameTVStation = channel.getName();
        p.type = channel.getType();
        p.tags = channel.getTags();
        p.thumbnail = channel.getThumbnail();
        // The fixed folderID is what the tap test later expects as KEY_FOLDER_ID.
        p.folderID = "1000678";
        return p;
    }

    @Test
    public void listsBookingsByDayAndOpensTheChannel() throws Exception {
        Content channel = LiveDetailTest.channels().get(3);
        DbUtils db = DataBaseHelper.getInstance(app);
        db.delete(LiveProgramDO.class, WhereBuilder.b("id", ">", 0)); // what other tests booked
        // hour is 3,600,000 ms.
        long now = System.currentTimeMillis(), hour = 3600000L;
        // as the programme guide stores them, in no order
        db.save(booking(channel, now + 26 * hour, 1800, "明天的节目"));
        // The five rows cover each case. 26 h back is always an earlier day. 正在播 started 1 min ago
        // and runs 1 h, so it is on now. 稍后播 starts in 1 min. 播完了 started 2 min ago and lasted 30
        // s, so it is over.
        db.save(booking(channel, now - 26 * hour, 1800, "昨天的节目"));
        db.save(booking(channel, now - 60000, 3600, "正在播"));
        db.save(booking(channel, now + 60000, 3600, "稍后播"));
        db.save(booking(channel, now - 2 * 60000, 30, "播完了"));

        ListView list = open();
        String today = TimeTools.getDateLong(now), tomorrow = TimeTools.getDateLong(now + 26 * hour);
        // the day before is cleared away; rows sorted by start under their day
        assertEquals(Arrays.asList("[" + today + "]", "播完了", "正在播", "稍后播", "[" + tomorrow + "]", "明天的节目"), rows(list));
        AppStartTest.save((android.app.Activity) list.getContext(), "bookings");
        // List positions: 0 is the header, 1 today's date row, 2 播完了, 3 正在播, 4 稍后播, 5 tomorrow's
        // date row and 6 明天的节目.
        assertEquals("今天", text(list, 1, R.id.live_begin_date));
        // Tomorrow's label is the date string split after four and six characters and joined with
        // dashes.
        assertEquals(tomorrow.substring(0, 4) + "-" + tomorrow.substring(4, 6) + "-" + tomorrow.substring(6), text(list, 5, R.id.live_begin_date));
        int passed = app.getResources().getColor(R.color.booking_passed), coming = app.getResources().getColor(R.color.booking_coming);
        assertEquals(passed, color(list, 2));
        assertEquals(0xffe84b37, ((ColorDrawable) row(list, 3).getBackground()).getColor()); // on now: highlighted, playing icon
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.live_playing_img).getVisibility());
        // Both the later booking today (position 4) and tomorrow's booking (position 6) use the
        // coming colour.
        assertEquals(coming, color(list, 4));
        assertEquals(coming, color(list, 6));
        assertEquals(channel.getName(), text(list, 6, R.id.live_chanel));

        // tap a booking: the channel's detail screen
        list.performItemClick(row(list, 4), 4, 4);
        // The list's context is the BookingActivity itself, so the cast holds and its shadow has
        // the recorded intent.
        Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), next.getComponent().getClassName());
        Content opened = (Content) next.getSerializableExtra(ActivityDetail.KEY_CONTENT);
        assertEquals(channel.getCode(), opened.getCode());
        assertEquals(channel.getTags(), opened.getTags());
        assertEquals(channel.getName(), opened.getName());
        assertEquals("1000678", next.getStringExtra(ActivityDetail.KEY_FOLDER_ID));
        LiveDetailTest.showsChannel(Robolectric.buildActivity(ActivityDetail.class, next).setup().get(), channel.getName());
    }

    /** The view of list position i (the pull-to-refresh header is position 0). */
    private static View row(ListView list, int i) {
        // getChildAt indexes only the laid-out children, so the first visible position is
        // subtracted. A position that is off screen gives null.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static int color(ListView list, int i) {
        // The colour is read from the programme-name TextView of that row.
        return ((TextView) row(list, i).findViewById(R.id.live_program_name)).getCurrentTextColor();
    }
}
