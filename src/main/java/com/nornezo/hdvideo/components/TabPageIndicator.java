/*
 * Keeps a scrolling row of text tabs in step with a ViewPager: setViewPager registers as the
 * pager's page listener and builds one tab per page from the adapter's titles. A tap and a swipe
 * both end in setCurrentItem, which moves the pager, recolours the tabs and scrolls the chosen one
 * to the middle; page events are passed on to the listener set here.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;

/**
 * 首页栏目条: a scrolling row of tabs, one per page titled with the adapter's page title. A tap
 * selects the page; the selected tab is highlighted and scrolled to the middle.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout mTabLayout;

    private ViewPager mViewPager;

    private ViewPager.OnPageChangeListener mListener;

    /**
     * Kept so that rebuilding the tabs restores the selection.
     */
    private int mSelectedIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        // Width wrap_content lets the row grow wider than the view, which is what makes it scroll.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            // Stops the old pager from still driving this row.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        // The pager must already have its adapter, or this fails.
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        // 12 dp in pixels: at density 2 each tab gets 24 px on both sides.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(mTabClickListener);
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Clamps the old selection to the new last tab; with no pages this is -1, which highlights
        // no tab.
        setCurrentItem(Math.min(mSelectedIndex, count - 1));
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedIndex = item;
        // When the page changes, the pager calls onPageSelected, which comes back here; the second
        // call finds the page already current, so it ends there.
        mViewPager.setCurrentItem(item);
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            tab.setSelected(i == item);
            tab.setTextColor(getResources().getColor(i == item ? R.color.tab_text_off : R.color.text_series));
        }
        if (item >= 0 && item < count) {
            final View tab = mTabLayout.getChildAt(item);
            // Posted so the tab is laid out and its left and width are known before scrolling.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: left 300 and width 100 in a 500-wide view scroll to 300 -
                    // 200 = 100; near the start a negative target stops at 0.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
