/*
 * Feeds a grid of categories: each cell is inflated once, its two views are kept in a ViewHolder
 * tag, and it is refilled with the icon and name of the CategoryDO at its position.
 */
package com.nornezo.hdvideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.CategoryDO;

import java.util.List;

/**
 * 分类首页宫格: icon and name of each category; getItem gives the CategoryDO.
 */
public class CategoryMainAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<CategoryDO> mList;

	public CategoryMainAdapter(LayoutInflater inflater, List<CategoryDO> list) {
		mInflater = inflater;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid rather than an error.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category_main, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.cate_main_icon);
			holder.textView = (TextView) convertView.findViewById(R.id.cate_main_name);
			// The holder on the tag lets a recycled cell skip findViewById when it comes back as
			// convertView.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// iconId is a resource id, set straight on the image.
		holder.imageView.setImageResource(mList.get(position).iconId);
		holder.textView.setText(mList.get(position).name);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
