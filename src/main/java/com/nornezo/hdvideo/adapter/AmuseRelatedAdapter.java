/*
 * Binds SDK Content items to the same item_category_amuse row layout, sized to fit two tiles
 * across the screen. Each row shows the item's name, passed through Util.getContent, and an image
 * file chosen by Tools.getImageUrl from the item's image files. Child views are cached in an
 * RAViewHolder tag, and the fixed tile dimensions are applied once, when a row is inflated.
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
import com.nornezo.hdvideo.utils.Util;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;

import java.util.List;

public class AmuseRelatedAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	List<Content> mList = null;
	/**
	 * On a 1080-pixel-wide screen where dip2px(30) returns 90, the span is 990, so width is 495,
	 * height is 990*155/330 = 465 and subheight is 990*96/330 = 288.
	 */
	private int width = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) / 2;
	private int height = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 155 / 330;
	private int subheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 96 / 330;

	public AmuseRelatedAdapter(LayoutInflater inflater, List<Content> list) {
		this.mInflater = inflater;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is at or past its
		// end.
		return mList != null && mList.size() > position ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<Content> mList) {
		this.mList = mList;
	}

	class RAViewHolder {
		SimpleDraweeView imageView;
		TextView name;
		TextView update;
		TextView comment;
		LinearLayout one;
		FrameLayout subone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RAViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category_amuse,
					parent, false);
			viewHolder = new RAViewHolder();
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

			// Every row gets the same size, so it is set only on inflate, and recycled rows keep
			// it.
			viewHolder.one.getLayoutParams().width = width;
			viewHolder.one.getLayoutParams().height = height;

			viewHolder.subone.getLayoutParams().height = subheight;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RAViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(Util.getContent(mList.get(position).getName()));
		viewHolder.update.setVisibility(View.GONE);
		viewHolder.comment.setVisibility(View.GONE);

		// The image is cleared first, so with no image files, or when no match is found, the view
		// shows no image.
		viewHolder.imageView.setImageURI((Uri) null);
		// The first image-file element is skipped when the item has no image list or the list is
		// empty, so Tools.getImageUrl only ever receives a non-empty list.
		if (mList.get(position).getImage_files() != null
				&& mList.get(position).getImage_files().size() > 0) {

			ImageFile file = Tools.getImageUrl(
					mList.get(position).getImage_files(), "3",
					"2", "1");

			if (file != null)
				viewHolder.imageView.setImageURI(Uri.parse(file.getUrl()));
		}

		return convertView;
	}
}
