/*
 * Episode picker for a content detail screen. For series content it splits the episodes into pages
 * of 25 and shows a row of page tabs above a grid. For other content it shows the first 5 items in
 * a single column, with a load-more button that asks the listener to show the variety layout. The
 * 1-based number of the playing episode is read from the listener in setData. It decides which
 * page tab is selected and which cell is highlighted, and tapping another cell updates it and
 * calls playSeries. mOldSelectedIndex keeps the highlighted cell's adapter position so that the
 * previous highlight can be cleared.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.fragment.DetailFragment;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.List;

public class DetailSeriesLayout extends RelativeLayout {
    public DetailSeriesLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public DetailSeriesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DetailSeriesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }


    private TextView mUpdateHintTV;  // 显示当前更新了多少集/共多少集

    private HorizontalScrollView mHorizontalScrollView;

    private LinearLayout mIndicatorWrapperLinLay;

    private GridView mGV;

    private Button mLoadMoreBtn;

    /**
     * Number of episodes on each page tab for series content.
     */
    private final int SERIES_PAGE_SIZE = 25;

    /**
     * Number of items shown for non-series content before the load-more button appears.
     */
    private final int VARIETY_PAGE_SIZE = 5;

    /**
     * Caches the child views and wires the grid and button listeners; the tab scroller, the count
     * hint and the load-more button start hidden until setData shows them.
     */
    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_detail_series, this, true);

        mUpdateHintTV = (TextView) findViewById(R.id.series_update_hint_tv);
        mUpdateHintTV.setVisibility(GONE);

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.detail_series_hs);
        mHorizontalScrollView.setVisibility(GONE);

        mIndicatorWrapperLinLay = (LinearLayout) findViewById(R.id.detail_series_indicator_wrapper_linLay);

        mGV = (GridView) findViewById(R.id.detail_series_gv);
        mGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the episode already playing does nothing. Item indexes must be numeric
                // strings, because parseInt throws otherwise. The index is the 1-based episode
                // number passed to the listener.
                if (Integer.parseInt(mAdapter.getItem(position).getIndex()) != mCurrentPlaySeriesIndex) {
                    // The old cell's child index is its adapter position minus the first visible
                    // position; getChildAt returns null when that cell is off screen, and
                    // updateSeriesItem then skips it.
                    updateSeriesItem((SeriesItemLayout) adapterView.getChildAt(mOldSelectedIndex - adapterView.getFirstVisiblePosition()), (SeriesItemLayout) view);
                    mOldSelectedIndex = position;

                    SeriesItem item = mAdapter.getItem(position);
                    if (item != null) {
                        mCurrentPlaySeriesIndex = Integer.parseInt(item.getIndex());
                        if (mListener != null) {
                            mListener.playSeries(mCurrentPlaySeriesIndex);
                        }
                    }
                }
            }
        });

        mLoadMoreBtn = (Button) findViewById(R.id.detail_series_load_more_btn);
        mLoadMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.showVarietyLayout();
                }
            }
        });
        mLoadMoreBtn.setVisibility(GONE);
    }

    private DetailFragment.OnFragmentInteractionListener mListener;

    /**
     * Full episode list taken from the ContentDetail; page tabs and the variety list hold subList
     * views of it.
     */
    private List<SeriesItem> mTotalItems;

    private GVAdapter mAdapter;

    /**
     * The currently selected page tab, whose tag holds that page's sublist; updateSeriesPageTV
     * sets it.
     */
    private TextView mOldSelectedSeriesPageTV;

    private ContentDetail mContentDetail;

    /**
     * A null detail or an empty episode list hides the whole layout. The play index is read from
     * the listener here, so if setFragmentInteractionListener has not been called yet, the
     * previous value (default 1) is used.
     */
    public void setData(ContentDetail contentDetail) {
        if (contentDetail == null) {
            setVisibility(View.GONE);
            return;
        }

        mContentDetail = contentDetail;

        mTotalItems = contentDetail.getSeriesItems();
        if (mTotalItems == null || mTotalItems.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        if (mListener != null) {
            mCurrentPlaySeriesIndex = mListener.getCurrentPlaySeriesIndex();
        }

        setVisibility(View.VISIBLE);
        mHorizontalScrollView.setVisibility(GONE);
        mUpdateHintTV.setVisibility(GONE);


        if (contentDetail.isSeries()) {
            mLoadMoreBtn.setVisibility(GONE);
            // The loaded count is compared as a string with getItems: 40 and "40" give the
            // complete label, while 12 and "40" give an "updated to 12 of 40" label. If either
            // value is empty, the hint keeps its earlier text.
            String update = String.valueOf(mTotalItems.size());
            String series = contentDetail.getItems();
            if (!TextUtils.isEmpty(update) && !TextUtils.isEmpty(series)) {
                if (update.equals(series)) {
                    mUpdateHintTV.setText("全" + series + "集");
                }
                else {
                    mUpdateHintTV.setText("更新至" + update + "集/共" + series + "集");
                }
            }
            mUpdateHintTV.setVisibility(VISIBLE);

            // Building the tabs selects the page holding the current episode and records it in
            // mOldSelectedSeriesPageTV, and the grid is then loaded with that page's sublist.
            initIndicatorSeries(getContext(), mTotalItems);
            if (mOldSelectedSeriesPageTV != null) {
                updateGV((List<SeriesItem>) mOldSelectedSeriesPageTV.getTag());
            }
        }
        else {  // 综艺节目展开
            mHorizontalScrollView.setVisibility(GONE);
            // One item per row; lists of up to VARIETY_PAGE_SIZE are shown whole, and longer ones
            // show only the first five.
            mGV.setNumColumns(1);
            if (mTotalItems.size() <= VARIETY_PAGE_SIZE) {
                updateGV(mTotalItems.subList(0, mTotalItems.size()));
            }
            else {
                updateGV(mTotalItems.subList(0, VARIETY_PAGE_SIZE));
                mLoadMoreBtn.setVisibility(VISIBLE);
            }
        }
    }

    public void setFragmentInteractionListener(DetailFragment.OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The page count is size divided by 25, rounded up: 60 episodes give 3 tabs labelled 1–25,
     * 26–50 and 51–60. Each tab is tagged with its sublist, and the end index is clamped to size
     * for the last page.
     */
    private void initIndicatorSeries(Context context, List<SeriesItem> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        int size = data.size();
        if (size > 0) {
            int length = size / SERIES_PAGE_SIZE;
            if (size % SERIES_PAGE_SIZE != 0) {
                ++length;
            }
            int currentSeriesPageIndex = findCurrentSeriesPageIndex(length);
            // One LayoutParams object is shared by all tabs, with a right margin that spaces them
            // apart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_121dp), getResources().getDimensionPixelOffset(R.dimen.common_measure_32dp));
            params.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.common_measure_42dp), 0);
            // Removes the old tabs so that a repeated setData does not add a second set.
            mIndicatorWrapperLinLay.removeAllViews();
            for (int i = 0; i < length; ++i) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setSingleLine();

                tv.setLayoutParams(params);

                tv.setTag(data.subList(i * SERIES_PAGE_SIZE, (i * SERIES_PAGE_SIZE + SERIES_PAGE_SIZE) > size ? size : (i * SERIES_PAGE_SIZE + SERIES_PAGE_SIZE)));

                updateSeriesPageTV(tv, i == currentSeriesPageIndex);

                if (i == length - 1) {
                    tv.setText((i * SERIES_PAGE_SIZE + 1) + "－" + size);
                }
                else {
                    tv.setText((i * SERIES_PAGE_SIZE + 1) + "－" + (i * SERIES_PAGE_SIZE + SERIES_PAGE_SIZE));
                }
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateSeriesShow((TextView) view);
                    }
                });

                mIndicatorWrapperLinLay.addView(tv);
            }
            mHorizontalScrollView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the first page whose last episode number is at least the current index; for example,
     * index 30 gives page 1, which ends at 50. An index past the last page falls back to page 0.
     */
    private int findCurrentSeriesPageIndex(int sumOfPages) {
        for (int i = 0; i < sumOfPages; ++i) {
            if (mCurrentPlaySeriesIndex <= (i + 1) * SERIES_PAGE_SIZE) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Selecting a tab records it as mOldSelectedSeriesPageTV; deselecting one leaves that field
     * unchanged.
     */
    private void updateSeriesPageTV(TextView tv, boolean isSelected) {
        if (tv != null) {
            if (isSelected) {
                tv.setTextColor(getResources().getColor(R.color.variety_series_item_selected));
                tv.setBackgroundResource(R.drawable.detail_series_page_img_selected);
                mOldSelectedSeriesPageTV = tv;
            }
            else {
                tv.setTextColor(getResources().getColor(R.color.detail_series_text_color));
                tv.setBackgroundResource(R.drawable.detail_series_page_img_noral);
            }
        }
    }

    /**
     * 1-based number of the episode being played; defaults to 1.
     */
    private int mCurrentPlaySeriesIndex = 1;

    /**
     * Values outside 1 to the episode count are ignored, and mContentDetail must already be set by
     * setData. For series content, the tab loop uses the same rule as findCurrentSeriesPageIndex;
     * for example, 26 selects tab 1, and when getView rebinds the grid, the new episode is
     * highlighted.
     */
    public void updateCurrentPlaySeriesIndex(int playSeriesIndex) {
        if (playSeriesIndex > 0 && playSeriesIndex <= mContentDetail.getSeriesItems().size()) {
            mCurrentPlaySeriesIndex = playSeriesIndex;
            if (mContentDetail.isSeries()) {  // 连续剧
                int indicatorSize = mIndicatorWrapperLinLay.getChildCount();
                for (int i = 0; i < indicatorSize; ++i) {
                    if ((i + 1) * SERIES_PAGE_SIZE >= mCurrentPlaySeriesIndex) {
                        updateSeriesShow((TextView) mIndicatorWrapperLinLay.getChildAt(i));
                        break;
                    }
                }
            }
            else {  // 综艺节目
                // Non-series lists are not paged, so episode n is adapter position n - 1; a child
                // index counts from the first visible cell.
                int first = mGV.getFirstVisiblePosition();
                updateSeriesItem((SeriesItemLayout) mGV.getChildAt(mOldSelectedIndex - first), (SeriesItemLayout) mGV.getChildAt(mCurrentPlaySeriesIndex - 1 - first));
            }
            // Records where the new highlight lives, so the next change can clear it.
            updateOldSelectedIndex(mCurrentPlaySeriesIndex);
        }
    }

    /**
     * Moves the selected styling to the given tab and swaps that tab's sublist into the existing
     * adapter; mAdapter must already have been created by updateGV.
     */
    private void updateSeriesShow(TextView seriesPageTV) {
        if (seriesPageTV != null) {
            updateSeriesPageTV(mOldSelectedSeriesPageTV, false);
            updateSeriesPageTV(seriesPageTV, true);

            List<SeriesItem> itemList = (List<SeriesItem>) seriesPageTV.getTag();

            mAdapter.setData(itemList);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * A new adapter is built on each call; a null or empty list is ignored, and the grid keeps its
     * previous content.
     */
    private void updateGV(List<SeriesItem> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        mAdapter = new GVAdapter();
        mAdapter.setData(itemList);
        mGV.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Either argument may be null and is then skipped, which lets getView style a single cell.
     */
    private void updateSeriesItem(SeriesItemLayout oldSeries, SeriesItemLayout newSeries) {
        if (oldSeries != null) {
            oldSeries.setTextViewTXColor(R.color.detail_series_color);
            oldSeries.setTextViewBackground(R.color.detail_series_bg_color);
        }
        if (newSeries != null) {
            newSeries.setTextViewTXColor(R.color.white);
            newSeries.setTextViewBackground(R.drawable.variety_download_playing_select);
        }
    }

    /**
     * Marks the cell whose index equals the total episode count with a corner badge: top-right for
     * series and top-left otherwise. Every other cell is cleared, because cells are reused for
     * different items.
     */
    private void updateTopRightCorner(SeriesItem item, SeriesItemLayout curSIL) {
        if (item == null || curSIL == null) {
            return;
        }
        int lastIndex = mTotalItems.size();
        int curIndex = Integer.parseInt(item.getIndex());
        if (curIndex == lastIndex) {
            if (mContentDetail.isSeries()) {
                curSIL.showTopRightCorner(true);
            }
            else {
                curSIL.showTopLeftCorner(true);
            }
        }
        else {
            if (mContentDetail.isSeries()) {
                curSIL.showTopRightCorner(false);
            }
            else {
                curSIL.showTopLeftCorner(false);
            }
        }
    }


    /**
     * For example, series episode 27 gives (26) % 25 = 1, the second cell of the second page, and
     * non-series item 3 gives position 2. A value of zero or less leaves the field unchanged.
     */
    private void updateOldSelectedIndex(int currentPlaySeriesIndex) {
        if (currentPlaySeriesIndex > 0) {
            if (mContentDetail.isSeries()) {
                // position of the episode within its page
                mOldSelectedIndex = (currentPlaySeriesIndex - 1) % SERIES_PAGE_SIZE;
            }
            else {
                mOldSelectedIndex = currentPlaySeriesIndex - 1;
            }
        }
    }

    /**
     * Adapter position of the highlighted cell; for series content it is relative to the current
     * page.
     */
    private int mOldSelectedIndex = 0;

    /**
     * Supplies the grid with the current page's list. addData does nothing until setData has given
     * it a list.
     */
    class GVAdapter extends BaseAdapter {

        private List<SeriesItem> mItems;

        public void setData(List<SeriesItem> items) {
            mItems = items;
        }

        public void addData(List<SeriesItem> items) {
            if (mItems != null && items != null && !items.isEmpty()) {
                mItems.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public SeriesItem getItem(int i) {
            // Expects setData to have supplied a list and i to be within its range.
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is created only when no recycled view is passed in; series cells and
            // other cells use different height dimensions.
            if (view == null) {
                SeriesItemLayout layout = new SeriesItemLayout(getContext());
                layout.setTextViewTXColor(R.color.detail_series_color);
                AbsListView.LayoutParams params = null;
                if (mContentDetail.isSeries()) {
                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.common_measure_50dp));
                }
                else {
                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.common_measure_60dp));
                }
                layout.setLayoutParams(params);
                view = layout;
            }
            SeriesItemLayout sil = (SeriesItemLayout) view;
            SeriesItem curSeries = getItem(i);
            if (mContentDetail.isSeries()) {
                sil.setTextViewContent(curSeries.getIndex());
            }
            else {
                sil.setTextViewContent(curSeries.getItem_name());
            }
            // Because cells are recycled, the highlight is reapplied on every bind rather than
            // stored in the cell. The bind also re-records mOldSelectedIndex, so the click handler
            // can find the highlighted cell.
            if (mCurrentPlaySeriesIndex == Integer.parseInt(curSeries.getIndex())) {
                updateSeriesItem(null, sil);
                updateOldSelectedIndex(mCurrentPlaySeriesIndex);
            }
            else {
                updateSeriesItem(sil, null);
            }
            updateTopRightCorner(curSeries, sil);
            return view;
        }
    }

}
