/*
 * Builds the news list, video news grid and news detail activities straight from intents that
 * carry a Folder under "DETAIL". Each test waits on stub data with ScreenHost.waitUntil and
 * LivePagersTest.rows, then checks titles, bodies and what a tapped item starts. The last test
 * covers the news list's routing by folder. One folder's items open the player without the
 * news-with-video flag, and another folder's video item carries that flag. An intent with no
 * folder makes the screen finish.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.nornezo.hdvideo.LivePagersTest.rows;
import static com.nornezo.hdvideo.ScreenHost.started;
import static com.nornezo.hdvideo.ScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The news screens: a folder's news (NewsListActivity, 30), its video news (NewsVideoListActivity, 33), one item (NewsDetailActivity, 31). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsScreensTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void textNewsOpenTheirDetail() throws Exception {
        Activity list = Robolectric.buildActivity(NewsListActivity.class, intent(NewsListActivity.class, folder("1000529", "垦区要闻"))).setup().get();
        // The rows are counted on the inner list of the pull-to-refresh view, which lies under its
        // headers.
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_series)).getRefreshableView();
        assertTrue(waitUntil(() -> rows(rows) == 4));
        assertEquals("垦区要闻", ((TextView) list.findViewById(R.id.top_name)).getText().toString());
        AppStartTest.save(list, "news-list");
        // The header count is added so that the click hits the third data row.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        Intent open = started();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());

        // The detail screen is built from the intent the list started, so it gets the extras
        // exactly as the list set them.
        final Activity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        assertEquals("农机手的一天", ((TextView) detail.findViewById(R.id.top_name)).getText().toString());
        // The picture is waited on because it becomes visible only after loading; the body text is
        // checked right away.
        assertTrue(waitUntil(() -> detail.findViewById(R.id.news_img).getVisibility() == View.VISIBLE));
        assertEquals("天还没亮，农机手们已经在田间检修机器。", ((TextView) detail.findViewById(R.id.news_body)).getText().toString());
        AppStartTest.save(detail, "news-detail");
    }

    @Test
    public void videoNewsOpenThePlayer() throws Exception {
        Intent open = intent(NewsVideoListActivity.class, folder("1000543", "国内新闻")).putExtra("CID", "1000523");
        Activity screen = Robolectric.buildActivity(NewsVideoListActivity.class, open).setup().get();
        final GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.grid_series)).getRefreshableView();
        assertTrue(waitUntil(() -> rows(grid) == 2));
        AppStartTest.save(screen, "news-video-list");
        // A GridView has no header views, so position 0 is the first item.
        grid.performItemClick(null, 0, 0);
        Intent play = started();
        assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("新年灯会筹备中", ((Content) play.getSerializableExtra("DETAIL")).getName());
        assertEquals("1000543", ((CategoryDO) play.getSerializableExtra("DATA")).cid);
        assertEquals("1000543", play.getStringExtra("SEARCH_FOLDER"));
        // The category handed on is a copy: 电影 keeps its own cid for the category grid.
        assertEquals("1000578", Constants.getCategory(null, null, "dy").cid);
    }

    @Test
    public void newsListRoutesByFolderAndType() throws Exception {
        // The video news folders list with pictures and send every item to the player.
        Activity pictures = Robolectric.buildActivity(NewsListActivity.class, intent(NewsListActivity.class, folder("1000544", "国际新闻"))).setup().get();
        final ListView rows = ((PullToRefreshListView) pictures.findViewById(R.id.list_series)).getRefreshableView();
        assertTrue(waitUntil(() -> rows(rows) == 1));
        // The adapter builds a fresh row at the first data position, with no view to reuse, to
        // check that this folder's rows include a picture view.
        assertTrue(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.news_img) != null);
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent play = started();
        assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
        // For this folder the flag is absent altogether, not merely false.
        assertFalse(play.hasExtra("NEWS_WITH_VIDEO"));

        // Elsewhere a video news item goes to the player as news with video; a folder-less intent closes the screen.
        Activity mixed = Robolectric.buildActivity(NewsListActivity.class, intent(NewsListActivity.class, folder("1000610", "Banner"))).setup().get();
        final ListView mixedRows = ((PullToRefreshListView) mixed.findViewById(R.id.list_series)).getRefreshableView();
        assertTrue(waitUntil(() -> rows(mixedRows) == 3));
        mixedRows.performItemClick(null, mixedRows.getHeaderViewsCount() + 1, 0);
        assertTrue(started().getBooleanExtra("NEWS_WITH_VIDEO", false));
        // The intent carries a "CID" but no "DETAIL" folder.
        Activity none = Robolectric.buildActivity(NewsListActivity.class, new Intent().putExtra("CID", "1")).setup().get();
        // isFinishing is true right after setup only if the activity called finish() while being
        // created.
        assertTrue(none.isFinishing());
    }

    static Folder folder(String code, String name) {
        // Only the code and the name are set; every other field keeps its default.
        Folder f = new Folder();
        f.setCode(code);
        f.setName(name);
        return f;
    }

    static Intent intent(Class<?> screen, Folder folder) {
        // The folder is put under the "DETAIL" key, which the news screens read for their folder.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DETAIL", folder);
    }
}
