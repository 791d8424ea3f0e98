/*
 * Covers the category tiles and the asset list they open. CategoryFragmentMain is hosted in a
 * ScreenHost, and a tile click records an intent with CID and DATA extras. That intent is then
 * used to build AssertListActivity, whose pager pages are reached through page() and read with
 * count() and name(). Because the grids fill later, counts are awaited with waitUntil and not read
 * at once. The popup filter, the tab click and the play tap are then checked through the widgets
 * and the started intents.
 */
package com.nornezo.hdvideo;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nornezo.hdvideo.fragment.AssertPagersFragment;
import com.nornezo.hdvideo.fragment.CategoryFragment;
import com.nornezo.hdvideo.fragment.CategoryFragmentMain;
import com.nornezo.hdvideo.fragment.LivePagersFragment;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.sdk.models.item.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.nornezo.hdvideo.ScreenHost.started;
import static com.nornezo.hdvideo.ScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older category grid and the asset pages it opens (AssertListActivity, 29): newest / hottest, filter, play. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssertListTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void filmTileListsFilmsNewestAndHottestAndFilters() throws Exception {
        ScreenHost host = ScreenHost.open(new CategoryFragmentMain());
        GridView tiles = (GridView) host.findViewById(R.id.grid_main);
        // The main grid's adapter holds 14 tiles as soon as the fragment is shown.
        assertEquals(14, tiles.getAdapter().getCount());
        AppStartTest.save(host, "category-main");
        // The older placeholder grid (CategoryFragment, a framework fragment) opens empty beside it.
        CategoryFragment placeholder = new CategoryFragment();
        host.getFragmentManager().beginTransaction().add(R.id.content, placeholder).commit();
        // Runs the commit at once; otherwise placeholder.getView() would still be null on the next
        // line.
        host.getFragmentManager().executePendingTransactions();
        assertEquals(0, ((GridView) placeholder.getView().findViewById(R.id.gridview)).getCount());
        // Position 3 is the film tile: the asserts below show it carries cid 1000578 and the name
        // 电影.
        tiles.performItemClick(tiles.getChildAt(3), 3, 3);
        Intent open = started();
        assertEquals(AssertListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1000578", open.getStringExtra("CID"));
        assertEquals("电影", ((CategoryDO) open.getSerializableExtra("DATA")).name);

        AssertListActivity screen = Robolectric.buildActivity(AssertListActivity.class, open).setup().get();
        // Page 0 is the newest list and page 1 the hottest, as the assertions on their first items
        // show.
        final GridView newest = page(screen, 0), hottest = page(screen, 1);
        // Both pages must reach 9 items; count reads 0 until a grid has an adapter, so the
        // predicate is safe to poll early.
        assertTrue(waitUntil(() -> count(newest) == 9 && count(hottest) == 9));
        assertEquals("电影", ((TextView) screen.findViewById(R.id.top_name)).getText().toString());
        assertEquals("城市微光", name(newest, 0));
        assertEquals("星际旅人", name(hottest, 0));
        AppStartTest.save(screen, "assert-list-film");

        // The filter's type row: 科幻 narrows both pages, 全部 lifts it again.
        screen.findViewById(R.id.series_filter).performClick();
        // The filter opens a PopupWindow, and the shadow application keeps the most recently shown
        // one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        option(popup, "科幻").performClick();
        assertTrue(waitUntil(() -> count(newest) == 2 && count(hottest) == 2));
        assertEquals("深海", name(newest, 1));
        option(popup, "全部").performClick();
        // Only the newest page is awaited after 全部; the hottest page is not checked again.
        assertTrue(waitUntil(() -> count(newest) == 9));

        // Position 1 of the newest page is 山海行, which becomes the player's DETAIL.
        newest.performItemClick(newest.getChildAt(1), 1, 1);
        Intent play = started();
        assertEquals(WasuDetailPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("山海行", ((Content) play.getSerializableExtra("DETAIL")).getName());
        assertEquals("1000578", ((CategoryDO) play.getSerializableExtra("DATA")).cid);
    }

    @Test
    public void categoryPicksThePagerAndTheFilter() throws Exception {
        // Without a CID the screen falls back to 直播 and its folder pages.
        AssertListActivity live = Robolectric.buildActivity(AssertListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssertListActivity.class).putExtra("name", "直播")).setup().get();
        assertEquals("直播", ((TextView) live.findViewById(R.id.top_name)).getText().toString());
        assertTrue(live.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LivePagersFragment);

        // 微电影 has no filter; 电视剧 has one, and its tab 最热 turns the pager.
        AssertListActivity shortFilm = open("1000582");
        assertTrue(shortFilm.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AssertPagersFragment);
        assertEquals(View.GONE, shortFilm.findViewById(R.id.series_filter).getVisibility());
        AssertListActivity series = open("1000580");
        assertEquals(View.VISIBLE, series.findViewById(R.id.series_filter).getVisibility());
        // The tab click moves the pager to index 1 at once, so getCurrentItem is read without
        // waiting.
        series.findViewById(R.id.tv_tab2).performClick();
        assertEquals(1, ((ViewPager) series.findViewById(R.id.pager)).getCurrentItem());
        final GridView hottest = page(series, 1);
        assertTrue(waitUntil(() -> count(hottest) == 4));
        assertEquals("长河", name(hottest, 0));
    }

    /**
     * Builds the screen with just a CID extra and no DATA or name, so the screen must work out its
     * category from the cid alone.
     */
    static AssertListActivity open(String cid) {
        return Robolectric.buildActivity(AssertListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AssertListActivity.class).putExtra("CID", cid)).setup().get();
    }

    static GridView page(AssertListActivity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // This relies on the pager adapter's getItem returning the fragment already in the pager.
        // A newly made fragment would have no view, and findViewById on the next line would throw.
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        // The pull-to-refresh widget wraps the real GridView, which getRefreshableView returns.
        return ((PullToRefreshGridView) page.findViewById(R.id.grid_series)).getRefreshableView();
    }

    static int count(GridView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /**
     * Casts the adapter item to Content; any other item type throws ClassCastException.
     */
    static String name(GridView grid, int position) {
        return ((Content) grid.getAdapter().getItem(position)).getName();
    }

    /**
     * Searches only the first filter row (h_filter1), treating every child as a TextView and
     * returning the first exact text match. If none matches, it throws an AssertionError with the
     * missing label as its message.
     */
    static View option(View popup, String text) {
        LinearLayout row = (LinearLayout) popup.findViewById(R.id.h_filter1);
        for (int i = 0; i < row.getChildCount(); i++)
            if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) return row.getChildAt(i);
        throw new AssertionError(text);
    }
}
