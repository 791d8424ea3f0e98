/*
 * Shows a grid of live channel logos. Each cell holds one SimpleDraweeView that loads the
 * channel's logo URI.
 */
package com.nornezo.hdvideo.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.LiveChannelDO;

import java.util.List;

public class LiveAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	List<LiveChannelDO> mList = null;

	public LiveAdapter(LayoutInflater inflater, List<LiveChannelDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null. Callers index their own channel list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<LiveChannelDO> list) {
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LiveViewHolder holder = null;
		// The image view is looked up once per inflated cell and then kept in the tag.
		if (null == view) {
			view = mInflater.inflate(R.layout.item_category, parent, false);
			holder = new LiveViewHolder();
			assert view != null;
			holder.imageView = (SimpleDraweeView) view
					.findViewById(R.id.channelImg);
			view.setTag(holder);
		} else {
			holder = (LiveViewHolder) view.getTag();
		}
		// Rebound on each call, so a recycled cell shows the logo for its new position.
		holder.imageView.setImageURI(Uri.parse(mList.get(position).logo));
		return view;
	}

	class LiveViewHolder {
		SimpleDraweeView imageView;
	}

}
