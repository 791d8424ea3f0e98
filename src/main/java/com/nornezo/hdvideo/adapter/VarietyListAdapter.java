/*
 * Feeds a list view with rows built from one of two lists, chosen once by the constructor: a list
 * of series items, or a list of content items when the three-argument form is given true. getCount
 * and getItem read whichever list the flag selects. getView inflates or reuses a row and fills its
 * name and picture from that same list. The lists are kept by reference, so the caller's list is
 * what the rows show.
 */
package com.nornezo.hdvideo.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.List;

public class VarietyListAdapter extends BaseAdapter {

	LayoutInflater mInflater = null;
	List<SeriesItem> mList = null;
	List<Content> contentList = null;
	/**
	 * Chooses the source list for every method, and stays false for the two-argument constructor.
	 */
	boolean useContentList = false;

	public VarietyListAdapter(LayoutInflater inflater, List<SeriesItem> data) {
		mInflater = inflater;
		this.mList = data;
	}

	/**
	 * With the flag false the series list stays null, so the adapter then reports zero rows.
	 */
	public VarietyListAdapter(LayoutInflater inflater, List<Content> data, boolean flag) {
		mInflater = inflater;
		this.contentList = data;
		this.useContentList = flag;
	}
	@Override
	public int getCount() {
		int count = 0;
		if (useContentList) {
			if (contentList != null) {
				count = contentList.size();
			}
		} else {
			if (mList != null) {
				count = mList.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (useContentList) {
			// A position at or beyond the size gives null instead of throwing.
			if (contentList != null && contentList.size() > position) {
				obj = contentList.get(position);
			}
		} else {
			if (mList != null && mList.size() > position) {
				obj = mList.get(position);
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id follows the slot, not the item, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up once; a recycled row reuses the
		// holder kept in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_variety, parent, false);
			holder = new ViewHolder();
			holder.item_pic = (ImageView) convertView.findViewById(R.id.item_pic);
			holder.item_update = (TextView) convertView.findViewById(R.id.item_update);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.item_comment = (TextView) convertView.findViewById(R.id.item_comment);
			holder.layout_variety = (RelativeLayout) convertView.findViewById(R.id.layout_variety);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clearing first stops a recycled row from showing the previous row's picture when this
		// item has no image files or no match.
		holder.item_pic.setImageDrawable(null);


		if (useContentList) {
			if (contentList != null) {
				// No bounds check here: the list view only asks for positions below getCount.
				Content item = contentList.get(position);
				holder.item_name.setText(item.getName());


				if (item.getImage_files() != null && item.getImage_files().size() > 0) {
					// Both branches pass the same three codes, so either kind of row picks its
					// picture the same way. A null result leaves the picture empty.
					ImageFile file = Tools.getImageUrl(item.getImage_files(), "3", "2", "1");
					if (file != null) {
						holder.item_pic.setImageURI(Uri.parse(file.getUrl()));
					}
				}
			}
		} else {
			if (mList != null) {
				SeriesItem item = mList.get(position);
				holder.item_name.setText(item.getItem_name());
				if (item.getImageFiles() != null && item.getImageFiles().size() > 0) {
					ImageFile file = Tools.getImageUrl(item.getImageFiles(), "3", "2", "1");
					if (file != null) {
						holder.item_pic.setImageURI(Uri.parse(file.getUrl()));
					}
				}
			}
		}


		return convertView;
	}

	/**
	 * Caches the views found once per inflated row, and is stored as that row's tag.
	 */
	class ViewHolder {
		ImageView item_pic;
		TextView item_update;
		TextView item_name;
		TextView item_comment;
		RelativeLayout layout_variety;
	}

}
