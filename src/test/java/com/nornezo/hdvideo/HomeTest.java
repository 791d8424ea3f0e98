package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nornezo.hdvideo.components.MainItem;
import com.nornezo.hdvideo.components.TabPageIndicator;
import com.nornezo.sdk.models.item.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed home: the home page's rows, the live tab and a themed column, each from the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
    }

    @Test
    public void homeTabsShowTheCatalogueAndOpenTheDetail() throws Exception {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(3000);
        // The home page: a poster of a section opens the detail of its content.
        MainItem item = find(main.getWindow().getDecorView(), MainItem.class);
        assertNotNull(item);
        item.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertNotNull((Content) detail.getSerializableExtra(ActivityDetail.KEY_CONTENT));

        // The tab bar switches the pager: the live tab lists channels, the 4K column its posters.
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_activity_viewPager);
        TabPageIndicator indicator = (TabPageIndicator) main.findViewById(R.id.main_indicator);
        indicator.setCurrentItem(1);
        waitFor(2000);
        assertEquals(1, pager.getCurrentItem());
        ListView live = ((PullToRefreshListView) main.findViewById(R.id.main_live_fragment_ptrlv)).getRefreshableView();
        assertTrue(live.getAdapter().getCount() > 2);

        indicator.setCurrentItem(2);
        waitFor(2000);
        ListView column = ((PullToRefreshListView) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":2").getView().findViewById(R.id.fragment_ptrlv)).getRefreshableView();
        assertTrue(column.getAdapter().getCount() > 2);
    }

    static void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            AppStartTest.idle(Duration.ofMillis(100));
        }
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
