/*
 * Shows a paged image banner of Content items with indicator dots and a name label, and can
 * advance pages on a timer. setData builds a new adapter and the dots. Each page selection calls
 * onContentChange to highlight the matching dot and show that item's name. startTurning posts
 * mSwitchTask, which moves to the next item and reposts itself until stopTurning clears
 * mIsTurning. Once auto turning is enabled, touches pause and resume it, and tapping a page opens
 * ActivityDetail for that page's Content.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.RecyclingPagerAdapter;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告
 *
 */
public class LoopBanner extends RelativeLayout implements View.OnClickListener {
    private final String TAG = "LoopBanner";

    private Context mContext;
    private LoopViewPager mLoopViewPage;
    private LoopViewPageAdapter mAdapter;
    private TextView mNameTV;
    private LinearLayout mDotWrapperLinLay;

    protected List<Content> mData;

    /**
     * One dot per item, in the same order as mData, so the selected page index is also the dot
     * index.
     */
    private ArrayList<ImageView> mDotImageViews;

    /**
     * The same instance is posted and removed, so removeCallbacks in stopTurning can find the
     * pending run.
     */
    private Runnable mSwitchTask;

    /** 默认广告图片显示时间 */
    public static final long DEFAULT_TURING_TIME = 3 * 1000;
    /** 设置图片轮播间隔时间 */
    private long mAutoTurningTime = DEFAULT_TURING_TIME;
    /** 是否不间断轮播图片 */
    private boolean mIsTurning = false;
    /** 是否自动播放图片 */
    private boolean mCanAutoTurning = false;

    public LoopBanner(Context context) {
        super(context);
        initLayout(context);
    }

    public LoopBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LoopBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * Shared by all three constructors: inflates the banner layout into this view, then looks up
     * the pager, name label and dot container that later methods use without null checks.
     */
    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_loop_banner, this, true);
        mDotImageViews = new ArrayList<>();
        mLoopViewPage = (LoopViewPager) findViewById(R.id.loop_banner_loop_viewPage);
        // 设置ViewPager的切换速度
        try {
            // Replaces the pager's private mScroller through reflection with a FixedSpeedScroller
            // using a linear interpolator and a duration of 300; if the lookup or assignment
            // fails, the stack trace is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mLoopViewPage.getContext(), new LinearInterpolator());
            scroller.setDuration(300);// 设置滑动时间
            field.set(mLoopViewPage, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mLoopViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots and name in step with the page, whether the change came from a
                // swipe or from mSwitchTask.
                onContentChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mNameTV = (TextView) findViewById(R.id.loop_banner_name_tv);
        mDotWrapperLinLay = (LinearLayout) findViewById(R.id.loop_banner_dot_wrapper_linLay);

        mSwitchTask = new Runnable() {
            @Override
            public void run() {
                // A run that fires after stopTurning neither moves the page nor reposts itself,
                // which ends the chain.
                if (mLoopViewPage != null && mIsTurning) {
                    int index = mLoopViewPage.getCurrentItem() + 1;
                    mLoopViewPage.setCurrentItem(index);
                    postDelayed(mSwitchTask, mAutoTurningTime);
                }
            }
        };
    }

    public void setData(List<Content> contents) {
        // A null or empty list is ignored and leaves any previous data, adapter and dots in place.
        if (contents == null || contents.isEmpty()) {
            Log.w(TAG, "setData() contents is null");
            return;
        }
        mData = contents;
        mAdapter = new LoopViewPageAdapter();
        mLoopViewPage.setAdapter(mAdapter);
        setIndicator(contents.size());
    }

    private void setIndicator(int size) {
        if (size <= 0) {
            Log.w(TAG, "setIndicator() size is <= 0");
            return;
        }
        mDotImageViews.clear();
        mDotWrapperLinLay.removeAllViews();
        // One params object is shared by every dot: 6 dp square with a 5 dp left margin, converted
        // to pixels by Tools.dip2px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Tools.dip2px(getContext(), 6f), Tools.dip2px(getContext(), 6f));
        params.leftMargin = Tools.dip2px(getContext(), 5f);

        for (int i = 0; i < size; i++) {
            ImageView dotImageView = new ImageView(mContext);
            dotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            dotImageView.setLayoutParams(params);
            mDotImageViews.add(dotImageView);
            mDotWrapperLinLay.addView(dotImageView);
        }
        // Marks the first dot and shows the first name to match the starting page of the new
        // adapter.
        onContentChange(0);
    }

    /**
     * An index outside the dot list leaves every dot normal, and the name is only updated when the
     * index falls within mData.
     */
    private void onContentChange(int currentIndex) {
        int size = mDotImageViews.size();
        for (int i = 0; i < size; i++) {
            if (currentIndex == i) {
                mDotImageViews.get(currentIndex).setImageResource(R.drawable.main_banner_dot_selected);
            } else {
                mDotImageViews.get(i).setImageResource(R.drawable.main_banner_dot_normal);
            }
        }

        if (mData != null && currentIndex >= 0 && currentIndex < mData.size()) {
            mNameTV.setText(mData.get(currentIndex).getName());
        }
    }

    /**
     * 开始图片轮播
     */
    public void startTurning(long autoTurningTime) {
        // Does nothing until setData has stored a list.
        if (mData != null) {
            // Removing the pending task first keeps a second call from leaving two chains that
            // switch pages at double rate.
            if (mIsTurning) {
                stopTurning();
            }
            setCanAutoTurning(true);
            mAutoTurningTime = autoTurningTime;
            mIsTurning = true;
            // The first switch comes after one full interval; for example, startTurning(3000)
            // first moves the page three seconds later.
            postDelayed(mSwitchTask, autoTurningTime);
        }
    }

    /**
     * 停止图片轮播
     */
    public void stopTurning() {
        mIsTurning = false;
        removeCallbacks(mSwitchTask);
    }

    /**
     * 是否正在轮播
     */
    public boolean isTurning() {
        return mIsTurning;
    }

    /**
     * 是否自动轮播广告
     */
    public void setCanAutoTurning(boolean canAutoTurning) {
        mCanAutoTurning = canAutoTurning;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lifting, cancelling or touching outside restarts turning with the last interval, while
        // ACTION_DOWN stops it, so the banner holds still under the finger; the event is always
        // passed on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (mCanAutoTurning) {
                startTurning(mAutoTurningTime);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mCanAutoTurning) {
                stopTurning();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        Content content = (Content) v.getTag();
        if (content != null) {
            ActivityDetail.launch(content, null, 1, Tools.getFolderCode(content));
        }
    }

    public class LoopViewPageAdapter extends RecyclingPagerAdapter {
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Only when no recycled view is given is a SimpleDraweeView built with FIT_XY scaling,
            // a placeholder and the banner as click listener; recycled views keep these settings
            // and are only rebound below.
            if (convertView == null) {
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mContext);
                simpleDraweeView.setScaleType(ImageView.ScaleType.FIT_XY);
                GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                hierarchy.setPlaceholderImage(R.drawable.default_logo);
                simpleDraweeView.setHierarchy(hierarchy);
                simpleDraweeView.setOnClickListener(LoopBanner.this);
                convertView = simpleDraweeView;
            }

            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) convertView;
            simpleDraweeView.setImageURI(Uri.parse(""));

            Content content = mData.get(position);
            // Set on every bind, so a recycled view opens the content of the page it now shows.
            simpleDraweeView.setTag(content);
            ImageFile imageFile = Tools.getImageUrl(content.getImage_files(), "5");
            if (imageFile != null) {
                simpleDraweeView.setImageURI(Uri.parse(imageFile.getUrl()));
            }
            return convertView;
        }
    }
}
