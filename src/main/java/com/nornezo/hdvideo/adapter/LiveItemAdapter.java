/*
 * Backs a list or grid of category cells, each a thumbnail and a name in the item_category layout,
 * fed from either a Content list or a Folder list. The constructor picks the mode from which
 * argument is non-null, and changeDatas copies the given items into the adapter's own lists.
 * getCount follows the mode flag, while getItem and getView test the lists directly. When both
 * lists are given, folder mode wins for counting.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;

import java.util.ArrayList;
import java.util.List;

public class LiveItemAdapter extends BaseAdapter {
	List<Content> mList = null;
	List<Folder> mFolders = null;
	Context mContext;
	/**
	 * True when rows are counted from folders. Set only in the constructor, where a non-null
	 * folder list overrides a non-null content list.
	 */
	boolean isTuWen;

	public LiveItemAdapter(Context context, List<Content> list,
			List<Folder> folders) {
		mContext = context;

		// Only the kind of list passed here gets a backing list. The other field stays null, so
		// getItem and getView skip it.
		if (list != null) {
			mList = new ArrayList<Content>();
			isTuWen = false;
		}

		if (folders != null) {
			mFolders = new ArrayList<Folder>();
			isTuWen = true;
		}

		changeDatas(list, folders);
	}

	@Override
	public int getCount() {
		int len = 0;
		if (isTuWen) {
			len = mFolders == null ? 0 : mFolders.size();
		} else {
			len = mList == null ? 0 : mList.size();
		}

		return len;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null) {
			return mList.get(position);
		}

		if (mFolders != null) {
			return mFolders.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends through changeDatas instead of replacing, so the count grows by the sizes added. The
	 * adapter does not notify its view itself.
	 */
	public void setData(List<Content> list, List<Folder> folders) {
		changeDatas(list, folders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_category, parent, false);
			holder = new LiveViewHolder();
			assert view != null;
			holder.imageView = (SimpleDraweeView) view
					.findViewById(R.id.channelImg);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			view.setTag(holder);
		} else {
			holder = (LiveViewHolder) view.getTag();
		}

		// Both blocks can run. When both lists exist, the folder's icon and name are written last
		// and are what shows.
		if (mList != null) {
			Content data = mList.get(position);
			holder.imageView.setImageURI(Uri.parse(data.getThumbnail()));
			holder.tvTitle.setText(data.getName());
		}

		if (mFolders != null) {
			Folder data = mFolders.get(position);
			// A fixed host-and-port prefix in the icon URL is swapped for another before parsing.
			// URLs without that prefix pass through unchanged.
			holder.imageView.setImageURI(Uri.parse(data.getIcon_url().replace(
					"http://203.0.113.1:8090", "http://203.0.113.2:8080")));
			holder.tvTitle.setText(data.getName());
		}

		return view;

	}

	class LiveViewHolder {
		SimpleDraweeView imageView;
		TextView tvTitle;
	}

	/**
	 * Content items are rebuilt as new objects carrying only name, thumbnail, url, code and
	 * description, so later edits to the caller's objects do not reach the adapter. Folders are
	 * added by reference.
	 */
	private void changeDatas(List<Content> item, List<Folder> folders) {
		if (item != null) {
			for (Content oldItem : item) {
				Content newItem = new Content();
				newItem.setName(oldItem.getName());
				newItem.setThumbnail(oldItem.getThumbnail());
				newItem.setUrl(oldItem.getUrl());
				if (TextUtils.isEmpty(newItem.getThumbnail())) {

				} else {
				}
				newItem.setCode(oldItem.getCode());
				newItem.setDescription(oldItem.getDescription());
				mList.add(newItem);
			}
		}

		if (folders != null) {
			for (Folder oldItem : folders) {
				mFolders.add(oldItem);
			}
		}
	}

}
