package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older category screens over the JSON Phone/* API (and FilmActivity's XML first page), opened as PushView opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryScreensTest {
    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        WasuDetailPlayerTest.freshPlayer();
    }

    static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            AppStartTest.idle(Duration.ofMillis(50));
        }
    }

    static <T extends Activity> T open(Class<T> screen, Bundle bd) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bd);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        settle();
        return a;
    }

    static Bundle extras(String name, String cid, int dataIndex) {
        Bundle bd = new Bundle();
        bd.putSerializable("DATA", Constants.categoryMainList.get(dataIndex));
        bd.putString("name", name);
        if (cid != null) bd.putString("cid", cid);
        return bd;
    }

    /** The texts each cell of a list or grid shows, cell by cell. */
    static List<String> cells(AbsListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** What a finger does at the end of the list: the last cell comes into view and the scrolling stops. */
    static void scrollToEnd(AbsListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
        int n = list.getAdapter().getCount();
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void seriesListSortsFiltersPagesAndOpensThePlayer() throws Exception {
        // as LiveActivity's category popup pushes panel 3
        SeriesActivity a = open(SeriesActivity.class, extras("电视剧", null, 3));
        GridView grid = (GridView) a.findViewById(R.id.grid_series);
        AppStartTest.save(a, "category-series");
        List<String> shown = cells(grid);
        assertEquals(4, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("白鹭洲")); // 最新: the latest first

        a.findViewById(R.id.series_hotest).performClick();
        settle();
        assertTrue(cells(grid).get(0).contains("长河")); // 最热: the most viewed first

        // the type/area/year popup is fed by FilterBuild; a type narrows the list and shows as a chip
        a.findViewById(R.id.series_filter).performClick();
        assertTrue(a.filterPopupView.getPopupWindow().isShowing());
        View chip = find(a.filterPopupView.getPopupWindow().getContentView(), "古装");
        chip.performClick();
        settle();
        assertEquals(1, cells(grid).size());
        assertTrue(cells(grid).get(0).contains("长河"));
        assertEquals("最热 古装 ", texts(a.findViewById(R.id.ani_filter_ret_ly)));

        // scrolling to the end asks for page 2; an empty page ends the paging, the list stays
        scrollToEnd(grid);
        assertEquals(1, cells(grid).size());
        assertEquals(View.GONE, a.findViewById(R.id.page_load).getVisibility());

        // a tap opens the player (panel 25) with the list item as DETAIL; it plays that item
        click(grid, 0);
        plays(a, "2000001", "长河");

        // AnimationActivity takes the same builder for 动漫 (cid 19)
        AnimationActivity animation = open(AnimationActivity.class, extras("动漫", null, 7));
        assertTrue(cells((GridView) animation.findViewById(R.id.grid_series)).get(0).contains("小厨神"));
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The screen below (in the app ActivityMain): a category switch removes the current panel and pushes from it. */
    public static class Below extends RootActivity {
        public int getPanelID() { return 0; }
        protected boolean onPanelKeyDown(int keyCode, android.view.KeyEvent event) { return false; }
    }

    @Test
    public void categoryPopupOpensVarietyWhichListsAndSorts() throws Exception {
        Below below = Robolectric.buildActivity(Below.class).setup().get();
        SeriesActivity series = open(SeriesActivity.class, extras("电视剧", null, 3));
        series.findViewById(R.id.top_layout).performClick();
        GridView pop = (GridView) series.popupView.getPopupWindow().getContentView().findViewById(R.id.grid_pop);
        assertEquals(Constants.categoryMainList.size(), pop.getAdapter().getCount());
        click(pop, 5); // the listener's position 5: 综艺, panel 20
        assertTrue(series.isFinishing());
        Intent next = shadowOf(below).getNextStartedActivity();
        assertEquals(VarietyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("37", next.getStringExtra("cid"));

        VarietyActivity a = Robolectric.buildActivity(VarietyActivity.class, next).setup().get();
        settle();
        AppStartTest.save(a, "category-variety");
        GridView grid = (GridView) a.findViewById(R.id.grid_series);
        assertEquals("综艺", ((TextView) a.findViewById(R.id.top_name)).getText().toString());
        assertEquals(4, cells(grid).size());
        a.findViewById(R.id.series_hotest).performClick();
        scrollToEnd(grid); // the grid stops before the new order arrives
        assertTrue(cells(grid).get(0).contains("欢乐周末"));
        click(grid, 0);
        plays(a, "3000001", "欢乐周末");

        // AmuseActivity takes the same builder for the category its cid names (微电影 by default)
        AmuseActivity amuse = open(AmuseActivity.class, extras("微电影", null, 6));
        GridView shorts = (GridView) amuse.findViewById(R.id.grid_series);
        assertEquals(2, cells(shorts).size());
        click(shorts, 1);
        plays(amuse, "1000003", "一路向南");

        // SeriesActivity for 纪录片 (cid 86), as its popup pushes it
        assertEquals(4, cells((GridView) open(SeriesActivity.class, extras("纪录片", "86", 5)).findViewById(R.id.grid_series)).size());
    }

    @Test
    public void filmFirstPageFromTheCatalogueThenSortsFromTheListApi() throws Exception {
        FilmActivity a = open(FilmActivity.class, extras("电影", null, 3));
        AppStartTest.save(a, "category-film");
        GridView grid = (GridView) a.findViewById(R.id.grid_series);
        List<String> first = cells(grid);
        assertEquals(6, first.size()); // folder 12727, page size 6
        assertTrue(first.get(0).contains("山海行"));
        a.findViewById(R.id.series_latest).performClick();
        settle();
        List<String> latest = cells(grid);
        assertEquals(9, latest.size()); // every 电影 (cid 1), the latest first
        assertTrue(latest.get(0).contains("城市微光"));
        // FilmActivity never asks FilterBuild, so its filter only says it is still waiting
        a.findViewById(R.id.series_filter).performClick();
        assertEquals("正在获取筛选信息...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsListShowsRowsAndATapOpensThePlayer() throws Exception {
        InfoActivity a = open(InfoActivity.class, extras("微秀", "60", 0));
        AppStartTest.save(a, "category-info");
        AbsListView list = (AbsListView) a.findViewById(R.id.listview_info_main);
        assertEquals(2, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount()); // the loading footer aside
        assertTrue(cells(list).get(0).contains("新年灯会筹备中"));
        scrollToEnd(list); // page 2 is past the end: the rows stay, the loading footer goes
        assertEquals(2, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount()); // the loading footer aside
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).getVisibility());
        click((AdapterView<?>) list, 1);
        plays(a, "5000001", "城市轨道新线开通");
        // A sort keeps the one loading footer.
        a.findViewById(R.id.series_hotest).performClick();
        settle();
        assertEquals(1, ((ListView) list).getFooterViewsCount());
    }

    /** The player the list's tap started (panel 25, the list item as DETAIL) plays that item, its title shown. */
    static void plays(Activity list, String code, String title) throws Exception {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WasuDetailPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getSerializableExtra("DETAIL") instanceof ListAmuseDO);
        WasuDetailPlayerActivity player = Robolectric.buildActivity(WasuDetailPlayerActivity.class, next).setup().get();
        WasuDetailPlayerTest.plays("http://203.0.113.16/hls/" + code + "/index.m3u8");
        UserCenterTest.waitUntil(() -> title.equals(WasuDetailPlayerTest.text(player, R.id.tvTitleP)));
        player.finish();
    }

    @Test
    public void liveGroupsFilterChannelsAndAChannelPlays() throws Exception {
        LiveActivity a = open(LiveActivity.class, new Bundle());
        AppStartTest.save(a, "category-live");
        assertEquals("全部频道 央视 卫视 ", texts(a.filter));
        assertEquals(5, a.gridview.getAdapter().getCount());
        find(a.filter, "卫视").performClick();
        assertEquals(3, a.gridview.getAdapter().getCount());
        click(a.gridview, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("4000003", next.getStringExtra("id"));
        WasuDetailPlayerActivity player = Robolectric.buildActivity(WasuDetailPlayerActivity.class, next).setup().get();
        settle();
        assertEquals("http://203.0.113.16/live/ch03.m3u8", CommonFunc.getCPlayer().getPlayerURL());
    }
}
