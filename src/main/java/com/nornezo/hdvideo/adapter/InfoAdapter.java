/*
 * Binds ListAmuseDO entries to rows of the item_info_detail layout. Each row shows the entry's
 * name and a picture loaded from its pic URL through a SimpleDraweeView. Rows are recycled with a
 * view holder kept in the view's tag.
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
import com.nornezo.hdvideo.model.ListAmuseDO;

import java.util.List;

public class InfoAdapter extends BaseAdapter {
	private List<ListAmuseDO> mList = null;
	private LayoutInflater mInflater = null;

	public InfoAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows until setData supplies one.
		return mList == null ? 0 : mList.size();
	}

	public void setData(List<ListAmuseDO> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must look items up in their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		InfoViewHolder holder = null;
		// Child views are found once per inflated row and reused through the tag afterwards.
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
		holder.name.setText(mList.get(position).name);
		// The pic string is parsed as a URI and handed to the drawee view to load.
		holder.pic.setImageURI(Uri.parse(mList.get(position).pic));
		return view;
	}

	class InfoViewHolder {
		SimpleDraweeView pic;
		TextView name;
	}

}
