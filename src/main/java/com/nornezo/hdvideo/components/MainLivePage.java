/*
 * Pages through channels two at a time in a ViewPager framed by left and right arrows that wrap
 * around. initData installs a LivePageAdapter, whose constructor splits the list into pairs and
 * sets mTotalPage. Each page is built as a MainLiveBar given its pair. The arrow listeners read
 * the pager's current page, step it and use mTotalPage to wrap, so they depend on initData having
 * run with a non-empty list.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Content;

import java.util.ArrayList;
import java.util.List;

public class MainLivePage extends LinearLayout {

    private final String TAG = "MainLivePage";

    private ViewPager mViewPage;

    /**
     * Page index last chosen by an arrow; swipes do not update it, and initData reopens the pager
     * at it.
     */
    private int mCurrentItem;

    /**
     * Number of pages, set by the LivePageAdapter constructor; the arrows use it to wrap around.
     */
    private int mTotalPage;

    public MainLivePage(Context context) {
        super(context);
        mCurrentItem = 0;
        mTotalPage = 0;
        initLayout();
    }

    public MainLivePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentItem = 0;
        mTotalPage = 0;
        initLayout();
    }

    public MainLivePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurrentItem = 0;
        mTotalPage = 0;
        initLayout();
    }

    private void initLayout() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);
        this.setBackgroundColor(getResources().getColor(R.color.main_live_page_bg));
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_live_page, this, true);
        ImageView leftArrowImgV = (ImageView) findViewById(R.id.live_page_left_arrow_imgv);
        leftArrowImgV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back from page 0 gives -1, which wraps to the last page; with 3 pages,
                // page 0 goes to page 2.
                mCurrentItem = mViewPage.getCurrentItem() - 1;
                if (mCurrentItem == -1) {
                    mCurrentItem = mTotalPage - 1;
                } else {
                    mCurrentItem = Math.max(0, mCurrentItem);
                }
                mViewPage.setCurrentItem(mCurrentItem);
            }
        });
        ImageView rightArrowImgV = (ImageView) findViewById(R.id.live_page_right_arrow_imgv);
        rightArrowImgV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping forward from the last page reaches mTotalPage, which wraps to 0; with 3
                // pages, page 2 goes to page 0.
                mCurrentItem = mViewPage.getCurrentItem() + 1;
                if (mCurrentItem == mTotalPage) {
                    mCurrentItem = 0;
                } else {
                    mCurrentItem = Math.min(mCurrentItem, mTotalPage - 1);
                }
                mViewPage.setCurrentItem(mCurrentItem);
            }
        });
        mViewPage = (ViewPager) findViewById(R.id.live_page_viewPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void initData(List<Content> contents) {
        if (contents == null || contents.isEmpty()) {
            Log.w(TAG, "MainLivePage() contents is null or empty");
            return;
        }

        // Each call builds a new adapter, which recomputes mTotalPage before the pager moves to
        // mCurrentItem.
        mViewPage.setAdapter(new LivePageAdapter(contents));
        mViewPage.setCurrentItem(mCurrentItem);
    }

    public class LivePageAdapter extends PagerAdapter {
        private List<List<Content>> mData;

        public LivePageAdapter(List<Content> contents) {
            if (contents == null || contents.isEmpty()) {
                Log.w(TAG, "MainLivePage LivePageAdapter() contents is null");
                return;
            }

            mData = new ArrayList<>();
            int originalSize = contents.size();
            // Contents are paired two per page, rounding up: 5 contents give 5 / 2 = 2, plus 1 for
            // the remainder, so 3 pages.
            mTotalPage = originalSize / 2;
            if (originalSize % 2 != 0) {
                mTotalPage = mTotalPage + 1;
            }

            // Every page but the last takes two items and the last takes what remains, so 5 items
            // give [0,2), [2,4) and [4,5). subList returns views backed by contents, not copies.
            for (int i = 0; i < mTotalPage; i++) {
                if (i == mTotalPage - 1) {
                    mData.add(contents.subList(i * 2, originalSize));
                } else {
                    mData.add(contents.subList(i * 2, (i * 2 + 2)));
                }
            }
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so an identity check
            // matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiated page is a new MainLiveBar, so each one starts its own schedule
            // requests for its channels.
            MainLiveBar liveBar = new MainLiveBar(getContext());
            liveBar.initData(mData.get(position));
            container.addView(liveBar);
            return liveBar;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
