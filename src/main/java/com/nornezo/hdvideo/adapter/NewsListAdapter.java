/*
 * Lists news Content items as titles, optionally with a thumbnail. The constructor flag chooses
 * item_news_with_img or item_news once for the adapter's lifetime. setData swaps in a new list
 * that addData fills, and addData on its own appends to the current list.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Content;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private boolean mHasImage;
    private List<Content> mData;

    /**
     * Keeps the caller's list itself. A later setData replaces it with the adapter's own
     * ArrayList.
     */
    public NewsListAdapter(Context ctx, boolean hasImg, List<Content> list) {
        this.mHasImage = hasImg;
        this.mData = list;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setData(List<Content> list) {
        this.mData = new ArrayList<Content>();
        addData(list);
    }

    /**
     * Appends in order. A null argument throws NullPointerException from the loop.
     */
    public void addData(List<Content> list) {
        for (Content item : list) {
            this.mData.add(item);
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh holder is made on each call but is replaced by the tagged one when a view is
        // recycled.
        ViewHolder holder = new ViewHolder();

        if(view == null) {
            // The layout depends only on mHasImage, which never changes, so any recycled view
            // carries the matching fields. news_img is looked up only for the image layout.
            if(mHasImage) {
                view = mInflater.inflate(R.layout.item_news_with_img, viewGroup, false);
                holder.news_img = (SimpleDraweeView)view.findViewById(R.id.news_img);
            } else {
                view = mInflater.inflate(R.layout.item_news, viewGroup, false);
            }

            holder.news_title = (TextView)view.findViewById(R.id.new_title);
            view.setTag(holder);

        } else {

            holder = (ViewHolder)view.getTag();
        }

        if (mHasImage) {
            holder.news_img.setImageURI(Uri.parse(mData.get(i).getThumbnail()));
        }
        holder.news_title.setText(mData.get(i).getName());

        return view;
    }

    class ViewHolder {
        SimpleDraweeView news_img;
        TextView news_title;
    }
}
