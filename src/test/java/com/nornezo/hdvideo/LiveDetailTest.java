/*
 * Exercises the live detail screen against the stub server, on which StubServerRule.startFresh is
 * called before each test. The helpers fetch the live channel list and pick each channel's
 * programme on air. They open ActivityDetail with the intent that launch() starts from a
 * short-lived UserCenterActivity, then open the programme guide and read its rows as
 * ScheduleWrapper items. The tests check the station shown, the other channels and the guide's
 * rows. They check that advancing the main looper moves the playing row on. They check that
 * booking arms AlarmManager alarms, that the bookings reach the database once the screen is
 * destroyed, and that a fired alarm posts a notification and clears its booking.
 */
package com.nornezo.hdvideo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.fragment.DetailLiveProgramFragment.ScheduleWrapper;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live detail screen: the channel on air and the others, the programme guide, bookings and their alarm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerRule.startFresh();
    }

    /**
     * Each pass sleeps 50 ms of real time, so work off the main thread can progress, then advances
     * the paused main looper by 50 ms so that callbacks due in that window run. For example,
     * run(10) gives about half a second on both clocks.
     */
    static void run(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The live channels as the home live tab gets them (folder 1000678). */
    static List<Content> channels() throws Exception {
        // The XML reply is parsed into a ContentListBean. The tests take channels 0, 1 and 2, so
        // the stub must return at least three.
        String reply = StubServerRule.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog", "application/xml",
                RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", "1000678", "wasu", null, null, "1", "20", null));
        ContentListBean bean = new ContentListBean();
        RequestAndParserXml.parserContentXml(reply, bean);
        return bean.getContentList();
    }

    /** Opens the channel's detail screen as the live tab does: launch() with the programme on air (asked as today + 1). */
    static ActivityController<ActivityDetail> open(Content channel) throws Exception {
        String reply = StubServerRule.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/catalog/catalog", "application/xml",
                RequestAndParserXml.requestFactory("CHANNEL_SCHEDULE_QUERY", channel.getTags(), null, null,
                        String.valueOf(Integer.parseInt(TimeTools.getDateLong(System.currentTimeMillis())) + 1), null, null, null));
        ArrayList<Schedule> schedules = new ArrayList<Schedule>();
        RequestAndParserXml.parserSchedualXml(reply, schedules);
        // now is HHmmss text; because it is fixed-width and zero-padded, comparing it as a string
        // orders it as a time.
        String now = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new java.util.Date());
        Schedule onAir = schedules.get(0);
        // The loop keeps the last schedule whose begin time is at or before now, and the first
        // schedule stays when none has begun. For example, with begins 060000, 120000 and 180000
        // and now 130500, onAir is the 120000 one.
        for (Schedule s : schedules) if (s.getBegin_time().compareTo(now) <= 0) onAir = s;
        // A host activity is set up so that its shadow can hand back the intent launch() starts;
        // the host is then torn down.
        ActivityController<UserCenterActivity> host = Robolectric.buildActivity(UserCenterActivity.class).setup();
        ActivityDetail.launch(channel, onAir, 1, Tools.getFolderCode(channel));
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        host.pause().stop().destroy();
        // The detail screen is built from that intent. After the station shows, run(10) lets later
        // callbacks settle, and the controller is returned so callers can pause, stop and destroy
        // it.
        ActivityController<ActivityDetail> detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup();
        showsChannel(detail.get(), channel.getName());
        run(10);
        return detail;
    }

    /** Runs until the live page shows the channel, once the detail's own request has answered (10 s at most). */
    static void showsChannel(ActivityDetail detail, String name) throws InterruptedException {
        UserCenterTest.waitUntil(() -> {
            // The view is null-checked because it may not exist on the first polls.
            TextView station = (TextView) detail.findViewById(R.id.live_current_station_tv);
            return station != null && name.equals(station.getText().toString());
        });
    }

    static ListView guide(ActivityDetail detail) throws Exception {
        // After the click, the wait requires rows and one playing row, so playing() is
        // non-negative once guide returns.
        detail.findViewById(R.id.detail_live_program_tv).performClick(); // the 节目单 tab
        ListView guide = (ListView) detail.findViewById(R.id.detail_live_program_lv);
        UserCenterTest.waitUntil(() -> guide.getAdapter() != null && guide.getAdapter().getCount() > 0 && playing(guide) >= 0);
        return guide;
    }

    static ScheduleWrapper row(ListView guide, int i) {
        // The guide's items are ScheduleWrapper objects: date header rows (isDateItem) and
        // programme rows carrying the isPlaying, isPlayed and isBooking flags.
        return (ScheduleWrapper) guide.getAdapter().getItem(i);
    }

    static int playing(ListView guide) {
        // Returns the index of the first playing row, or -1 when no row is playing.
        for (int i = 0; i < guide.getAdapter().getCount(); i++) if (row(guide, i).isPlaying) return i;
        return -1;
    }

    static View rowView(ListView guide, int i) throws Exception {
        // setSelection scrolls row i into the window, and run(3) lets layout happen. ListView
        // keeps only visible rows as children, so the child index is i minus the first visible
        // position; for example, with first visible 5 and i 7 the child is 2.
        guide.setSelection(i);
        run(3);
        return guide.getChildAt(i - guide.getFirstVisiblePosition());
    }

    @Test
    public void showsTheChannelOnAirTheOtherChannelsAndTheGuide() throws Exception {
        Content channel = channels().get(0);
        ActivityDetail detail = open(channel).get();
        TextView station = (TextView) detail.findViewById(R.id.live_current_station_tv);
        assertEquals(channel.getName(), station.getText().toString());
        assertFalse(((TextView) detail.findViewById(R.id.live_current_program_tv)).getText().toString().isEmpty());
        ListView others = (ListView) detail.findViewById(R.id.detail_live_listView);
        // Exactly two other channels are expected, with the current one left out.
        UserCenterTest.waitUntil(() -> others.getAdapter() != null && others.getAdapter().getCount() == 2); // the other live channels of folder 1000777
        View other = others.getChildAt(0);
        String otherName = ((Content) others.getAdapter().getItem(0)).getName();
        // The row text must be the channel name, one or more spaces, then a time in HH:mm form.
        assertTrue(((TextView) other.findViewById(R.id.detail_live_station_tv)).getText().toString().matches(otherName + " +\\d\\d:\\d\\d"));
        AppStartTest.save(detail, "live-detail");

        ListView guide = guide(detail);
        int p = playing(guide);
        // Row 0 is a date header, so the playing row's index must be above 0.
        assertTrue(p > 0);
        int days = 0;
        for (int i = 0; i < guide.getAdapter().getCount(); i++) if (row(guide, i).isDateItem()) days++;
        assertEquals(6, days); // today and the five days after (asked as today + 6), each under its date
        assertTrue(row(guide, 0).isDateItem());
        assertEquals(TimeTools.getDateLong(System.currentTimeMillis()), row(guide, p).mBeginDate);
        // Every row between the first header and the playing row is an earlier programme and must
        // be marked played.
        for (int i = 1; i < p; i++) assertTrue(row(guide, i).isPlayed);
        // The hint text lives only in the rendered row view, so rowView is used rather than the
        // adapter item.
        assertEquals("直播中", ((TextView) rowView(guide, p).findViewById(R.id.detail_live_program_hint_tv)).getText().toString());
        AppStartTest.save(detail, "live-guide");

        // tap the other channel: its own detail screen
        others.performItemClick(other, 0, 0);
        // performItemClick above runs the list's item listener as a tap on the first other channel
        // would; the intent it starts is read here.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(otherName, ((Content) next.getSerializableExtra(ActivityDetail.KEY_CONTENT)).getName());
        assertTrue(next.getSerializableExtra(ActivityDetail.KEY_LIVE_SCHEDULE) != null);
    }

    @Test
    public void guideTimerMovesThePlayingRowOnAndTellsTheLivePage() throws Exception {
        ActivityDetail detail = open(channels().get(1)).get();
        ListView guide = guide(detail);
        int p = playing(guide), n = p + 1;
        // When the playing programme is the last of its day, the next row is a date header and is
        // skipped.
        if (row(guide, n).isDateItem()) n++;
        String begin = row(guide, n).mBeginDate + row(guide, n).mBeginTime;
        // The row's date and time joined give yyyyMMddHHmmss, and wait is the milliseconds until
        // that begin by the wall clock. For example, a programme beginning 10 minutes from now
        // gives wait 600000, so the looper moves on 660000 ms.
        long wait = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(begin).getTime() - System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait + 60000)); // the screen's clock runs behind the real one
        assertEquals(n, playing(guide));
        assertTrue(row(guide, p).isPlayed && !row(guide, p).isPlaying);
        assertEquals(row(guide, n).mName, ((TextView) detail.findViewById(R.id.live_current_program_tv)).getText().toString());
    }

    @Test
    public void bookingArmsAnAlarmIsKeptAndTheAlarmNotifies() throws Exception {
        Content channel = channels().get(2);
        ActivityController<ActivityDetail> controller = open(channel);
        ListView guide = guide(controller.get());
        int a = playing(guide) + 1, b = a + 1; // A the next programme, B the first of the next day
        // If the row after the playing one is a date header, A moves past it. b then advances
        // until the row before it is a header, which makes B the first programme of a later day.
        if (row(guide, a).isDateItem()) { a++; b++; }
        while (!row(guide, b - 1).isDateItem()) b++;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        View bookA = rowView(guide, a).findViewById(R.id.detail_live_program_booking_imgV);
        bookA.performClick();
        // Only A's alarm exists at this point, so the next scheduled alarm is A's.
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        String start = row(guide, a).mBeginDate + row(guide, a).mBeginTime.substring(0, 4);
        // The trigger is compared in whole seconds with A's begin truncated to the minute (HHmm),
        // so the alarm must fire at the start minute.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).parse(start).getTime() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        bookA.performClick(); // unbook: the alarm goes
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The third click books A again, so both A and B are booked before the screen goes.
        bookA.performClick();
        rowView(guide, b).findViewById(R.id.detail_live_program_booking_imgV).performClick();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        String nameA = row(guide, a).mName, nameB = row(guide, b).mName;
        controller.pause().stop().destroy(); // the bookings are written as the guide goes
        // run(20) gives about a second for the writes to finish before the bookings screen reads
        // them.
        run(20);
        List<String> bookings = BookingActivityTest.rows(BookingActivityTest.open()); // 我的预约 finds them
        assertTrue(bookings.contains(nameA) && bookings.contains(nameB));

        // back on the channel, both rows are booked; unbooking B removes it when the screen goes
        controller = open(channel);
        guide = guide(controller.get());
        // On the reopened screen, the guide takes the booking state from what was saved, and
        // isSaveInDB marks A as a stored row.
        assertTrue(row(guide, a).isBooking && row(guide, a).isSaveInDB);
        assertTrue(row(guide, b).isBooking);
        rowView(guide, b).findViewById(R.id.detail_live_program_booking_imgV).performClick();
        // Unbooking B cancels its alarm and leaves only A's.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        controller.pause().stop().destroy();
        run(20);
        List<LiveProgramDO> saved = DataBaseHelper.getInstance(app).findAll(Selector.from(LiveProgramDO.class).where("nameTVStation", "=", channel.getName()));
        // After destroy, only A remains stored for this channel, still booked; B's row is removed
        // rather than kept unbooked.
        assertEquals(1, saved.size());
        assertEquals(nameA, saved.get(0).nameSchedule);
        assertEquals(1, saved.get(0).isBooking);

        // the alarm goes off: a notification that opens the channel, and the booking is spent
        alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        // fireAlarm sends the alarm's PendingIntent, and run(20) lets its receiver post the
        // notification and update the booking.
        shadowOf(alarms).fireAlarm(alarm);
        run(20);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(channel.getName(), shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().endsWith(nameA));
        // getSavedIntents returns the intent array behind the PendingIntent, with index 0 at the
        // bottom of the back stack.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents(); // home below the channel
        assertEquals(ActivityMain.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(ActivityDetail.class.getName(), stack[1].getComponent().getClassName());
        ActivityDetail opened = Robolectric.buildActivity(ActivityDetail.class, stack[1]).setup().get();
        showsChannel(opened, channel.getName());
        LiveProgramDO spent = DataBaseHelper.getInstance(app).findFirst(Selector.from(LiveProgramDO.class).where("nameSchedule", "=", nameA));
        // A fired booking is kept in the database with isBooking set to 0, not deleted.
        assertEquals(0, spent.isBooking);
    }
}
