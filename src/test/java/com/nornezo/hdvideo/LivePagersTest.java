/*
 * Opens AssertListActivity for several category codes through AssertListTest.open and inspects its
 * ViewPager pages. It checks each page's fragment kind and row counts, and that pulling up appends
 * a page. It checks that remade views keep their rows or tabs, and which activity and extras a
 * tapped item starts. The static helpers page, list and rows are shared with other tests, and rows
 * is also used by NewsScreensTest.
 */
package com.nornezo.hdvideo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nornezo.hdvideo.fragment.AssertListFragment;
import com.nornezo.hdvideo.fragment.LiveListFragment;
import com.nornezo.hdvideo.fragment.NewsListFragment;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.nornezo.hdvideo.AssertListTest.open;
import static com.nornezo.hdvideo.ScreenHost.started;
import static com.nornezo.hdvideo.ScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The folder pages of AssertListActivity (LivePagersFragment): a tab per sub-folder, each page of the kind its category takes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePagersTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void beiDaHuangTabsOpenTheNewsAndTheFolders() throws Exception {
        AssertListActivity screen = open("1000523");
        final LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.layout01);
        // This waitUntil returns a boolean that assertTrue checks, so a condition that is never
        // met fails at the wait itself.
        assertTrue(waitUntil(() -> tabs.getChildCount() == 2));
        assertEquals("北大荒集团", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(page(screen, 0) instanceof NewsListFragment);
        final AbsListView news = list(page(screen, 0));
        final AbsListView folders = list(page(screen, 1));
        // News come three to a page; pulling up appends the next page.
        assertTrue(waitUntil(() -> rows(news) == 3 && rows(folders) == 3));
        AppStartTest.save(screen, "assert-list-beidahuang");
        // The pull is applied two levels up from the refreshable list, on the view that wraps it.
        ScreenHost.pullUp((View) news.getParent().getParent());
        assertTrue(waitUntil(() -> rows(news) == 4));
        // Its view made again, the news page still shows both pages.
        Fragment newsPage = page(screen, 0);
        // After remakeView, the rows are read again through list(newsPage), because the old list
        // reference belongs to the discarded view.
        ScreenHost.remakeView(newsPage);
        assertTrue(waitUntil(() -> rows(list(newsPage)) == 4));

        // The tab 垦区资讯 shows its sub-folders: the video news folders open 33, the others 30.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager1)).getCurrentItem());
        // performItemClick with a null view still runs the item listener. Position 1 is the second
        // folder, the one expected to open the video news screen.
        folders.performItemClick(null, 1, 1);
        // started() hands back the next intent that was started, so each click is followed by
        // exactly one read.
        Intent videoNews = started();
        assertEquals(NewsVideoListActivity.class.getName(), videoNews.getComponent().getClassName());
        assertEquals("1000543", ((Folder) videoNews.getSerializableExtra("DETAIL")).getCode());
        assertEquals("1000523", videoNews.getStringExtra("CID"));
        folders.performItemClick(null, 0, 0);
        Intent textNews = started();
        assertEquals(NewsListActivity.class.getName(), textNews.getComponent().getClassName());
        assertEquals("垦区要闻", ((Folder) textNews.getSerializableExtra("DETAIL")).getName());

        // The folder pages' view made again: one tab per folder still.
        ScreenHost.remakeView(screen.getSupportFragmentManager().findFragmentById(R.id.content));
        final LinearLayout again = (LinearLayout) screen.findViewById(R.id.layout01);
        // The wait only needs at least one tab, and the exact count is checked afterwards, so a
        // doubled tab strip fails instead of letting the wait pass.
        assertTrue(waitUntil(() -> again.getChildCount() > 0));
        assertEquals(2, again.getChildCount());
    }

    @Test
    public void categoriesTakeTheirPageKinds() throws Exception {
        // 直播: the channels of each folder; a channel opens the player with its category and folder.
        AssertListActivity live = open("1000558");
        final AbsListView channels = list(page(live, 0));
        assertTrue(page(live, 0) instanceof LiveListFragment);
        assertTrue(waitUntil(() -> rows(channels) == 4));
        channels.performItemClick(null, 0, 0);
        Intent play = started();
        assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("综合频道", ((Content) play.getSerializableExtra("DETAIL")).getName());
        assertEquals("1000558", ((CategoryDO) play.getSerializableExtra("DATA")).cid);
        assertEquals("1000547", ((Folder) play.getSerializableExtra("FOLDER")).getCode());

        // 纪录片: the asset grid of each sub-folder.
        AssertListActivity documentary = open("1000553");
        assertTrue(waitUntil(() -> documentary.findViewById(R.id.pager1) != null && ((ViewPager) documentary.findViewById(R.id.pager1)).getAdapter() != null));
        assertTrue(page(documentary, 0) instanceof AssertListFragment);
        final AbsListView nature = list(page(documentary, 0));
        assertTrue(waitUntil(() -> rows(nature) == 2));

        // 相关推荐: news lists; a text item opens the news detail with its folder.
        AssertListActivity recommended = open("1000525");
        // Exactly one page is expected for this category.
        assertTrue(waitUntil(() -> ((ViewPager) recommended.findViewById(R.id.pager1)).getAdapter().getCount() == 1));
        final ListView texts = (ListView) list(page(recommended, 0));
        assertTrue(waitUntil(() -> rows(texts) == 2));
        // The position is offset by the header count so that the click hits the first data row.
        texts.performItemClick(null, texts.getHeaderViewsCount(), 0);
        Intent detail = started();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1000530", detail.getStringExtra("FOLDER_CODE"));
        assertEquals("北大荒秋收过半", ((Content) detail.getSerializableExtra("DETAIL")).getName());
    }

    static Fragment page(AssertListActivity screen, int index) throws Exception {
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager1);
        // The wait makes sure the adapter holds the index before getItem is asked for it.
        assertTrue(waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index));
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The grid or list of a page, the refreshable one inside a pull-to-refresh view. */
    static AbsListView list(Fragment page) throws Exception {
        assertTrue(waitUntil(() -> page.getView() != null));
        View v = page.getView().findViewById(R.id.grid_series);
        if (v == null) v = page.getView().findViewById(R.id.list_series);
        // grid_series is tried first, then list_series. A pull-to-refresh wrapper is unwrapped to
        // its inner refreshable view; any other view is cast as it is.
        return v instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) v).getRefreshableView() : (AbsListView) v;
    }

    static int rows(AbsListView v) {
        // A ListView's adapter count includes header and footer views, so they are subtracted; for
        // example, a count of 5 with one header and one footer gives 3 rows. A grid subtracts
        // nothing, and a missing adapter gives 0.
        int headers = v instanceof ListView ? ((ListView) v).getHeaderViewsCount() + ((ListView) v).getFooterViewsCount() : 0;
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount() - headers;
    }
}
