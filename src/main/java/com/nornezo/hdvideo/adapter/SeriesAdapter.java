/*
 * Binds ListAmuseDO items to series cells showing a name, an update line and a poster that the
 * drawee view loads from intropic. Cell sizes come from the screen width once per adapter and are
 * applied when a cell is inflated. SViewHolder, stored in the view tag, carries the child views to
 * recycled cells.
 */
package com.nornezo.hdvideo.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;

import java.util.List;

public class SeriesAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    List<ListAmuseDO> mList = null;

    /**
     * Screen width less 40dp, divided by 3 for the width and scaled by 171/318 and 141/318 for the
     * two heights; 954px yields 318, 513 and 423.
     */
    private int sixwidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) / 3;
    private int sixheight = ((Constants.screen_width - Tools.dip2px(MyApplication.context, 40))) * 171 / 318;
    private int sixsubheight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) * 141 / 318;

    public SeriesAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
        mInflater = inflater;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is left to the caller.
     */
    public void setData(List<ListAmuseDO> list) {
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.item_category_series, parent, false);
            holder = new SViewHolder();

            holder.name = (TextView) view.findViewById(R.id.item_series_name);
            holder.update = (TextView) view.findViewById(R.id.item_series_upate);
            holder.imageView = (SimpleDraweeView) view.findViewById(R.id.item_series_pic);
            holder.one = (LinearLayout) view.findViewById(R.id.item_series_ly);
            holder.subone = (FrameLayout) view.findViewById(R.id.item_series_sub);
            holder.one.getLayoutParams().width = sixwidth;
            holder.one.getLayoutParams().height = sixheight;
            holder.subone.getLayoutParams().height = sixsubheight;
            view.setTag(holder);
        } else {
            holder = (SViewHolder) view.getTag();
        }

        // An empty dramadata hides the label; any other value, null included, shows serialize.
        // Visibility is set in both branches, so a recycled cell never keeps the last row's label.
        if ("".equals(mList.get(position).dramadata)) {
            holder.update.setVisibility(View.GONE);
        } else {
            holder.update.setText(mList.get(position).serialize);
            holder.update.setVisibility(View.VISIBLE);
        }
        holder.name.setText(mList.get(position).name);
        holder.imageView.setImageURI(Uri.parse(mList.get(position).intropic));

        return view;
    }

    class SViewHolder {
        LinearLayout one;
        FrameLayout subone;
        SimpleDraweeView imageView;
        TextView update;
        TextView name;
    }

}
