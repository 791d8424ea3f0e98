/*
 * Drives ActivityDetail under Robolectric against a stub server. Each test fetches a content from
 * a catalogue folder list, starts ActivityMain and launches the detail screen from it. It then
 * runs the looper in short steps until the player reports the expected m3u8 url as playing. setUp
 * restarts the stub and stores a logged-in user before each test. close tears down the previous
 * controller before each open and after each test, so one test may open several contents in turn.
 */
package com.nornezo.hdvideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.CollectionJsonObj;
import com.nornezo.hdvideo.bean.LoginReturn;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.bean.Verification;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.SeriesItem;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.nornezo.hdvideo.AppStartTest.idle;
import static com.nornezo.hdvideo.AppStartTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ActivityDetail as the home rows open it: load and play, controls, episodes, favourites, history, login gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityDetailTest {
    /**
     * Base of the video urls asserted; an episode appends the content code plus a three-digit
     * episode number, e.g. 2000001 episode 3 gives 2000001003/index.m3u8.
     */
    static final String HLS = "http://203.0.113.16/hls/";
    /**
     * Kept across open calls so close can destroy the previous screen; null when none is open.
     */
    private ActivityController<ActivityDetail> controller;
    ActivityDetail detail;
    /**
     * Read from CommonFunc after each open; tests check its url, status and position rather than
     * the views.
     */
    private CPlayer player;

    @Before
    public void setUp() throws Exception {
        // Restarted before the login request below, which is sent to it.
        StubServerRule.startFresh();
        // what LoginActivity stores after a login with the test phone and code
        LoginReturn user = new Gson().fromJson(StubServerRule.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10:8090/wsvas/smsCode", "application/json",
                RequestAndParserXml.requestLogin("13800138000", "246810")), LoginReturn.class);
        // Set on the parsed reply before storing, so the stored user carries the phone used to log
        // in.
        user.setPhone("13800138000");
        // Stored as JSON under UserInfo; loggedOutAsksToLogInAndPlaysNothing overwrites this key
        // with an empty string.
        StoragePreference.ShareInstance().put("UserInfo", new Gson().toJson(user));
    }

    @Test
    public void playsTheEpisodeAndShowsTheDetailPage() throws Exception {
        // The episode index is 1-based: 3 leads to the url ending in 003.
        open(find("1000779", "2000001"), 3);
        waitFor(HLS + "2000001003/index.m3u8");
        assertEquals("长河", text(R.id.detail_base_info_name_tv));
        assertEquals("更新至32集/共40集", text(R.id.series_update_hint_tv));
        // The recommend block may show after playback starts, so the looper runs up to 500 more
        // steps until it is visible.
        for (int i = 0; i < 500 && detail.findViewById(R.id.detail_fragment_recommend_layout).getVisibility() != View.VISIBLE; i++) run();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_fragment_recommend_layout).getVisibility());
        save(detail, "detail-series");

        ViewGroup pages = (ViewGroup) detail.findViewById(R.id.detail_series_indicator_wrapper_linLay);
        // Selecting this page refills the grid, so layout is needed before its cells are read.
        assertEquals("26－32", ((TextView) pages.getChildAt(1)).getText().toString()); // pages of 25
        pages.getChildAt(1).performClick();
        layout();
        AdapterView<?> episodes = (AdapterView<?>) detail.findViewById(R.id.detail_series_gv);
        episodes.performItemClick(episodes.getChildAt(2), 2, 2); // the cell where episode 3 sat on page 1
        // Cell 2 of page two is episode 25 + 3 = 28, hence 028.
        waitFor(HLS + "2000001028/index.m3u8");
    }

    @Test
    public void controlsPauseSeekAndGoFullScreen() throws Exception {
        open(find("1000687", "1000002"), 1); // a 4K movie: its H.265 rendition before IOS and IPHONE
        waitFor(HLS + "1000002/h265.m3u8");
        // 132 minutes is 7,920,000 ms, which the duration label shows as 2:12:00.
        long length = 132 * 60 * 1000;
        touch(detail.findViewById(R.id.detail_vo_surfaceView), 100, 60, 100, 60); // a tap shows the controller
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_controller_linLay).getVisibility());

        // The first click pauses, so the position must stay put through 10 s idle; the second
        // resumes, adding exactly 10,000 ms.
        detail.findViewById(R.id.detail_play_btn).performClick();
        long paused = player.getCurrentPosition();
        idle(Duration.ofSeconds(10));
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player.getPlayerStatus());
        assertEquals(paused, player.getCurrentPosition());
        detail.findViewById(R.id.detail_play_btn).performClick();
        idle(Duration.ofSeconds(10));
        assertEquals(paused + 10000, player.getCurrentPosition());

        touch(detail.findViewById(R.id.detail_vo_surfaceView), 100, 60, 100, 60); // shown again, then a tap halfway along the bar
        layout();
        SeekBar bar = (SeekBar) detail.findViewById(R.id.detail_seekBar);
        // The x of the track's centre inside the bar's padding: half of 7,920,000 is 3,960,000 ms,
        // or 1:06:00.
        float half = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        touch(bar, half, 5, half, 5);
        assertEquals(length / 2, player.getCurrentPosition());
        // After one second the label has ticked, so only the 1:06:0 prefix is matched.
        idle(Duration.ofSeconds(1));
        assertTrue(text(R.id.detail_current_tv).startsWith("1:06:0")); // the seconds tick shows the position
        assertEquals("2:12:00", text(R.id.detail_duration_tv));

        SurfaceView surface = (SurfaceView) detail.findViewById(R.id.detail_vo_surfaceView);
        touch(surface, 100, 60, 180, 60); // a swipe right, two moves of 40 px: each a 40 px share of the width forward
        // Each 40 px move seeks 40 / screen width of the length, truncated to int; the expected
        // value adds the 1,000 ms played in the idle second.
        long step = (int) (40f / detail.getResources().getDisplayMetrics().widthPixels * length);
        assertEquals(length / 2 + 1000 + 2 * step, player.getCurrentPosition());

        // The button only requests landscape; rotate applies the landscape configuration so the
        // flag and height can be checked.
        detail.findViewById(R.id.detail_full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        rotate("+land");
        assertTrue((detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // In landscape the player wrapper takes the full screen height.
        assertEquals(detail.getResources().getDisplayMetrics().heightPixels,
                detail.findViewById(R.id.detail_wrapper_relLay).getLayoutParams().height);
        assertEquals("星际旅人", text(R.id.detail_name_tv));
        save(detail, "detail-landscape");
    }

    @Test
    public void nextEpisodeByButtonPickerAndEnd() throws Exception {
        open(find("1000779", "2000001"), 3);
        waitFor(HLS + "2000001003/index.m3u8");
        rotate("+land");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_next_btn).getVisibility());
        // From episode 3 the next one is 4.
        detail.findViewById(R.id.detail_next_btn).performClick();
        waitFor(HLS + "2000001004/index.m3u8");

        detail.findViewById(R.id.detail_series_btn).performClick(); // the landscape episode picker
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.series_gv);
        // Grid position 7 is episode 8, played as 008.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        waitFor(HLS + "2000001008/index.m3u8");

        // 45 minutes of idle outlasts episode 8, and the screen must move on to episode 9 by
        // itself.
        idle(Duration.ofMinutes(45)); // the player plays episode 8 to its end
        waitFor(HLS + "2000001009/index.m3u8");

        open(find("1000782", "3000001"), 1); // a variety show: its issues list slides in from "more"
        waitFor(HLS + "3000001001/index.m3u8");
        detail.findViewById(R.id.detail_series_load_more_btn).performClick();
        assertTrue(detail.findViewById(R.id.detail_variety_series_layout).getAnimation() != null);
        AdapterView<?> issues = (AdapterView<?>) detail.findViewById(R.id.detail_variety_series_lv);
        // The url is built from the clicked item's own index, padded to three digits, not from the
        // position.
        String issue = ((SeriesItem) issues.getItemAtPosition(8)).getIndex();
        issues.performItemClick(issues.getChildAt(8), 8, 8);
        waitFor(HLS + "3000001" + String.format("%03d", Integer.parseInt(issue)) + "/index.m3u8");

        open(find("1000780", "2000004"), 6); // the last episode ends and nothing follows
        waitFor(HLS + "2000004006/index.m3u8");
        // 51 minutes outlasts the last episode: the player stays stopped and the ad image shows.
        idle(Duration.ofMinutes(51));
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED, player.getPlayerStatus());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_ad_imgV).getVisibility());
    }

    @Test
    public void historyIsUploadedAndPlayResumesFromIt() throws Exception {
        Content movie = find("1000781", "1000009");
        open(movie, 1);
        waitFor(HLS + "1000009/index.m3u8");
        idle(Duration.ofMinutes(10));
        long at = player.getCurrentPosition();
        detail.findViewById(R.id.detail_back_imgBtn).performClick(); // stops and uploads the progress
        assertTrue(detail.isFinishing());
        CollectionJsonObj record = history(movie.getCode(), 0);
        assertEquals(at / 1000 * 1000, record.getContent_progress()); // the record keeps whole seconds
        // The record also keeps the full length: 101 minutes, 6,060,000 ms.
        assertEquals(101 * 60 * 1000, record.getContent_length());

        open(movie, 1);
        waitFor(HLS + "1000009/index.m3u8");
        long resumed = player.getCurrentPosition();
        // Playback must resume within the second after the stored whole-second progress.
        assertTrue(resumed >= record.getContent_progress() && resumed < record.getContent_progress() + 1000);
        idle(Duration.ofMinutes(5));
        at = player.getCurrentPosition();
        detail.findViewById(R.id.detail_back_imgBtn).performClick(); // a known record: modified
        // The old progress is passed so history waits for the updated record instead of returning
        // the first one.
        assertEquals(at / 1000 * 1000, history(movie.getCode(), record.getContent_progress()).getContent_progress());
    }

    @Test
    public void favouriteToggles() throws Exception {
        Content series = find("1000779", "2000006");
        open(series, 2);
        waitFor(HLS + "2000006002/index.m3u8");
        // Each toggle is checked both by its toast and by Tools.inCollection.
        assertFalse(Tools.inCollection(series, detail, 2));
        detail.findViewById(R.id.detail_favourite_imgV).performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(Tools.inCollection(series, detail, 2));
        detail.findViewById(R.id.detail_favourite_imgV).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(Tools.inCollection(series, detail, 2));
    }

    @Test
    public void loggedOutAsksToLogInAndPlaysNothing() throws Exception {
        // as UserCenterActivity's logout leaves it
        StoragePreference.ShareInstance().put("UserInfo", "");
        // The shared login fields are cleared as well as the stored JSON.
        Constants.phone = "";
        Constants.openId = "";
        open(find("1000781", "1000003"), 1);
        String ask = detail.getString(R.string.detail_login_message);
        // The prompt comes asynchronously, so the looper runs up to 300 steps until the latest
        // dialog carries the login message.
        for (int i = 0; i < 300 && !ask.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); i++) run();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ask, shadowOf(dialog).getMessage().toString());
        // The player must not hold this movie's url, whatever else it holds.
        assertFalse((HLS + "1000003/index.m3u8").equals(player.getPlayerURL()));
        save(detail, "detail-login");
        // Accepting the dialog must start LoginActivity once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mediaRules() throws Exception {
        // A live content plays its channel url, and its seek bar is disabled.
        open(find("1000678", "4000002"), 1); // a live channel plays its first channel's url
        waitFor("http://203.0.113.16/live/ch02.m3u8");
        assertFalse(((SeekBar) detail.findViewById(R.id.detail_seekBar)).isEnabled());

        open(find("1000779", "2000003"), 50); // an index past the episodes plays the first
        waitFor(HLS + "2000003001/index.m3u8");

        open(find("1000781", "1000003"), 1); // not 4K: IOS before IPHONE
        waitFor(HLS + "1000003/index.m3u8");
    }

    /** A content as the home rows hold it: from its folder's list in the catalogue. */
    static Content find(String folder, String code) throws Exception {
        // A fresh bean that the parser fills in place.
        ContentListBean list = new ContentListBean();
        // Posts a RELATIVE_CONTENT_QUERY request for the folder to the catalogue stub and parses
        // the XML reply into list.
        RequestAndParserXml.parserContentXml(StubServerRule.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:8080/wasu_catalog/catalog", "application/xml",
                RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", folder, "wasu", null, null, "1", "50", null)), list);
        // Linear scan by code; a code absent from the reply fails the test with that code as the
        // message.
        for (Content c : list.getContentList()) if (c.getCode().equals(code)) return c;
        throw new AssertionError(code);
    }

    /** ActivityMain starts (reading the stored login, copying the player's files), then a row opens the detail. */
    void open(Content content, int index) throws Exception {
        // Destroys any screen a previous open left, so the controller and player belong to this
        // content.
        close();
        // Set before ActivityMain builds, so each open starts in portrait even after a test
        // rotated.
        RuntimeEnvironment.setQualifiers("+port"); // the screen asks for portrait
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // The intent that launch starts is taken from ActivityMain's shadow and must target
        // ActivityDetail.
        ActivityDetail.launch(content, null, index, Tools.getFolderCode(content));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityDetail.class, next).setup();
        detail = controller.get();
        // Read only after the detail screen's setup.
        player = CommonFunc.getCPlayer();
        // the window's surface comes up, as on a device
        SurfaceView surface = (SurfaceView) detail.findViewById(R.id.detail_vo_surfaceView);
        // Robolectric gives no real surface, so each registered callback is told by hand that it
        // was created.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(surface.getHolder());
    }

    @After
    public void close() {
        // Full lifecycle teardown; the null check lets it run when nothing is open.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Runs until the player plays url (5 s at most). */
    void waitFor(String url) throws Exception {
        // Steps until both url and status match; the two assertions after the loop then show which
        // one did not.
        for (int i = 0; i < 500 && !(url.equals(player.getPlayerURL())
                && player.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING); i++) run();
        assertEquals(url, player.getPlayerURL());
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player.getPlayerStatus());
        // Laid out afterwards so views changed by the new playback have sizes for touches.
        layout();
    }

    /** Measures and lays the screen out, as a frame does, for the touches that follow. */
    void layout() {
        View root = detail.getWindow().getDecorView();
        // Measured exactly at the display's width and height, the size of a full-screen window.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    static void run() throws InterruptedException {
        // The real sleep gives background threads time; idle then gets the same 10 ms.
        Thread.sleep(10);
        idle(Duration.ofMillis(10));
    }

    /** The device turns the screen (qualifiers "+land" / "+port"); the manifest lets the screen handle it. */
    void rotate(String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Passes a copy of the configuration that the new qualifiers produce.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        layout();
    }

    /** A finger down at (x1, y1), moved to (x2, y2) in two steps, then up. */
    static void touch(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All events share down time t, and their event times are 10 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Equal points give a tap: down and up only, with no move.
        if (x2 != x1 || y2 != y1) {
            // The midpoint comes first, so an 80 px swipe arrives as two moves of 40 px.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The user's history record of code as the app's own check asks for it, once its progress is no longer old. */
    static CollectionJsonObj history(String code, long old) throws Exception {
        CollectionJsonObj record = null;
        // Up to 100 tries until a record's progress differs from old; with old 0, any non-zero
        // progress ends the loop. If none arrives, null or the unchanged record is returned and
        // the caller's assertion fails.
        for (int i = 0; i < 100 && (record == null || record.getContent_progress() == old); i++) {
            // A new verification on each try, whose timestamp also goes into the check value.
            Verification v = Tools.getVerification();
            String reply = StubServerRule.send(HttpRequest.HttpMethod.POST, "http://user.example/user_content/http/Server.do", "text/xml",
                    RequestAndParserXml.postString("identificationHistory", new Gson().toJson(v),
                            RequestAndParserXml.checkHistoryValue(new String[]{code, code}, v.getTimestamp())));
            String result = new JSONObject(reply).getString("result");
            // The result is either the text null, meaning no record, or a JSON record.
            record = "null".equals(result) ? null : new Gson().fromJson(result, CollectionJsonObj.class);
            // Runs the looper between tries so the screen's upload can complete.
            run();
        }
        return record;
    }
}
