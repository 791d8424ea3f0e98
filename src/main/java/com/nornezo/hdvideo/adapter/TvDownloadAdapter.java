/*
 * Renders the episode grid of a download picker, numbering cells by position. Each cell combines
 * three facts: whether the episode is already downloaded (badge), whether it is in the selection
 * set given by setSelected, and whether its index equals the playing index fixed at construction.
 * The last two together pick one of four backgrounds. Selection is matched by comparing each
 * selected SeriesItem's code with the row's cid. setData and setSelected only store references, so
 * the caller must notify the view after changing either.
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

public class TvDownloadAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private List<DownloadedDO> mList = null;
    /**
     * Null until setSelected is called; a null set counts as nothing selected.
     */
    private Set<SeriesItem> mSelectedIds = null;
    /**
     * Kept as a string because it is compared with SeriesItem.getIndex(); index 3 becomes "3" and
     * marks the row whose index is "3" as playing.
     */
    private String mPlayIndex;
    private Context mContext;

    public TvDownloadAdapter(Context ctx, LayoutInflater inflater, List<DownloadedDO> list, int index) {
        mInflater = inflater;
        mList = list;
        mContext = ctx;
        mPlayIndex = String.valueOf(index);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setData(List<DownloadedDO> list) {
        mList = list;
    }

    public void setSelected(Set<SeriesItem> ids) {
        mSelectedIds = ids;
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
        TvpViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_download_episode, null);
            holder = new TvpViewHolder();
            holder.num = (TextView) view.findViewById(R.id.episode_num);
            holder.status = (ImageView) view.findViewById(R.id.download_status);
            // Captured before any setTextColor call, so it keeps the layout's colors even after
            // the cell has been turned white and recycled.
            holder.defaultColors = holder.num.getTextColors();

            view.setTag(holder);
        } else {
            holder = (TvpViewHolder) view.getTag();
        }

        DownloadedDO dldDO = mList.get(position);
        // This shows the badge for a downloaded row and hides it for any other row.
        if (dldDO.isDownloaded) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.drawable.corner_downloaded);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // There are four states from selected × playing. Only the playing states set white text;
        // the others restore the layout's text color.
        if (isSelected(dldDO.cid)) {
            if (mPlayIndex.equals(dldDO.seriesItem.getIndex())) {
                holder.num.setBackgroundResource(R.drawable.variety_download_playing_select);
                holder.num.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.num.setBackgroundResource(R.drawable.variety_download_select);
                holder.num.setTextColor(holder.defaultColors);
            }

        } else {
            if (mPlayIndex.equals(dldDO.seriesItem.getIndex())) {
                holder.num.setBackgroundResource(R.drawable.variety_download_playing_normal);
                holder.num.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.num.setBackgroundResource(R.drawable.variety_download_normal);
                holder.num.setTextColor(holder.defaultColors);
            }
        }

        // Shows position + 1, so the first cell reads 1 whatever its episode index is.
        holder.num.setText((position + 1) + "");
        return view;
    }

    /**
     * Linear scan over the set: returns true at the first SeriesItem whose code equals cid, and
     * false if none match or the set is null. Each selected item must have a non-null code.
     */
    private boolean isSelected(String cid) {
        if (mSelectedIds != null) {
            Iterator<SeriesItem> it = mSelectedIds.iterator();
            while (it.hasNext()) {
                SeriesItem sd = it.next();
                if (sd.getCode().equals(cid)) return true;
            }
        }

        return false;
    }

    class TvpViewHolder {
        TextView num;
        ImageView status;
        ColorStateList defaultColors;
    }
}
