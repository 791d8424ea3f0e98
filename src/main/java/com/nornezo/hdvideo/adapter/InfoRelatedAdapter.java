/*
 * Binds related content items to the same item_info_detail rows, showing each item's name and
 * thumbnail URI. Unlike the other adapters here, getItem returns the actual item.
 */
package com.nornezo.hdvideo.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

public class InfoRelatedAdapter extends BaseAdapter {
	private List<Content> mList = null;
	private LayoutInflater mInflater = null;

	public InfoRelatedAdapter(LayoutInflater inflater, List<Content> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView is not called until setData supplies a list.
		return mList == null ? 0 : mList.size();
	}

	public void setData(List<Content> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing when the list is null or the position is past its end.
		// For example, position 3 on a 3-item list gives null.
		return (mList == null || mList.size() <= position) ? null : mList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		InfoViewHolder holder = null;
		// The holder is built only on inflation. Recycled rows reuse the one stored in the tag.
		if (null == view) {
			view = mInflater.inflate(R.layout.item_info_detail, parent, false);
			holder = new InfoViewHolder();
			assert view != null;
			holder.pic = (SimpleDraweeView) view
					.findViewById(R.id.info_item_pic);
			holder.name = (TextView) view.findViewById(R.id.info_item_desc);
			view.setTag(holder);
		} else {
			holder = (InfoViewHolder) view.getTag();
		}
		holder.name.setText(mList.get(position).getName());
		// The thumbnail string is parsed as a URI for the drawee view to load.
		holder.pic.setImageURI(Uri.parse(mList.get(position).getThumbnail()));
		return view;
	}

	class InfoViewHolder {
		SimpleDraweeView pic;
		TextView name;
	}

}
