/*
 * Starts downloads from a playing detail screen in three ways: a movie from its download icon, a
 * series through an episode grid picker, and a variety show through an issue list picker. Each
 * test logs in against the stub server and opens the detail through ActivityMain with play, which
 * waits until the shared player reports playing. Results are read from DataBaseHelper rows and
 * from segment files under Constants.baseUrl, polling with waitUntil because the downloads finish
 * on other threads. Wi-Fi, free space and Constants.isSwitchOn are changed mid-test so that each
 * refusal toast is reached before a download is allowed. fresh, wifi, row and waitUntil are static
 * so DownloadManagerTest reuses them.
 */
package com.nornezo.hdvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.LoginReturn;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.nornezo.hdvideo.AppStartTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads started from the playing detail: a movie's segments, a series' and a variety's episode pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

    @Before
    public void setUp() throws Exception {
        // fresh runs before the permissions are granted. The phone-state and external-storage
        // permissions are granted on the application shadow for the download paths.
        fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A fresh install on Wi-Fi with 2.5 GB free of 10 GB: the app's statics (kept by the test runner from one
     * test to the next) as at a first start, the download folder the app picks with storage mounted.
     */
    static void fresh() throws Exception {
        StubServerRule.ensureStarted();
        // mDb is private and static, so it outlives a test. It is cleared by reflection so no
        // handle from an earlier test is left in the field.
        Field db = DataBaseHelper.class.getDeclaredField("mDb");
        db.setAccessible(true);
        db.set(null, null);
        Constants.downloads.clear();
        Constants.isSwitchOn = false;
        // The external files dir ends with a slash, so a cid is appended directly. For example,
        // baseUrl + "1000003" is the segment folder, and the same path plus ".m3u8" is the local
        // playlist.
        Constants.baseUrl = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/";
        // registerStats takes the total, free and available block counts. With Robolectric's
        // 4096-byte blocks, 2621440 blocks are 10 GB and 655360 blocks are 2.5 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2621440, 655360, 655360);
        wifi(true);
    }

    @Test
    public void movieDownloadFromThePlayingDetail() throws Exception {
        login();
        ActivityDetail detail = play("1000781", "1000003");
        View icon = detail.findViewById(R.id.detail_download_imgV);
        // Paused, the icon does nothing; off Wi-Fi the playlist is fetched but nothing is queued.
        detail.findViewById(R.id.detail_play_btn).performClick();
        icon.performClick();
        idle(Duration.ofMillis(500));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.detail_play_btn).performClick();
        wifi(false);
        // Off Wi-Fi the refusal toast comes only after the playlist fetch, so it is polled for
        // instead of read right after the click.
        icon.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("只能在wifi模式下下载", ShadowToast.getTextOfLatestToast());
        assertEquals(null, row("1000003"));
        wifi(true);
        icon.performClick();
        // local names the segment folder, and with ".m3u8" added it names the rewritten playlist.
        final String local = Constants.baseUrl + "1000003";
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                DownloadingDO row = row("1000003");
                return row != null && "下载已完成".equals(row.process);
            }
        });
        DownloadingDO row = row("1000003");
        // size counts the four segments. curr is the zero-based index of the last one saved, so it
        // is 3 when done.
        assertEquals(4, row.size);
        assertEquals(3, row.curr);
        assertEquals(local, row.localUrl);
        assertEquals("一路向南", row.name);
        assertTrue(Constants.downloads.isEmpty());
        // The local playlist must point each entry at ./cid/index with its duration kept and end
        // with the fourth segment and ENDLIST. The playlist is passed as the assertion message so
        // a failure prints it.
        String m3u8 = new String(Files.readAllBytes(new File(local + ".m3u8").toPath()), "UTF-8");
        assertTrue(m3u8, m3u8.contains("#EXTINF:1440.0,\n./1000003/0\n") && m3u8.endsWith("./1000003/3\n#EXT-X-ENDLIST\n"));
        // Each segment is 188 * 4 = 752 bytes, four 188-byte transport stream packets.
        for (int i = 0; i < 4; i++) assertEquals(188 * 4, new File(local, "" + i).length());

        // Once its row is there, the movie is not downloaded again.
        icon.performClick();
        // A stored row for the cid is enough to refuse, and the toast is read synchronously after
        // the click.
        assertEquals("该视频已下载，您可在个人中心查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesEpisodesPickedAndDownloaded() throws Exception {
        login();
        ActivityDetail detail = play("1000780", "2000004");
        // An episode already queued stays greyed in the picker.
        DownloadingDO queued = new DownloadingDO();
        // A row with only cid set marks the cell for suffix 002 as queued. The cid is the series
        // code plus a three-digit number.
        queued.cid = "2000004002";
        DataBaseHelper.getInstance(null).save(queued);
        detail.findViewById(R.id.detail_download_imgV).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TVDownloadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("ItemIndex", -1));
        TVDownloadActivity picker = Robolectric.buildActivity(TVDownloadActivity.class, intent).setup().get();
        idle(Duration.ofMillis(100));
        GridView grid = (GridView) picker.findViewById(R.id.series_download_episode_gridview);
        // Six cells are laid out. Cell 1, labelled "2", shows the download mark and answers a
        // click with a toast because of the row saved above.
        assertEquals(6, grid.getChildCount());
        assertEquals("2", ((TextView) grid.getChildAt(1).findViewById(R.id.episode_num)).getText().toString());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.download_status).getVisibility());
        shadowOf(grid).performItemClick(1);
        assertEquals("该集已下载", ShadowToast.getTextOfLatestToast());

        // Select-all switches the button to its cancel label. The count button then starts the
        // five selectable episodes, which is why the wait is for five finished rows.
        picker.findViewById(R.id.select_text).performClick();
        assertEquals("取消全选", ((TextView) picker.findViewById(R.id.select_text)).getText().toString());
        AppStartTest.save(picker, "download-series");
        picker.findViewById(R.id.delete_count).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return DataBaseHelper.getInstance(null).findAll(Selector.from(DownloadingDO.class)
                        .where("process", "=", "下载已完成")).size() == 5;
            }
        });
        // The row for suffix 006 stores episode "5" and the series title as name. Its last
        // segment, index 3, must hold the full 752 bytes.
        DownloadingDO sixth = row("2000004006");
        assertEquals("5", sixth.episode);
        assertEquals("海岸线", sixth.name);
        assertEquals(Constants.baseUrl + "2000004006", sixth.localUrl);
        assertEquals(188 * 4, new File(sixth.localUrl, "3").length());
        // After idling, all six cells show the download mark: five new ones plus the one queued
        // beforehand.
        idle(Duration.ofMillis(100));
        for (int i = 0; i < 6; i++)
            assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.download_status).getVisibility());
    }

    @Test
    public void varietyIssueDownloadedOnWifiWithRoomOnly() throws Exception {
        login();
        ActivityDetail detail = play("1000782", "3000003");
        detail.findViewById(R.id.detail_download_imgV).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VarietyDownloadActivity.class.getName(), intent.getComponent().getClassName());
        VarietyDownloadActivity picker = Robolectric.buildActivity(VarietyDownloadActivity.class, intent).setup().get();
        idle(Duration.ofMillis(100));
        ListView list = (ListView) picker.findViewById(R.id.listview_detail_amuse);
        // The list has eight issues. The third row's label is kept as the expected stored name.
        assertEquals(8, list.getAdapter().getCount());
        String name = ((TextView) list.getChildAt(2).findViewById(R.id.episode_num)).getText().toString();
        assertTrue(name, name.endsWith("期"));
        View download = picker.findViewById(R.id.download_count);
        // With nothing selected, the download button only shows a toast and queues nothing.
        download.performClick();
        assertEquals("请选择要下载的剧集", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(2);
        AppStartTest.save(picker, "download-variety");

        // Off Wi-Fi (unless the setting allows it) and with less than 170 MB free, nothing is queued.
        wifi(false);
        download.performClick();
        assertEquals("只能在wifi模式下下载", ShadowToast.getTextOfLatestToast());
        wifi(true);
        // 40000 free blocks of 4096 bytes are about 164 MB, under the stated 170 MB limit.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2621440, 40000, 40000);
        download.performClick();
        assertEquals("磁盘空间不足。", ShadowToast.getTextOfLatestToast());
        assertTrue(Constants.downloads.isEmpty());

        wifi(false);
        // With isSwitchOn true a mobile network is accepted. Free space is set back to 2.5 GB so
        // the download goes through.
        Constants.isSwitchOn = true;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2621440, 655360, 655360);
        download.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                DownloadingDO row = row("3000003003");
                return row != null && "下载已完成".equals(row.process);
            }
        });
        // The variety row stores an empty episode and the issue label as its name, unlike series
        // rows.
        assertEquals("", row("3000003003").episode);
        assertEquals(name, row("3000003003").name);
    }

    /**
     * Only the network type changes. Either way the network is reported as connected.
     */
    static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the first row with this cid, or null when none is stored.
     */
    static DownloadingDO row(String cid) throws Exception {
        return DataBaseHelper.getInstance(null).findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
    }

    /** As the app's login stores it: the user the SMS-code service returns for the test phone. */
    static void login() throws Exception {
        // The stub SMS-code endpoint answers with JSON parsed into LoginReturn. The phone is set
        // on the result before the user is stored under UserInfo.
        LoginReturn user = new Gson().fromJson(StubServerRule.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10:8090/wsvas/smsCode", "application/json",
                RequestAndParserXml.requestLogin("13800138000", "246810")), LoginReturn.class);
        user.setPhone("13800138000");
        StoragePreference.ShareInstance().put("UserInfo", new Gson().toJson(user));
    }

    /** ActivityMain starts, a home row (a content of the folder's list) opens the detail; it returns once playing has started. */
    static ActivityDetail play(String folder, String code) throws Exception {
        ContentListBean list = new ContentListBean();
        // Parses the folder's related content list from the stub catalog, then keeps the content
        // whose code matches. The last match wins, and no match leaves content null.
        RequestAndParserXml.parserContentXml(StubServerRule.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:8080/wasu_catalog/catalog", "application/xml",
                RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", folder, "wasu", null, null, "1", "50", null)), list);
        Content content = null;
        for (Content c : list.getContentList()) if (c.getCode().equals(code)) content = c;
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // launch is static and takes no activity. The intent it fires is read from the recorded
        // started activities and built into a real ActivityDetail.
        ActivityDetail.launch(content, null, ActivityDetail.SERIES_INDEX_DEFAULT, Tools.getFolderCode(content));
        ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls the shared player until it reports PLAYING, then idles 100 ms more before
        // returning.
        final CPlayer player = CommonFunc.getCPlayer();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return player.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
            }
        });
        idle(Duration.ofMillis(100));
        return detail;
    }

    /**
     * Checks up to 1000 times, about 10 s in all. Between checks it sleeps 10 ms on the test
     * thread so background downloads progress, and moves the main looper on 10 ms. The final
     * assertTrue fails the test if the condition never held.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        assertTrue(done.call());
    }
}
