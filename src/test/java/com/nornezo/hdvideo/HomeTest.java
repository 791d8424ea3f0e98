/*
 * Builds the main activity under Robolectric against the stub server and drives its tabs. First it
 * waits for a home poster, clicks it and checks that the started intent targets the detail screen
 * with a content attached. Then it switches the tab indicator to pages 1 and 2 and waits for each
 * page's list to fill. The static helpers find and column are reused by other tests: find walks
 * the view tree depth-first, and column reaches the pager's third page through the tag the support
 * pager adapter gives it.
 */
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
import com.nornezo.hdvideo.components.MainLiveItem;
import com.nornezo.hdvideo.components.TabPageIndicator;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.sdk.models.item.Content;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed home: the home page's rows, the live tab and a themed column, each from the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // The stub server has to be up before the activity is built, because the test waits for
        // rows that the activity loads from it.
        StubServerRule.ensureStarted();
    }

    @Test
    public void homeTabsShowTheCatalogueAndOpenTheDetail() throws Exception {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The home page: a poster of a section opens the detail of its content.
        UserCenterTest.waitUntil(() -> find(main.getWindow().getDecorView(), MainItem.class) != null);
        // find returns the first shown MainItem in a depth-first walk, so the click lands on the
        // first poster in tree order rather than on a chosen section.
        find(main.getWindow().getDecorView(), MainItem.class).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        assertNotNull((Content) detail.getSerializableExtra(ActivityDetail.KEY_CONTENT));

        // The tab bar switches the pager: the live tab lists channels, the 4K column its posters.
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_activity_viewPager);
        TabPageIndicator indicator = (TabPageIndicator) main.findViewById(R.id.main_indicator);
        // The page is switched through the indicator, not the pager, and the assertion below
        // checks that the pager followed.
        indicator.setCurrentItem(1);
        UserCenterTest.waitUntil(() -> main.findViewById(R.id.main_live_fragment_ptrlv) != null);
        assertEquals(1, pager.getCurrentItem());
        ListView live = ((PullToRefreshListView) main.findViewById(R.id.main_live_fragment_ptrlv)).getRefreshableView();
        // The wait needs both more than two rows and a shown channel row whose schedule is set,
        // because the next assertion reads that schedule.
        UserCenterTest.waitUntil(() -> live.getAdapter() != null && live.getAdapter().getCount() > 2
                && find(live, MainLiveItem.class) != null && find(live, MainLiveItem.class).getSchedule() != null);
        // each channel's programme on air is one of today's, whatever the hour
        assertEquals(TimeTools.getDateLong(System.currentTimeMillis()), find(live, MainLiveItem.class).getSchedule().getBegin_date());

        indicator.setCurrentItem(2);
        // The third page's fragment and its view may not exist until the pager reaches it, so
        // column is looked up again on each poll instead of being held once.
        UserCenterTest.waitUntil(() -> column(main, pager) != null && column(main, pager).getAdapter() != null
                && column(main, pager).getAdapter().getCount() > 2);
    }

    static ListView column(Activity main, ViewPager pager) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // fragment, so position 2 here means the third page. A missing fragment or view gives
        // null, which the caller's poll treats as not ready.
        android.support.v4.app.Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2");
        return f == null || f.getView() == null ? null : ((PullToRefreshListView) f.getView().findViewById(R.id.fragment_ptrlv)).getRefreshableView();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // v is tested before its children, so an outer match wins over an inner one. isShown is
        // false when v or any ancestor is hidden, so hidden matches are passed over.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // null means the subtree holds no shown view of that type; the callers poll on it.
        return null;
    }
}
