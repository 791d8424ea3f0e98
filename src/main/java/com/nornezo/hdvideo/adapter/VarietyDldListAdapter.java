/*
 * Lays out a variety show's episodes for download selection, labelling each cell with its
 * SeriesItem's item name. A cell shows a downloaded badge, and its background and text color
 * depend on two tests. One is whether its cid is among the codes in the set from setSelected; the
 * other is whether its index equals the playing index given to the constructor. Both setters only
 * store references, so the caller must notify the list afterwards.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.DownloadedDO;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VarietyDldListAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    List<DownloadedDO> mList = null;
    /**
     * Null until setSelected is called; isSelected then treats every cell as unselected.
     */
    Set<SeriesItem> seriesItemSet = null;
    private String mPlayIndex;
    private Context mContext;

    public VarietyDldListAdapter(Context ctx, LayoutInflater inflater, List<DownloadedDO> list, int index) {
        mContext = ctx;
        mInflater = inflater;
        mList = list;
        // Stored as a string to compare with SeriesItem.getIndex(); constructing with 5 marks the
        // row whose index is "5".
        mPlayIndex = String.valueOf(index);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setSelected(Set<SeriesItem> ids) {
        seriesItemSet = ids;
    }

    // 设置数据源
    public void setData(List<DownloadedDO> list) {
        mList = list;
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
        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.item_amuse_episode_dld, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.episode_num);
            holder.status = (ImageView) view.findViewById(R.id.download_status);
            // Saved before any color change, so the non-playing states can return a recycled cell
            // to the layout's colors after it was white.
            holder.defaultTextColors = holder.textView.getTextColors();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DownloadedDO dldDO = mList.get(position);
        // The badge is shown for downloaded items and hidden otherwise.
        if (dldDO.isDownloaded) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.drawable.corner_downloaded);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // Four outcomes: selected and playing, selected only, playing only, or neither. Both
        // playing ones use white text; the other two use the saved colors.
        if (isSelected(dldDO.cid)) {
            if (mPlayIndex.equals(dldDO.seriesItem.getIndex())) {
                holder.textView.setBackgroundResource(R.drawable.variety_download_playing_select);
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.textView.setBackgroundResource(R.drawable.variety_download_select);
                holder.textView.setTextColor(holder.defaultTextColors);
            }
        } else {
            if (mPlayIndex.equals(dldDO.seriesItem.getIndex())) {
                holder.textView.setBackgroundResource(R.drawable.variety_download_playing_normal);
                holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.textView.setBackgroundResource(R.drawable.variety_download_normal);
                holder.textView.setTextColor(holder.defaultTextColors);
            }

        }

        // Every DownloadedDO must carry a seriesItem, which the index test above also reads.
        holder.textView.setText(mList.get(position).seriesItem.getItem_name());

        return view;
    }

    /**
     * Scans the set linearly and returns true at the first SeriesItem whose code equals cid. Each
     * code must be non-null.
     */
    private boolean isSelected(String cid) {

        if (seriesItemSet != null) {

            Iterator<SeriesItem> it = seriesItemSet.iterator();
            while (it.hasNext()) {
                SeriesItem sd = it.next();
                if (sd.getCode().equals(cid)) return true;
            }
        }

        return false;
    }

    class ViewHolder {
        TextView textView;
        ImageView status;
        ColorStateList defaultTextColors;
    }
}
