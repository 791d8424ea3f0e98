package com.nornezo.hdvideo.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that goes round: with n > 1 pages it shows n + 2, a copy of the last page before
 * the first and a copy of the first after the last, and on reaching a copy it jumps to the page
 * copied. getCurrentItem and setCurrentItem work on these inner positions (so "current + 1" always
 * moves on); the listener set with setOnPageChangeListener gets the real positions 0..n-1.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter mAdapter;

    private OnPageChangeListener mListener;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onPageSelected(toReal(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && loops()) {
                    int count = mAdapter.getCount();
                    if (getCurrentItem() == 0) {
                        setCurrentItem(count, false);
                    } else if (getCurrentItem() == count + 1) {
                        setCurrentItem(1, false);
                    }
                }
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(new LoopAdapter());
        if (loops()) {
            setCurrentItem(1, false);
        }
    }

    private boolean loops() {
        return mAdapter != null && mAdapter.getCount() > 1;
    }

    /** inner position to the real page: 0 is the last page, n + 1 the first */
    private int toReal(int position) {
        if (!loops()) {
            return position;
        }
        int count = mAdapter.getCount();
        return (position - 1 + count) % count;
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return loops() ? mAdapter.getCount() + 2 : mAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }
    }
}
