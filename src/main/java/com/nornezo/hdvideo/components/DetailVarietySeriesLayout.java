/*
 * Slide-in panel that lists a show's series items in a ListView and lets the user pick one to
 * play. setData fills the list from a ContentDetail. show(index) highlights the given 1-based item
 * and animates the panel in. hide, which also runs when the image view is tapped, animates the
 * panel out and sets it GONE. mItemSelectedIndex is shared by click handling, show and the
 * adapter's getView, so the highlight stays the same whether a row is already on screen or bound
 * later. A click on a different row moves the highlight and, if a listener is set, calls
 * playSeries.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.fragment.DetailFragment;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.List;

/**
 * description :综艺的主体布局
 */
public class DetailVarietySeriesLayout extends RelativeLayout {

    /**
     * Zero-based adapter position of the highlighted row. getView compares each bound position
     * with it, and resetVarietyItemState repaints the visible rows from it.
     */
    private int mItemSelectedIndex = 0;
    private DetailFragment.OnFragmentInteractionListener mListener;
    private ListView mListView;
    private LVAdapter mAdapter;
    private ImageView mImgV;

    public DetailVarietySeriesLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public DetailVarietySeriesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DetailVarietySeriesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_detail_variety_series, this, true);
        mImgV = (ImageView) findViewById(R.id.detail_variety_series_imgV);
        mImgV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mAdapter = new LVAdapter();
        mListView = (ListView) findViewById(R.id.detail_variety_series_lv);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击已选中的项时不再重复播放
                if (mItemSelectedIndex != position) {
                    mItemSelectedIndex = position;
                    resetVarietyItemState(mItemSelectedIndex);
                    if (null != mListener) {
                        // The item's index string is parsed as an int for playSeries, so a
                        // non-numeric index throws NumberFormatException here. The row position
                        // itself is not what gets passed.
                        mListener.playSeries(Integer.parseInt(mAdapter.getItem(position).getIndex()));
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    public void setData(ContentDetail contentDetail) {
        if (null != contentDetail) {
            List<SeriesItem> seriesItems = contentDetail.getSeriesItems();
            // A null detail, or a null or empty list, leaves the previous items in place instead
            // of clearing the list.
            if (null != seriesItems && !seriesItems.isEmpty()) {
                mAdapter.setData(seriesItems);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnFragmentInteractionListener(DetailFragment.OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * index is 1-based: show(3) scrolls to and highlights position 2. An index of 0 or below does
     * nothing, so the panel is neither highlighted nor animated in.
     */
    public void show(int index) {
        if (index > 0) {
            mListView.setSelection(index - 1);
            mItemSelectedIndex = index - 1;
            resetVarietyItemState(mItemSelectedIndex);

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_varirty_series_layout_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel only becomes VISIBLE once the enter animation has ended.
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);
        }
    }

    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_varirty_series_layout_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set after the exit animation, so the panel stays drawn while it slides
                // out.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * Only on-screen rows exist as children, so the adapter position becomes a child index by
     * subtracting the first visible position. With rows from 4 onward visible, position 6 is child
     * 2. An off-screen position repaints nothing here; getView applies the highlight when that row
     * is bound.
     */
    private void resetVarietyItemState(int position){
        if(mListView != null){
            int start = mListView.getFirstVisiblePosition();
            int selectedPos = position - start;
            int itemCount = mListView.getChildCount();

            if (selectedPos >= 0 && selectedPos < itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    SeriesItemLayout item = (SeriesItemLayout) mListView.getChildAt(i);
                    setVarietyItemState(item, i == selectedPos);
                }
            }
        }
    }

    private void setVarietyItemState(SeriesItemLayout item, boolean isSelected) {
        if (null != item) {
            if (isSelected) {
                item.setBackgroundResource(R.drawable.detail_series_bg_selected);
            } else {
                item.setBackgroundResource(R.color.series_item);
            }
        }
    }

    /**
     * Adapter over the series items. It keeps the list reference given to setData, and getItem
     * expects setData to have run with a non-null list.
     */
    class LVAdapter extends BaseAdapter {

        private List<SeriesItem> mItems;

        public void setData(List<SeriesItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return (null == mItems) ? 0: mItems.size();
        }

        @Override
        public SeriesItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built in code rather than inflated. AbsListView layout params with a fixed
            // height from a dimension resource are therefore attached here.
            if (null == convertView) {
                SeriesItemLayout item = new SeriesItemLayout(getContext());
                // 补上ListView item的布局参数
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelOffset(R.dimen.common_measure_60dp));
                item.setLayoutParams(params);
                item.setTextViewTXColor(R.color.variety_series_text_color);
                convertView = item;
            }

            SeriesItemLayout item = (SeriesItemLayout) convertView;

            // Background and text are reset on every bind, because convertView may be a recycled
            // row still showing another item's highlight.
            setVarietyItemState(item, position == mItemSelectedIndex);
            item.setTextViewContent(mItems.get(position).getItem_name());

            // Only the first row shows the top-left corner. Setting false on the others stops
            // recycled rows from keeping it.
            if (position == 0) {
                item.showTopLeftCorner(true);
            } else {
                item.showTopLeftCorner(false);
            }

            return convertView;
        }

    }
}
