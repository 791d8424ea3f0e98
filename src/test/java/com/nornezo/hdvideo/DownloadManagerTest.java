package com.nornezo.hdvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.nornezo.hdvideo.AppStartTest.idle;
import static com.nornezo.hdvideo.DownloadTest.row;
import static com.nornezo.hdvideo.DownloadTest.waitUntil;
import static com.nornezo.hdvideo.DownloadTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download manager: its screen (progress, pause and resume, delete) and the downloads resumed at start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadManagerTest {
    static final String HLS = "http://203.0.113.16/hls/";

    @Before
    public void setUp() throws Exception {
        DownloadTest.fresh();
    }

    @Test
    public void downloadsPausedResumedAndDeleted() throws Exception {
        final Download film = queue("1000001", "山海行", "", 1);
        final Download episode = queue("2000001001", "长河", "0", 1);
        ActivityController<DownloadingActivity> controller = Robolectric.buildActivity(DownloadingActivity.class).setup();
        DownloadingActivity screen = controller.get();
        idle(Duration.ofMillis(200));
        ListView list = (ListView) screen.findViewById(R.id.downloading_listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("长河  第1集", text(list, 0, R.id.local_more_item_title));
        assertEquals("山海行", text(list, 1, R.id.local_more_item_title));
        assertEquals("0%", text(list, 1, R.id.local_more_item_text));

        // All start, then all pause once the film has two of its four segments.
        screen.findViewById(R.id.all_start_text).performClick();
        segments(film, 2);
        screen.findViewById(R.id.all_pause_text).performClick();
        assertTrue(film.isPause && episode.isPause);
        assertEquals(1, row("1000001").pause);
        idle(Duration.ofMillis(2100));
        assertEquals("50%", text(list, 1, R.id.local_more_item_text));
        AppStartTest.save(screen, "downloading");

        // Delete the episode: its download stops, its folder, playlist and row go.
        screen.findViewById(R.id.edit_img).performClick();
        list.getChildAt(0).findViewById(R.id.local_more_item_check).performClick();
        idle(Duration.ofMillis(10));
        assertEquals("删除(1)", ((TextView) screen.findViewById(R.id.delete_count)).getText().toString());
        screen.findViewById(R.id.delete_count).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(Constants.baseUrl + "2000001001").exists());
        assertFalse(new File(Constants.baseUrl + "2000001001.m3u8").exists());
        assertEquals(null, row("2000001001"));
        assertEquals(1, Constants.downloads.size());

        // A tap on the film's row resumes it from the last segment kept, to the end.
        screen.findViewById(R.id.edit_tv).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(film.isPause);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "下载已完成".equals(row("1000001").process);
            }
        });
        assertEquals(0, row("1000001").pause);
        assertTrue(Constants.downloads.isEmpty());
        for (int i = 0; i < 4; i++) assertEquals(188 * 4, new File(Constants.baseUrl + "1000001", "" + i).length());

        // Coming back with nothing left to download shows no rows; a row just queued, its size not yet known, shows 0%.
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
        DownloadingDO queued = new DownloadingDO();
        queued.cid = "1000003";
        DataBaseHelper.getInstance(null).save(queued);
        controller.pause().resume();
        assertEquals("0%", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.local_more_item_text)).getText().toString());
    }

    @Test
    public void unfinishedDownloadsResumeWhenTheAppStartsOnWifi() throws Exception {
        // The app stopped with one download half done and one paused.
        final Download film = queue("1000004", "深海", "", 0);
        segments(film, 2);
        film.stopDownloading();
        queue("1000005", "雪域", "", 1);
        Constants.downloads.clear();
        assertEquals(1, row("1000004").curr);

        wifi(false);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(Constants.downloads.isEmpty());

        wifi(true);
        Robolectric.buildActivity(ActivityMain.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "下载已完成".equals(row("1000004").process);
            }
        });
        for (int i = 0; i < 4; i++) assertEquals(188 * 4, new File(Constants.baseUrl + "1000004", "" + i).length());
        assertEquals(1, Constants.downloads.size());
        Download paused = Constants.downloads.get(0);
        assertEquals("1000005", paused.getId());
        assertTrue(paused.isPause);
        assertFalse(new File(Constants.baseUrl + "1000005", "0").exists());
    }

    @Test
    public void forbiddenSegmentsRetriedThreeTimesInAll() throws Exception {
        // The server refuses segment 1 twice and segment 2 four times (403 Forbidden).
        String once = "?refuse=2&t=" + System.nanoTime(), always = "?refuse=4&t=" + System.nanoTime();
        List<String> urls = Arrays.asList(HLS + "1000002/0", HLS + "1000002/1" + once, HLS + "1000002/2" + always, HLS + "1000002/3");
        Download download = new Download(Constants.baseUrl + "1000002", HLS + "1000002/index.m3u8", urls, "1000002", 0, "", "星际旅人", "", "");
        segments(download, 2);
        for (int i = 0; i < 100; i++) { // a second for segment 2's retries
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        assertEquals(2, download.getmCurr());
        assertEquals(1, row("1000002").curr);
        assertEquals("", row("1000002").process);
        assertFalse(new File(Constants.baseUrl + "1000002", "2").exists());
        // The task stops as paused, so a tap resumes it; its stored row still resumes at the next start.
        assertTrue(download.isPause);
        assertEquals(0, row("1000002").pause);
    }

    /** As the detail queues a video: its playlist made local, then a Download of its segments. */
    @SuppressWarnings("unchecked")
    static Download queue(String code, String name, String episode, int pause) throws Exception {
        final AtomicReference<List<String>> urls = new AtomicReference<List<String>>();
        Download.parseStringFromUrl(HLS + code + "/index.m3u8", new ArrayList<String>(), new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                urls.set((List<String>) msg.obj);
                return true;
            }
        }), code);
        StubServerRule.await(urls);
        Download download = new Download(Constants.baseUrl + code, HLS + code + "/index.m3u8", urls.get(), code, pause, "", name, "", episode);
        Constants.downloads.add(download);
        return download;
    }

    /** Runs the main looper one event at a time until the download has n segments. */
    static void segments(Download download, int n) throws Exception {
        for (int i = 0; i < 1000 && download.getmCurr() < n; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(n, download.getmCurr());
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
