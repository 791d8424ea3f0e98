/*
 * Builds the home screen list from one map of content lists keyed by fixed string ids: an optional
 * live row on top, followed by up to five recommendation sections. setRecommendData picks the
 * lists out of the map and fixes the row count. getView then maps each position either to a
 * MainLivePage or to a MainRecommendLayout bound with one section. getCount is zero until
 * setRecommendData has run with a non-empty map.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.components.MainLivePage;
import com.nornezo.hdvideo.components.MainRecommendLayout;
import com.nornezo.hdvideo.components.MainRecommendLayout.MainRecommendLayoutData;
import com.nornezo.sdk.models.item.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainFragmentAdapter extends BaseAdapter {

    private Context mContext;
    private List<Content> mLiveList;
    private List<MainRecommendLayoutData> mRecommendList;

    /**
     * Recomputed on each setRecommendData call with a non-empty map.
     */
    private int size = 0;

    public MainFragmentAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null or empty map changes nothing, leaving the earlier lists and size in place.
     */
    public void setRecommendData(Map<String, List<Content>> map) {
        if (map != null && !map.isEmpty()) {
            size = 0;
            mLiveList = map.get("1000777");
            if (mLiveList != null && !mLiveList.isEmpty()
                    ) {

                // The live row counts once, and only when its list has items. getView applies the
                // same test to shift positions.
                size += 1;
            }

            mRecommendList = new ArrayList<MainRecommendLayoutData>();
            MainRecommendLayoutData temp = null;
            // Each section pairs a banner list and a record list under a title. A null result from
            // build is left out, so the section list holds between zero and five entries in this
            // fixed order.
            temp = MainRecommendLayoutData.build("4K专区", map.get("1000784"), map.get("1000778"));
            if (temp != null) {
                mRecommendList.add(temp);
            }
            temp = MainRecommendLayoutData.build("热门剧场", map.get("1000785"), map.get("1000779"));
            if (temp != null) {
                mRecommendList.add(temp);
            }
            List<Content> bannerRecords = map.get("1000786");
            List<Content> records = map.get("1000780");

            temp = MainRecommendLayoutData.build("求索纪录", bannerRecords, records);
            if (temp != null) {
                mRecommendList.add(temp);
            }
            temp = MainRecommendLayoutData.build("院线大片", map.get("1000787"), map.get("1000781"));
            if (temp != null) {
                mRecommendList.add(temp);
            }
            temp = MainRecommendLayoutData.build("高清综艺", map.get("1000788"), map.get("1000782"));
            if (temp != null) {
                mRecommendList.add(temp);
            }
            // Example: with the live list present and three sections built, size is 4. Position 0
            // is the live page, and positions 1 to 3 are sections 0 to 2.
            size += mRecommendList.size();
        }

    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean hasLive = mLiveList != null && !mLiveList.isEmpty();
        if (hasLive && position == 0) {
            // The live page is created new on every call, never taken from convertView, and gets
            // its height from common_measure_155dp.
            MainLivePage livePage = new MainLivePage(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelOffset(R.dimen.common_measure_155dp));
            livePage.setLayoutParams(params);
            livePage.initData(mLiveList);
            convertView = livePage;
        } else {
            // Only a recycled MainRecommendLayout is reused. A recycled live page is replaced,
            // because both row kinds share the single default view type.
            if (convertView == null || !(convertView instanceof MainRecommendLayout)) {
                convertView = new MainRecommendLayout(mContext);
            }
            ((MainRecommendLayout)convertView).setData(mRecommendList.get(hasLive ? position-1 : position));
        }

        return convertView;
    }
}
