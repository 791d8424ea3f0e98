/*
 * Fills a grid with the names of a Hotword list, using the hot-word cell layout or the history
 * cell layout as the constructor's flag chooses.
 */
package com.nornezo.hdvideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Hotword;

import java.util.List;

/**
 * 热搜词 (isHot) or 搜索历史 grid: one word per cell.
 */
public class SearchHotAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Hotword> mList;

	private boolean mIsHot;

	public SearchHotAdapter(LayoutInflater inflater, List<Hotword> list, boolean isHot) {
		mInflater = inflater;
		mList = list;
		mIsHot = isHot;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			// All cells of one adapter share a layout, so a recycled convertView always fits and
			// needs no check.
			convertView = mInflater.inflate(mIsHot ? R.layout.item_search_hot : R.layout.item_search_history,
					parent, false);
		}
		// No holder is kept, so the text view is looked up on every call; its id follows the same
		// flag as the layout.
		TextView name = (TextView) convertView.findViewById(mIsHot ? R.id.item_search_hot_name : R.id.search_his_name);
		name.setText(mList.get(position).getName());
		return convertView;
	}
}
