package com.nornezo.hdvideo;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nornezo.hdvideo.components.RecommendVerticalView;
import com.nornezo.hdvideo.fragment.RecommnendFragment;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.nornezo.hdvideo.ScreenHost.started;
import static com.nornezo.hdvideo.ScreenHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home (RecommnendFragment): the banner and one row per section, fetched one after another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void bannerAndRowsOpenTheirScreens() throws Exception {
        // Opened offline, the failed request lets the screen load when it is shown again.
        RecommnendFragment home = new RecommnendFragment();
        ActivityController<ScreenHost> screen = Robolectric.buildActivity(ScreenHost.class).setup();
        ScreenHost host = screen.get();
        StubServerRule.offline(() -> {
            host.getSupportFragmentManager().beginTransaction().add(R.id.content, home).commit();
            host.getSupportFragmentManager().executePendingTransactions();
            CategoryScreensTest.settle();
        });
        screen.pause().resume();
        final ListView list = ((PullToRefreshListView) host.findViewById(R.id.listview_recomm)).getRefreshableView();
        assertTrue(waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter));
        // Rows: 国内, 国际, 电视剧, 综艺, 电影, 动漫, 微电影; the banner leads as a header.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(7, rows.getCount());
        ViewPager banner = (ViewPager) host.findViewById(R.id.viewPager);
        assertEquals("山海行", ((TextView) host.findViewById(R.id.assert_title)).getText().toString());
        assertEquals(0, banner.getCurrentItem());
        AppStartTest.save(host, "recommend");

        // A section's 更多 opens its category's asset list.
        View series = rows.getView(2, null, list);
        assertTrue(series instanceof RecommendVerticalView);
        assertEquals("电视剧", ((TextView) series.findViewById(R.id.txt_title)).getText().toString());
        series.findViewById(R.id.layout_more).performClick();
        Intent more = started();
        assertEquals(AssertListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1000580", more.getStringExtra("CID"));

        // The banner's text news opens the news detail with the banner folder.
        banner.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        banner.findViewWithTag(2).performClick();
        Intent news = started();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("1000610", news.getStringExtra("FOLDER_CODE"));
        assertEquals("北大荒秋收过半", ((Content) news.getSerializableExtra("DETAIL")).getName());

        // A text news item in a category's row opens the news detail alone.
        Content text = new Content();
        text.setType("图文");
        home.onClick(Constants.getCategory(null, null, "dy"), text);
        assertEquals(NewsDetailActivity.class.getName(), started().getComponent().getClassName());
        assertNull(started());

        // The view made again shows the rows at once.
        ScreenHost.remakeView(home);
        ListView again = ((PullToRefreshListView) host.findViewById(R.id.listview_recomm)).getRefreshableView();
        assertTrue(again.getAdapter() instanceof HeaderViewListAdapter);
        assertEquals(7, ((HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter().getCount());
    }
}
