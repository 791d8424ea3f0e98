/*
 * Builds an auto-scrolling image carousel from a MainData content list: one picture per item in a
 * ViewPager, a row of dots marking the current page, and a title line. initView must run before
 * initData, since initData adds dots to the group layout, sets the pager's page and writes the
 * title. A runnable turns one page every TIME milliseconds and wraps to the first page. A page
 * listener keeps the dots and title in step and wraps on an over-drag at either end. Clicks pass
 * the item and its category to a listener.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.MainData;

import java.lang.reflect.Field;

public class BannerView extends LinearLayout implements View.OnClickListener {
    /**
     * Sets the delay in milliseconds between automatic page turns, used for the first post and for
     * each repost.
     */
    static final int TIME = 5000;
    Context mContext;
    LinearLayout mGroupLayout;
    ViewPager mViewPager;
    SimpleDraweeView[] mImageViews;
    // 负责存取小圆点
    ImageView[] mTipImageViews;
    // 标题
    TextView mAssert_title;
    MainData mData;
    OnAssertItemClickListener mListener;
    Handler mHandler;
    Runnable mViewpagerRunnable;

    public BannerView(Context context, MainData data) {
        super(context);
        this.mData = data;
        initView(context);
        initData(mData);
        initListener();
        initRunnable();
    }

    /**
     * The content list must hold at least one item, because setTitleAndDesc(0) reads index 0. The
     * views are made once here and reused by the adapter for the pager's whole life.
     */
    private void initData(MainData data) {
        mImageViews = new SimpleDraweeView[data.getContentList().size()];
        mTipImageViews = new ImageView[data.getContentList().size()];
        for (int i = 0; i < data.getContentList().size(); i++) {
            Content item = data.getContentList().get(i);
            SimpleDraweeView imageView = new SimpleDraweeView(mContext);
            mImageViews[i] = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.default_logo);
            imageView.setHierarchy(hierarchy);
            imageView.setImageURI(Uri.parse(item.getThumbnail()));
            imageView.setOnClickListener(this);
            // onClick uses the index stored in the tag to find the clicked item.
            imageView.setTag(i);

            // ImageView tip
            ImageView tipImg = new ImageView(mContext);
            // Each dot is a 6 by 6 dp square with a 5 dp gap on its left, and the first starts
            // selected to match page 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context, 6),
                    Tools.dip2px(MyApplication.context, 6));
            layoutParams.leftMargin = Tools.dip2px(MyApplication.context, 5);
            tipImg.setLayoutParams(layoutParams);
            mTipImageViews[i] = tipImg;
            if (i == 0) {
                mTipImageViews[i].setBackgroundResource(R.drawable.dot_selected1);
            } else {
                mTipImageViews[i].setBackgroundResource(R.drawable.dot_none1);
            }
            mGroupLayout.addView(mTipImageViews[i]);
        }
        mViewPager.setCurrentItem(0);
        // The runnable reschedules itself through this handler only while the handler is non-null.
        mHandler = new Handler();
        setTitleAndDesc(0);
    }

    private void initView(Context context) {
        mContext = context;
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_pager, this, true);
        mGroupLayout = (LinearLayout) convertView.findViewById(R.id.viewGroup);
        mViewPager = (ViewPager) convertView.findViewById(R.id.viewPager);

        // 按屏幕宽度设置高度
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1080 pixel width gives 1080 * 20
        // / 36 = 600 pixels.
        lp.height = Constants.screen_width * 20 / 36;
        mViewPager.setLayoutParams(lp);

        mViewPager.setAdapter(new BannerAdapter());
        // 更改ViewPager的滑动频率用的
        try {
            // Swaps the pager's private scroller for one set up with a linear interpolator and a
            // duration of 300. If the field cannot be found or set, the error is printed and the
            // pager keeps its own scroller.
            Field mFiled = ViewPager.class.getDeclaredField("mScroller");
            mFiled.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(), new LinearInterpolator());
            mScroller.setDuration(300);
            mFiled.set(mViewPager, mScroller);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        mAssert_title = (TextView) convertView.findViewById(R.id.assert_title);
    }

    public void setOnAssertItemClickListener(OnAssertItemClickListener l) {
        this.mListener = l;
    }

    @Override
    public void onClick(View v) {
        if(mListener !=null){
            int position = Integer.parseInt(v.getTag().toString());
            Content item = mData.getContentList().get(position);
            // The category comes from the item's type alone, and the other two arguments are null.
            CategoryDO categoryDO = Constants.getCategory(item.getType(), null, null);
            if (mListener != null) {
                if (mData != null && mData.getContentList().size() > position) {
                    // For one type only, a fixed folder code is written onto the shared item
                    // before it reaches the listener, so the change stays on the item in mData.
                    if (item.getType().equals("新闻/资讯")) {
                        item.setFolder_code("1000543");
                    }
                }
                mListener.onClick(categoryDO, item);
            }
        }

    }

    private void initListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Becomes true once the pager has settled since the last drag, which means a real page
            // change is under way.
            private boolean isScrolled = false;

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // An idle state with no settling since the drag means the user pushed past
                        // an edge. With 3 pages, dragging on from page 2 jumps to page 0, and
                        // dragging back from page 0 jumps to page 2.
                        if ((mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) && !isScrolled) {
                            mViewPager.setCurrentItem(0);
                        } else if (mViewPager.getCurrentItem() == 0 && !isScrolled) {
                            mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() - 1);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isScrolled = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                position %= mImageViews.length;
                setTipImage(position);
                setTitleAndDesc(position);
            }
        });
    }

    private void initRunnable() {
        // 发送延时
        mViewpagerRunnable = new Runnable() {
            @Override
            public void run() { // 接着下一页
                int position = mViewPager.getCurrentItem();
                int count = mViewPager.getAdapter().getCount();
                // Wraps from the last page back to the first: with 4 pages, page 3 goes to page 0.
                if (position + 1 >= count) {
                    mViewPager.setCurrentItem(0);
                } else {
                    mViewPager.setCurrentItem(position + 1);
                }

                if (mHandler != null) {
                    // 间隔延时
                    mHandler.postDelayed(mViewpagerRunnable, TIME);
                }

            }
        };
        // The first turn is posted on the pager itself, and later turns go through mHandler.
        mViewPager.postDelayed(mViewpagerRunnable, TIME);

    }

    public class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count matches the view arrays, so each position maps to its own prebuilt
            // picture.
            return mData.getContentList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the view itself, so identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
        }

        /**
         * Adds the prebuilt picture instead of creating one, so destroyItem must remove that same
         * view before it can be added again.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            return mImageViews[position % mImageViews.length];
        }
    }


    // 设置小圆点
    private void setTipImage(int selectItems) {
        // The dot at the given index gets the selected background, and every other dot gets the
        // plain one.
        for (int i = 0; i < mTipImageViews.length; i++) {
            if (i == selectItems) {
                if (mTipImageViews[i] != null) {
                    mTipImageViews[i].setBackgroundResource(R.drawable.dot_selected1);
                }

            } else {
                if (mTipImageViews[i] != null) {
                    mTipImageViews[i].setBackgroundResource(R.drawable.dot_none1);
                }
            }
        }
    }

    // 设置标题
    private void setTitleAndDesc(int position) {
        // Sets only the title, from the item's name, and the position must be below the list size.
        Content item = mData.getContentList().get(position);
        mAssert_title.setText(item.getName());
    }

    public void removeHandler() {
        // Removes pending turns posted through the handler and then nulls it, so a turn already
        // running does not repost. A second call does nothing.
        if (mHandler != null) {
            mHandler.removeCallbacks(mViewpagerRunnable);
            mHandler = null;
        }
    }
}
