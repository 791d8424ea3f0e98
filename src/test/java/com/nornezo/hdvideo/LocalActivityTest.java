/*
 * Queues two downloads through DownloadManagerTest.queue and waits for the first to finish, then
 * opens LocalActivity. It checks that only the finished video is listed, along with the disk-space
 * text and bar and the banner for running downloads. It then opens the row in ActivityDetail and
 * polls the shared CPlayer until the local playlist plays. Finally it deletes the row through edit
 * mode and checks that the files and the download row are gone.
 */
package com.nornezo.hdvideo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Download;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.nornezo.hdvideo.AppStartTest.idle;
import static com.nornezo.hdvideo.DownloadManagerTest.queue;
import static com.nornezo.hdvideo.DownloadManagerTest.text;
import static com.nornezo.hdvideo.DownloadTest.row;
import static com.nornezo.hdvideo.DownloadTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My downloads: the finished videos, played offline from their local playlist, and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from DownloadTest.fresh.
        DownloadTest.fresh();
    }

    @Test
    public void downloadedVideoPlayedOfflineAndDeleted() throws Exception {
        queue("1000003", "一路向南", "", 0);
        // Polls the stored download row until its progress text is the finished label.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "下载已完成".equals(row("1000003").process);
            }
        });
        // The second download is queued but not waited on, so it is the running one that the
        // banner counts.
        queue("1000010", "冰川纪", "", 1);
        LocalActivity screen = Robolectric.buildActivity(LocalActivity.class).setup().get();
        // Advances the main looper 200 ms so the list and the disk figures can load.
        idle(Duration.ofMillis(200));
        ListView list = (ListView) screen.findViewById(R.id.local_listview);
        // Two downloads are queued but only the finished one is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("一路向南", text(list, 0, R.id.local_more_item_title));
        assertEquals("下载已完成", text(list, 0, R.id.local_more_item_text));
        assertEquals("剩余空间 2.50GB / 总空间 10.00GB", ((TextView) screen.findViewById(R.id.local_disk_count_text)).getText().toString());
        // The bar width equals the screen width times 2.50 / 10.00, the two figures in the text
        // above, which is a quarter.
        assertEquals(Constants.screen_width / 4, screen.findViewById(R.id.local_disk_count_avi).getLayoutParams().width);
        // The banner counts the running downloads and opens the download manager.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.downloading_archive_rl).getVisibility());
        assertEquals("1", ((TextView) screen.findViewById(R.id.downloading_num)).getText().toString());
        AppStartTest.save(screen, "local");
        screen.findViewById(R.id.downloading_archive_rl).performClick();
        assertEquals(DownloadingActivity.class.getName(), next().getComponent().getClassName());

        // Played offline: the detail hands the local playlist to the player.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = next();
        // The playlist sits at Constants.baseUrl plus the content id plus ".m3u8", beside the
        // folder named by the id alone that is deleted later.
        String m3u8 = Constants.baseUrl + "1000003.m3u8";
        assertTrue(play.getBooleanExtra(ActivityDetail.KEY_IS_PLAY_LOCAL_FILE, false));
        assertEquals(m3u8, play.getStringExtra(ActivityDetail.KEY_LOCAL_FILE_PATH));
        Robolectric.buildActivity(ActivityDetail.class, play).setup();
        // The player made by the detail screen is reached through CommonFunc and polled until its
        // status is playing.
        final CPlayer player = CommonFunc.getCPlayer();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return player.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
            }
        });
        assertEquals(m3u8, player.getPlayerURL());
        // The playable window, right minus left position, must be 4 × 1440 × 1000 = 5,760,000 ms.
        assertEquals(4 * 1440 * 1000, player.getRightPosition() - player.getLeftPosition());

        // Edit, select all, delete: the folder, the playlist and the row go.
        screen.findViewById(R.id.edit_img).performClick();
        screen.findViewById(R.id.delete_choose_ly).performClick();
        // Selecting all marks the single listed row, so the delete button counts 1.
        assertEquals("删除(1)", ((TextView) screen.findViewById(R.id.delete_count)).getText().toString());
        screen.findViewById(R.id.delete_count_ly).performClick();
        assertFalse(new File(Constants.baseUrl + "1000003").exists());
        assertFalse(new File(m3u8).exists());
        // The stored download row is removed as well, and with no rows left the empty view shows.
        assertEquals(null, row("1000003"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download_empty_view).getVisibility());
    }

    static Intent next() {
        // Reads the application-wide queue of started activities, so intents started from the list
        // screen or the detail screen both appear here.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
