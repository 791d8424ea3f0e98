/*
 * Binds a list of ListAmuseDO records to rows inflated from item_category_amuse, showing each
 * record's name and its pic URL in a Fresco SimpleDraweeView. Rows are reused through an
 * AViewHolder kept as the view tag, so the findViewById lookups run only when a row is first
 * inflated. setData only swaps the backing list, so the caller has to refresh the list view
 * afterwards.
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

public class AmuseAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	List<ListAmuseDO> mList = null;
	/**
	 * Half of the screen width less 30 dp. The two fields below scale that same span by 155/330
	 * and 96/330, multiplying before dividing so integer division drops only the final fraction.
	 */
	private int width = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) / 2;
	private int height = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 155 / 330;
	private int subheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 96 / 330;

	public AmuseAdapter(LayoutInflater inflater, List<ListAmuseDO> list) {
		this.mInflater = inflater;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the adapter can be built before any data arrives.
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

	public void setData(List<ListAmuseDO> mList) {
		this.mList = mList;
	}

	/**
	 * Holds the child views of one inflated row so a recycled row can be rebound without looking
	 * them up again.
	 */
	class AViewHolder {
		SimpleDraweeView imageView;
		TextView name;
		TextView update;
		TextView comment;
		LinearLayout one;
		FrameLayout subone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category_amuse,
					parent, false);
			viewHolder = new AViewHolder();
			viewHolder.imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.amuse_item_pic);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.amuse_item_name);
			viewHolder.update = (TextView) convertView
					.findViewById(R.id.amuse_item_update);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.amuse_item_comment);
			viewHolder.one = (LinearLayout) convertView
					.findViewById(R.id.amuse_item_ly);
			viewHolder.subone = (FrameLayout) convertView
					.findViewById(R.id.amuse_item_sub);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(mList.get(position).name);
		// Update and comment are hidden on every bind, so a recycled row never shows them.
		viewHolder.update.setVisibility(View.GONE);
		viewHolder.comment.setVisibility(View.GONE);
		viewHolder.imageView.setImageURI(Uri.parse(mList.get(position).pic));

		return convertView;
	}
}
