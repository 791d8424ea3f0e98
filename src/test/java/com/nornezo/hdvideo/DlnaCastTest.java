/*
 * Casts a live channel from its detail screen to a stub renderer, then drives the remote control
 * screen and checks each command against that renderer. The airplay button shows no popup on a
 * mobile network and shows a device menu on Wi-Fi. Scanning adds the renderer, and picking it sets
 * the URI, the metadata and the PLAYING state on the TVRenderer held by profile's singleton. The
 * DlnaPlay activity is then built from the intent the detail screen fired. Its play, seek, volume
 * and stop buttons are checked in the order written, since each step relies on the renderer state
 * left by the one before.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.nornezo.hdvideo.dlna.tool.profile;
import com.nornezo.hdvideo.dlna.tool.tvPopupMenu;
import com.nornezo.sdk.models.item.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teleal.cling.standin.TVRenderer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Casting from the detail screen to the TV found on the Wi-Fi, then the TV remote (DlnaPlay). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DlnaCastTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServerRule.startFresh();
    }

    /**
     * Reads each adapter item's mTitle in adapter order, casting every item to
     * tvPopupMenu.MenuItem.
     */
    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(((tvPopupMenu.MenuItem) menu.getAdapter().getItem(i)).mTitle);
        return titles;
    }

    /**
     * The adapter position is also used as the child index, which holds only while every row is
     * laid out. An absent title gives -1.
     */
    private static void click(ListView menu, String title) {
        int i = titles(menu).indexOf(title);
        menu.performItemClick(menu.getChildAt(i), i, i);
    }

    @Test
    public void castsThePlayingChannelToTheTvAndControlsIt() throws Exception {
        // The fifth channel (index 4) is used. Its tags and name build the expected stream URL and
        // metadata title below.
        Content channel = LiveDetailTest.channels().get(4);
        ActivityDetail detail = LiveDetailTest.open(channel).get();
        View airplay = detail.findViewById(R.id.detail_airplay_imgV);
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is reported first, so the next click hits the no-Wi-Fi
        // branch. The latest popup is still null because none has been shown yet in this test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        airplay.performClick(); // no Wi-Fi: no TV menu
        assertTrue(shadowOf(app).getLatestPopupWindow() == null);

        // Only the network type changes on the same shadow. The second click then shows the popup,
        // so the check is made at click time.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        airplay.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.listview_menu);
        // Pending work runs before the rows are read. The first row must be the menu's header
        // title and the last row the scan entry.
        LiveDetailTest.run(2);
        assertEquals("选择投屏设备", titles(menu).get(0));
        assertEquals("扫描设备", titles(menu).get(titles(menu).size() - 1));
        // After the scan entry is clicked and pending work runs, the popup stays open and the same
        // menu now lists the renderer.
        click(menu, "扫描设备");
        LiveDetailTest.run(4);
        assertTrue(popup.isShowing());
        assertTrue(titles(menu).contains("Living Room TV"));

        // Picking the renderer finishes the detail screen. The expected URL is the live path plus
        // the channel's tags plus ".m3u8", so tags "abc" give ".../live/abc.m3u8".
        click(menu, "Living Room TV");
        LiveDetailTest.run(4);
        assertTrue(detail.isFinishing());
        TVRenderer tv = profile.getInstance().getDeviceManage().getProjectionDevice().getRenderer();
        String url = "http://203.0.113.16/live/" + channel.getTags() + ".m3u8";
        assertEquals(url, tv.getURI());
        // The metadata is matched by substring. It must carry the channel name as dc:title and the
        // same URL as the res element's text.
        assertTrue(tv.getMetaData().contains("<dc:title>" + channel.getName() + "</dc:title>"));
        assertTrue(tv.getMetaData().contains(">" + url + "</res>"));
        assertEquals(TVRenderer.TransportState.PLAYING, tv.getTransportState());
        // isCastingNow is a static flag that stays set here until the stop button clears it at the
        // end.
        assertTrue(profile.isCastingNow);

        // Building DlnaPlay from the intent the detail screen fired gives the remote the same
        // extras.
        Intent remote = shadowOf(detail).getNextStartedActivity();
        assertEquals(DlnaPlay.class.getName(), remote.getComponent().getClassName());
        RuntimeEnvironment.setQualifiers("+land"); // the remote asks for landscape
        DlnaPlay dlna = Robolectric.buildActivity(DlnaPlay.class, remote).setup().get();
        LiveDetailTest.run(2);
        AppStartTest.save(dlna, "dlna-play");
        // The play button toggles: the first click pauses the renderer and the second resumes it,
        // each checked after one run of pending work.
        dlna.findViewById(R.id.btnPlayL).performClick();
        LiveDetailTest.run(1);
        assertEquals(TVRenderer.TransportState.PAUSED_PLAYBACK, tv.getTransportState());
        dlna.findViewById(R.id.btnPlayL).performClick();
        LiveDetailTest.run(1);
        assertEquals(TVRenderer.TransportState.PLAYING, tv.getTransportState());

        // Moving the main looper clock on 60 s lets the renderer's position advance. Positions are
        // divided by 1000 and compared in whole seconds. For example, at 60 forward must give 80,
        // and backward must return to 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        long at = tv.getPosition() / 1000;
        dlna.findViewById(R.id.btnForwardL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at + 20, tv.getPosition() / 1000);
        dlna.findViewById(R.id.btnBackwardL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at, tv.getPosition() / 1000);

        SeekBar volume = (SeekBar) dlna.findViewById(R.id.volumBar); // a finger on the bar's last quarter
        // A down and an up event 50 ms apart, at 75% of the width and at half the height, form a
        // tap. With the default max of 100, progress above 50 shows the tap moved the bar, and the
        // TV volume must equal that progress exactly.
        long t = SystemClock.uptimeMillis();
        float x = volume.getWidth() * 0.75f, y = volume.getHeight() / 2f;
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(volume.getProgress() > 50);
        assertEquals(volume.getProgress(), tv.getVolume());

        // Stop must leave the renderer STOPPED, clear the static casting flag and finish the
        // remote.
        dlna.findViewById(R.id.btnStopL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TVRenderer.TransportState.STOPPED, tv.getTransportState());
        assertFalse(profile.isCastingNow);
        assertTrue(dlna.isFinishing());
    }
}
