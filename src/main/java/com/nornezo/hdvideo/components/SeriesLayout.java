/*
 * Shows a content's episodes as a grid of selectable cells and keeps one cell highlighted. setData
 * stores the detail and its SeriesItem list, sets the column count and refreshes GVAdapter, which
 * reads the same list and mItemSelectedIndex to build SeriesItemLayout cells styled as series or
 * variety. Taps and setCurrentPlaySeriesIndex both move the highlight by restyling the old and new
 * visible cells directly; taps also call the DetailFragment listener. isSeries and isVariety read
 * the stored detail, so setData must run first.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.fragment.DetailFragment;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.List;

public class SeriesLayout extends RelativeLayout {

    private GridView mSeriesGV;
    /**
     * Zero-based adapter position of the highlighted cell; it starts at 0, so the first episode
     * draws selected, and setData does not reset it.
     */
    private int mItemSelectedIndex = 0;
    private GVAdapter mAdapter;

    /**
     * 选集数据
     */
    private List<SeriesItem> mSeriesItems;
    private DetailFragment.OnFragmentInteractionListener mListener;
    private ContentDetail mContentDetail;

    public SeriesLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public SeriesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public SeriesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    /**
     * 初始化布局
     *
     * @param context
     */
    private void initLayout(Context context) {
        // Inflating with attachToRoot true makes the grid a child of this view, so findViewById
        // can reach it.
        LayoutInflater.from(context).inflate(R.layout.layout_series, this, true);
        mAdapter = new GVAdapter();
        mSeriesGV = (GridView) findViewById(R.id.series_gv);
        mSeriesGV.setAdapter(mAdapter);
        mSeriesGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already highlighted cell does nothing, so the listener is not asked
                // to replay it.
                if (mItemSelectedIndex != position) {
                    // The old cell is found by subtracting the first visible position, since the
                    // grid holds views only for visible cells; selection 10 with first visible 8
                    // gives child 2, and an off-screen selection yields null, which the state
                    // setters skip.
                    if (isSeries()) {
                        // 选中电视剧
                        setSeriesItemState((SeriesItemLayout) mSeriesGV.getChildAt(mItemSelectedIndex
                                - mSeriesGV.getFirstVisiblePosition()), false);
                        setSeriesItemState((SeriesItemLayout) view, true);
                    } else if (isVariety()) {
                        // 选中综艺
                        setVarietyItemState((SeriesItemLayout) mSeriesGV.getChildAt(mItemSelectedIndex
                                - mSeriesGV.getFirstVisiblePosition()), false);
                        setVarietyItemState((SeriesItemLayout) view, true);
                    }
                    if (mListener != null) {
                        // The listener gets the episode number parsed from the item's index
                        // string, not the grid position; an item at position 0 with index "1"
                        // calls playSeries(1).
                        mListener.playSeries(Integer.parseInt(mAdapter.getItem(position).getIndex()));
                    }
                    mItemSelectedIndex = position;
                }
            }
        });
    }

    /**
     * 给控件赋值
     *
     * @param detail
     */
    public void setData(ContentDetail detail) {
        // A null detail leaves the previous data in place. An empty or null series list skips
        // only the column change.
        if (detail != null) {
            mContentDetail = detail;
            mSeriesItems = detail.getSeriesItems();
            if (mSeriesItems != null && !mSeriesItems.isEmpty()) {
                if (isSeries()) {
                    // Series episodes are short numbers, four per row; variety episodes are named
                    // and take a full row each.
                    mSeriesGV.setNumColumns(4);
                } else if (isVariety()) {
                    mSeriesGV.setNumColumns(1);
                }
            }
            // Runs even for an empty list, so the grid empties through getCount returning 0.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置当前播放集数
     *
     * @param index
     */
    public void setCurrentPlaySeriesIndex(int index) {
        // index is one-based; it must be positive and, when a list exists, at most its size, so
        // with 20 items index 21 is ignored, while with no list any positive index passes.
        if (index > 0 && (mSeriesItems == null || index <= mSeriesItems.size())) {
            // Unlike the tap handler, any non-series detail gets the variety styling here.
            if (isSeries()) {
                setSeriesItemState((SeriesItemLayout)
                        mSeriesGV.getChildAt(mItemSelectedIndex - mSeriesGV.getFirstVisiblePosition()), false);
            } else {
                setVarietyItemState((SeriesItemLayout)
                        mSeriesGV.getChildAt(mItemSelectedIndex - mSeriesGV.getFirstVisiblePosition()), false);
            }
            // Converts to the zero-based position, so index 3 highlights position 2.
            mItemSelectedIndex = index - 1;
            if (isSeries()) {
                setSeriesItemState((SeriesItemLayout)
                        mSeriesGV.getChildAt(mItemSelectedIndex - mSeriesGV.getFirstVisiblePosition()), true);
            } else {
                setVarietyItemState((SeriesItemLayout)
                        mSeriesGV.getChildAt(mItemSelectedIndex - mSeriesGV.getFirstVisiblePosition()), true);
            }
        }
    }

    /**
     * 是否为电视剧
     */
    public boolean isSeries() {
        return mContentDetail.isSeries();
    }

    public boolean isVariety() {
        return mContentDetail.isVariety();
    }

    /**
     * 初始化设置电视剧集数按钮
     *
     * @param item
     * @param isSelected
     */
    private void setSeriesItemState(SeriesItemLayout item, boolean isSelected) {
        // A null cell, which an off-screen position yields, is skipped.
        if (item != null) {
            if (isSelected) {
                item.setBackgroundResource(R.color.series_item_selected_bg);
            } else {
                item.setBackgroundResource(R.color.series_solid);
            }
        }
    }

    /**
     * 综艺的UI处理
     *
     * @param item
     * @param isSelected
     */
    private void setVarietyItemState(SeriesItemLayout item, boolean isSelected) {
        if (item != null) {
            if (isSelected) {
                // Variety cells mark selection with a border and text color; series cells only
                // swap the background.
                item.setBackgroundResource(R.drawable.series_border);
                item.setTextViewTXColor(R.color.variety_text_color_selected);
            } else {
                item.setBackgroundResource(R.color.series_solid);
                item.setTextViewTXColor(R.color.white);
            }
        }
    }

    public void setFragmentInteractionListener(DetailFragment.OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * GridView适配器
     */
    class GVAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSeriesItems == null ? 0 : mSeriesItems.size();
        }

        @Override
        public SeriesItem getItem(int position) {
            return mSeriesItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SeriesItemLayout item;
            if (convertView == null) {
                // Layout parameters are set only when a cell is created; recycled cells keep their
                // original size.
                item = new SeriesItemLayout(getContext());
                if (isSeries()) {
                    item.setLayoutParams(new AbsListView.LayoutParams(getResources().
                            getDimensionPixelOffset(R.dimen.common_measure_106dp),
                            getResources().getDimensionPixelOffset(R.dimen.common_measure_75dp)));
                } else {
                    // -1 is MATCH_PARENT, so a variety cell spans its single column.
                    item.setLayoutParams(new AbsListView.LayoutParams(-1,
                            getResources().getDimensionPixelOffset(R.dimen.common_measure_75dp)));
                }
                convertView = item;
            }

            item = (SeriesItemLayout) convertView;
            if (isSeries()) {
                // Recycled cells are restyled on every bind, so a cell scrolled back into view
                // shows the current highlight.
                setSeriesItemState(item, position == mItemSelectedIndex);
                // 电视剧集数都是数字
                item.setTextViewContent(mSeriesItems.get(position).getIndex());
                // Series marks the top-left corner of the last cell, variety that of the first.
                if (position == mSeriesItems.size() - 1) {
                    item.showTopLeftCorner(true);
                } else {
                    item.showTopLeftCorner(false);
                }
            } else if (isVariety()) {
                setVarietyItemState(item, position == mItemSelectedIndex);
                // 综艺集数是字符串，如：第一期
                item.setTextViewContent(mSeriesItems.get(position).getItem_name());
                if (position == 0) {
                    item.showTopLeftCorner(true);
                } else {
                    item.showTopLeftCorner(false);
                }
            }

            return convertView;
        }
    }
}
