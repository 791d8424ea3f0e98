/*
 * Opens the player activity with the extras a catalogue list passes (category under DATA, Folder
 * under FOLDER, Content under DETAIL) and checks its screens against the stub catalogue and the
 * shared player object held by CommonFunc. Before each test, setUp places the player's config
 * files and clears that shared player, so open() waits for a player this screen built. catalogue()
 * reads an item's current server record, letting view counts and scores be compared before and
 * after an action. History, favourites and downloads live in the local database from
 * DataBaseHelper, and clear() empties a table first where a test counts rows.
 */
package com.nornezo.hdvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.fragment.LiveDetailFragment;
import com.nornezo.hdvideo.model.CollectDO;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.model.PlayHistoryDO;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.Folder;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;

/** The old player screen, opened as the catalogue lists open it (DATA category, FOLDER, DETAIL content). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WasuDetailPlayerTest {
    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        freshPlayer();
    }

    /** As a new process after ActivityMain's start: the player's files in the user path, no player built yet. */
    static void freshPlayer() {
        Context app = RuntimeEnvironment.getApplication();
        // Places cap.xml and appcfg.xml in the user path, as the comment above says.
        CommonFunc.copyfile(app, "cap.xml", "cap.xml");
        CommonFunc.copyfile(app, "appcfg.xml", "appcfg.xml");
        // With the shared player null, a non-null player seen later can only have come from the
        // screen just opened.
        CommonFunc.setCPlayer(null);
    }

    static Intent intent(String cid, String code, Bundle more) {
        Content c = new Content();
        c.setCode(code);
        Folder f = new Folder();
        f.setCode(cid);
        Bundle bd = new Bundle();
        // The category is looked up by the folder code alone.
        bd.putSerializable("DATA", Constants.getCategory(null, cid, null));
        bd.putSerializable("FOLDER", f);
        bd.putSerializable("DETAIL", c);
        // The extra bundle is merged last, so its keys replace the defaults; the news page uses
        // this to put its own DATA.
        if (more != null) bd.putAll(more);
        return new Intent(RuntimeEnvironment.getApplication(), WasuDetailPlayerActivity.class).putExtras(bd);
    }

    static WasuDetailPlayerActivity open(String cid, String code) throws Exception {
        WasuDetailPlayerActivity a = Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent(cid, code, null)).setup().get();
        // Waits for a player that exists and reports PLAYING, then lets CategoryScreensTest.settle
        // run the remaining work.
        UserCenterTest.waitUntil(() -> CommonFunc.getCPlayer() != null && CommonFunc.getCPlayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
        CategoryScreensTest.settle();
        return a;
    }

    /** Runs until the player plays url (10 s at most). */
    static void plays(String url) throws InterruptedException {
        // Unlike open(), this also requires the player's URL to equal url, so a change of episode
        // can be awaited.
        UserCenterTest.waitUntil(() -> CommonFunc.getCPlayer() != null && url.equals(playing())
                && CommonFunc.getCPlayer().getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
    }

    static String text(WasuDetailPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String playing() {
        // Reads the shared player, so it is only called once a player has been built.
        return CommonFunc.getCPlayer().getPlayerURL();
    }

    /** The item as the catalogue now tells it. */
    static ContentDetail catalogue(String code) throws Exception {
        // Posts the CONTENT_QUERY request the app builds and parses the reply into a
        // ContentDetail, giving the server's current count and score.
        String xml = StubServerRule.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/media_catalog/catalog", "application/xml",
                RequestAndParserXml.requestFactory("CONTENT_QUERY", code, "wasu", null, null, null, null, null));
        ContentDetail d = new ContentDetail();
        RequestAndParserXml.parserContentDetailXml(xml, d);
        return d;
    }

    static void clear(DbUtils db, Class<?> table) throws Exception {
        List<?> rows = db.findAll(table);
        // findAll may return null for an empty table, which the loop guards against. Rows are
        // deleted one by one.
        for (int i = 0; rows != null && i < rows.size(); i++) db.delete(rows.get(i));
    }

    @Test
    public void movieShowsPlaysRelatesScoresAndCountsAView() throws Exception {
        // The view count is read before opening, because the screen raises it 10 s after the video
        // opens.
        String views = catalogue("1000001").getCount();
        WasuDetailPlayerActivity a = open("1000578", "1000001"); // 电影
        AppStartTest.save(a, "player-movie");
        assertEquals("山海行", text(a, R.id.tvTitleP));
        assertEquals("山海行", text(a, R.id.film_detail_filmname));
        assertEquals("http://203.0.113.16/hls/1000001/index.m3u8", playing()); // CONTENT_URL_QUERY -> Tools.getPlayUrl
        // related: the folder's other movies (requestFiler, 13 a page), this one left out
        AbsListView related = (AbsListView) a.findViewById(R.id.film_detail_related_gridview);
        assertEquals(8, related.getAdapter().getCount());

        String score = catalogue("1000001").getScore();
        a.findViewById(R.id.mark4).performClick();
        CategoryScreensTest.settle();
        // The score after mark4 must differ from the one read before the click.
        assertNotEquals(score, catalogue("1000001").getScore()); // SET_SCORE 4
        a.findViewById(R.id.mark5).performClick(); // one score a page
        CategoryScreensTest.settle();

        AppStartTest.idle(Duration.ofSeconds(10)); // SET_COUNT 10 s after the video opened
        CategoryScreensTest.settle();
        // Exactly one view is added for the single opening.
        assertEquals(Integer.parseInt(views) + 1, Integer.parseInt(catalogue("1000001").getCount()));

        // a related movie takes the page over: its detail and its video
        ((AdapterView<?>) related).performItemClick(null, 0, 0);
        // Clicking related item 0 loads that movie into the same screen.
        CategoryScreensTest.settle();
        assertNotEquals("山海行", text(a, R.id.tvTitleP));
        assertNotEquals("http://203.0.113.16/hls/1000001/index.m3u8", playing());
    }

    @Test
    public void seriesEpisodesHistoryFavouriteAndEpisodePopup() throws Exception {
        DbUtils db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Both tables are emptied, so the counts below start from zero.
        clear(db, PlayHistoryDO.class);
        clear(db, CollectDO.class);
        WasuDetailPlayerActivity a = open("1000580", "2000001"); // 电视剧
        AppStartTest.save(a, "player-series");
        assertEquals("长河", text(a, R.id.tvTitleP));
        AbsListView episodes = (AbsListView) a.findViewById(R.id.series_detail_episode_gridview);
        assertEquals(20, episodes.getAdapter().getCount()); // 32 out: page 1 of 2
        assertEquals("http://203.0.113.16/hls/2000001001/index.m3u8", playing()); // episode 1 first
        List<PlayHistoryDO> history = db.findAll(PlayHistoryDO.class);
        // Opening the series stores one history row under the series name.
        assertEquals(1, history.size());
        assertEquals("长河", history.get(0).name);

        // Position 4 is the fifth episode, so the URL awaited ends in 2000001005.
        episodes.performItemClick(episodes.getAdapter().getView(4, null, episodes), 4, 4);
        plays("http://203.0.113.16/hls/2000001005/index.m3u8");

        a.findViewById(R.id.btnSelectionsL).performClick(); // the episode popup of the full-screen bar
        // The popup lists 99 episodes, read through the activity's mPopupWindow field.
        assertEquals(99, ((AdapterView<?>) a.mPopupWindow.getContentView().findViewById(R.id.gvPopEpi)).getAdapter().getCount());

        a.findViewById(R.id.btnFavP).performClick();
        List<CollectDO> favourites = db.findAll(CollectDO.class);
        assertEquals(1, favourites.size());
        assertEquals("2000001", favourites.get(0).cid);
        // The favourite keeps the series code as cid and the playing episode's code as pid.
        assertEquals("2000001005", favourites.get(0).pid);

        a.findViewById(R.id.btnFavP).performClick(); // taken off again
        assertTrue(db.findAll(CollectDO.class).isEmpty());
    }

    @Test
    public void openedForOneEpisodeOrFromTheDownloadPage() throws Exception {
        Bundle episode = new Bundle(); // mFrom 6: the episode given
        // Series item 6 is the seventh episode, so the URL awaited ends in 2000001007.
        episode.putSerializable("SERIES_ITEM", catalogue("2000001").getSeriesItems().get(6));
        episode.putInt("mFrom", 6);
        Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent("1000580", "2000001", episode)).setup();
        plays("http://203.0.113.16/hls/2000001007/index.m3u8");

        DownloadingDO done = new DownloadingDO(); // mFrom 7: the downloaded copy, found by the content code
        done.cid = "1000004";
        // The player is expected to play this local path with .m3u8 appended, as the check at the
        // end shows.
        done.localUrl = "/sdcard/hdvideo/1000004";
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).save(done);
        Bundle local = new Bundle();
        local.putInt("mFrom", 7);
        Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent("1000578", "1000004", local)).setup();
        CategoryScreensTest.settle();
        assertEquals("/sdcard/hdvideo/1000004.m3u8", playing());
    }

    @Test
    public void historyKeepsFiftyRows() throws Exception {
        DbUtils db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        clear(db, PlayHistoryDO.class);
        for (int i = 0; i < 50; i++) {
            PlayHistoryDO old = new PlayHistoryDO();
            old.cid = "old" + i;
            old.pid = "oldp" + i;
            old.name = "旧" + i;
            db.save(old);
        }
        open("1000580", "2000002");
        List<PlayHistoryDO> history = db.findAll(PlayHistoryDO.class);
        assertEquals(50, history.size());
        // The first row saved (旧0) was dropped and the new entry is last, so the table stays at
        // 50.
        assertEquals("旧1", history.get(0).name); // the oldest went
        assertEquals("城南旧事录", history.get(49).name);
    }

    @Test
    public void varietyLiveAndNewsPages() throws Exception {
        WasuDetailPlayerActivity variety = open("1000586", "3000001"); // 综艺: the issues, the first one playing
        AppStartTest.save(variety, "player-variety");
        assertEquals("欢乐周末", text(variety, R.id.amuse_detail_filmname));
        assertEquals(12, ((AbsListView) variety.findViewById(R.id.listview_detail_amuse)).getAdapter().getCount());
        assertEquals("http://203.0.113.16/hls/3000001001/index.m3u8", playing());
        AdapterView<?> issues = (AdapterView<?>) variety.findViewById(R.id.listview_detail_amuse);
        // Position 2 is the third issue, ending in 3000001003.
        issues.performItemClick(null, 2, 2);
        plays("http://203.0.113.16/hls/3000001003/index.m3u8");

        WasuDetailPlayerActivity live = open("1000558", "4000001"); // 直播: the channel and its programme guide
        AppStartTest.save(live, "player-live");
        assertEquals("综合频道", text(live, R.id.tvTitleP));
        assertEquals("http://203.0.113.16/live/ch01.m3u8", playing());
        assertTrue(live.getSupportFragmentManager().findFragmentById(R.id.frameDetail) instanceof LiveDetailFragment); // CHANNEL_SCHEDULE_QUERY

        Bundle news = new Bundle(); // as NewsListFragment opens a video news item
        CategoryDO category = new CategoryDO(); // NewsListFragment sets the folder as cid of the "dy" entry itself
        // The category takes its name from the "dy" entry and its cid from the news folder. This
        // DATA replaces the one intent() builds.
        category.name = Constants.getCategory(null, null, "dy").name;
        category.cid = "1000543";
        news.putSerializable("DATA", category);
        news.putBoolean("NEWS_WITH_VIDEO", true);
        // Built directly instead of with open(), so there is no wait for playing; settle alone
        // lets the page fill in.
        WasuDetailPlayerActivity info = Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent("1000543", "5000001", news)).setup().get();
        CategoryScreensTest.settle();
        AppStartTest.save(info, "player-news");
        assertEquals("城市轨道新线开通", text(info, R.id.film_detail_filmname));
    }

    @Test
    public void pausePositionIsOfferedOnTheNextOpen() throws Exception {
        WasuDetailPlayerActivity a = open("1000578", "1000003");
        // Thirty seconds of looper time must move the player at least 30000 ms.
        AppStartTest.idle(Duration.ofSeconds(30));
        long at = CommonFunc.getCPlayer().getCurrentPosition();
        assertTrue(at >= 30000);
        a.findViewById(R.id.btnBackP).performClick(); // stops and keeps the position for this URL
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("player_program_cache", Context.MODE_PRIVATE).getString("program0", "");
        // The saved value is the position in milliseconds, then '#', then the URL played.
        assertEquals(at + "#http://203.0.113.16/hls/1000003/index.m3u8", saved);

        Bundle record = new Bundle(); // opened again from the play record: offer the saved position
        record.putBooleanArray("fromPlayRecord", new boolean[]{true, false});
        WasuDetailPlayerActivity b = Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent("1000578", "1000003", record)).setup().get();
        plays("http://203.0.113.16/hls/1000003/index.m3u8");
        CategoryScreensTest.settle();
        // On an open from the play record, the big play button asks whether to resume, and the
        // positive answer seeks to the saved position.
        b.findViewById(R.id.img_play_big).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(Duration.ofMillis(100));
        assertTrue(CommonFunc.getCPlayer().getCurrentPosition() >= at);

        // A position kept for the address with a query (a signed one) is offered for the same video.
        b.findViewById(R.id.btnBackP).performClick();
        // Replaces the saved entry with the same URL plus a query string, while the screen plays
        // the plain URL.
        RuntimeEnvironment.getApplication().getSharedPreferences("player_program_cache", Context.MODE_PRIVATE).edit()
                .putString("program0", at + "#http://203.0.113.16/hls/1000003/index.m3u8?token=1").commit();
        WasuDetailPlayerActivity c = Robolectric.buildActivity(WasuDetailPlayerActivity.class, intent("1000578", "1000003", record)).setup().get();
        plays("http://203.0.113.16/hls/1000003/index.m3u8");
        CategoryScreensTest.settle();
        c.findViewById(R.id.img_play_big).performClick();
        // A different dialog must appear, showing the position is still offered although the saved
        // address has a query.
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
