/*
 * Shows "more" search results as grid cells with a name and a poster, sized from the screen width
 * like the other series cells. The type string from the constructor or setData is only stored and
 * returned by getType. Rows are recycled through the SmViewHolder in each view's tag.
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
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

public class SearchMoreAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    List<Content> mList = null;
    String mType = "";

    /**
     * From the screen width less 40dp: width is a third, height 171/318 of it and the inner frame
     * 141/318, truncated; 954px gives 318, 513 and 423.
     */
    private int sixwidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) / 3;
    private int sixheight = ((Constants.screen_width - Tools.dip2px(MyApplication.context, 40))) * 171 / 318;
    private int sixsubheight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) * 141 / 318;

    public SearchMoreAdapter(LayoutInflater inflater, List<Content> list, String type) {
        mInflater = inflater;
        mList = list;
        mType = type;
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
     * Replaces list and type together; the caller must still notify the view.
     */
    public void setData(List<Content> list, String type) {
        mList = list;
        mType = type;
    }

    public String getType() {
        return mType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SmViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.search_more_item, parent, false);
            holder = new SmViewHolder();

            holder.title = (TextView) view.findViewById(R.id.search_more_title);
            holder.type = (TextView) view.findViewById(R.id.search_more_type);
            holder.pic = (SimpleDraweeView) view.findViewById(R.id.search_more_pic);
            holder.one = (LinearLayout) view.findViewById(R.id.search_one);
            holder.subone = (FrameLayout) view.findViewById(R.id.search_one_sub);
            // The outer layout's width and height are set once per inflated cell, while the inner
            // frame height below is reapplied on every bind.
            holder.one.getLayoutParams().width = sixwidth;
            holder.one.getLayoutParams().height = sixheight;
            view.setTag(holder);
        } else {
            holder = (SmViewHolder) view.getTag();
        }

        holder.subone.getLayoutParams().height = sixsubheight;
        holder.title.setText(mList.get(position).getName());
        // Uses the first image file, so each Content needs a non-null, non-empty image list.
        holder.pic.setImageURI(Uri.parse(mList.get(position).getImage_files().get(0)
                .getUrl()));

        return view;
    }

    class SmViewHolder {
        LinearLayout one;
        FrameLayout subone;
        SimpleDraweeView pic;
        TextView title;
        TextView type;
    }

}
