/*
 * Shows play history grouped under date headers, with rows that can be checked for deletion in
 * edit mode. Tools.changeHistoryData turns the raw PlayHistoryDO entries into display rows
 * (BookingData). Type 0 rows are date headers and all other types are entries, and every count,
 * position and selection refers to those display rows. Selected positions live in a set shared
 * with the caller. Binding an entry and toggling a check both post the set to the handler as a
 * SELECT_MAP message, and a toggle also reports the count to PlayHistoryActivity.
 */
package com.nornezo.hdvideo.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.PlayHistoryActivity;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.BookingData;
import com.nornezo.hdvideo.model.PlayHistoryDO;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayHistoryAdapter extends BaseAdapter {
	/**
	 * Display rows derived from mPlayHistoryDoList and rebuilt whenever entries are added.
	 */
	private List<BookingData> mData = new ArrayList<BookingData>();
	private List<PlayHistoryDO> mPlayHistoryDoList = null;
	private LayoutInflater mInflater = null;
	private Set<Integer> mSelectMap = null;
	private boolean isSelectAll = false;
	private boolean isEdit = false;
	private Activity activity = null;
	private Handler mHandler;
	public static final int SELECT_MAP = 1;

	public PlayHistoryAdapter(LayoutInflater inflater,
			List<PlayHistoryDO> list, Set<Integer> map, Handler handler,
			Activity act) {
		mInflater = inflater;
		mPlayHistoryDoList = list;
		// The constructor's list becomes the raw list itself, and later addData calls append to
		// it.
		mData = Tools.changeHistoryData(mPlayHistoryDoList);
		mSelectMap = map;

		if (mSelectMap == null) {
			mSelectMap = new HashSet<Integer>();
		}

		activity = act;
		mHandler = handler;
	}

	public List<BookingData> getData() {
		return mData;
	}

	/**
	 * Replaces rather than appends: a new raw list is started, then addData fills it and rebuilds
	 * the rows. The selection set is not cleared, so its positions now index the new rows.
	 */
	public void setData(List<PlayHistoryDO> list) {
		mPlayHistoryDoList = new ArrayList<PlayHistoryDO>();
		addData(list);
	}

	public void addData(List<PlayHistoryDO> list) {
		for (PlayHistoryDO item : list) {
			this.mPlayHistoryDoList.add(item);
		}

		this.mData = Tools.changeHistoryData(mPlayHistoryDoList);

	}

	@Override
	public int getCount() {
		// Counts date headers too. getRealDataCount gives the number of history entries without
		// them.
		return mData.size();
	}

	public int getRealDataCount() {
		return mPlayHistoryDoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two row kinds, so getItemViewType may only return 0 or 1, because the list
		// view files recycled views by that value.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).getType();
	}

	public void setEdit(boolean flag) {
		this.isEdit = flag;
	}

	public void selectAll() {
		isSelectAll = true;

		if (mPlayHistoryDoList != null) {
			int len = mData.size();
			// Adds the row position of every entry, skipping date headers, to match getView.
			for (int i = 0; i < len; i++) {
				if (mData.get(i).getType() != 0) {
					mSelectMap.add(i);
				}
			}
		}
	}

	public Set<Integer> getSelected() {
		return mSelectMap;
	}

	public void doNotSelectAll() {
		isSelectAll = false;
		mSelectMap.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The new holder is kept only for a freshly inflated view. A recycled view of the same
		// type brings its own.
		ViewHolder holder = new ViewHolder();
		if (type == 0) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_playhistory_date,
						parent, false);
				holder.date = (TextView) convertView
						.findViewById(R.id.history_date_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.date.setText(mData.get(position).getDate());
		} else {
			// While select-all is on, each entry row drawn is added, so rows added after selectAll
			// are picked up as they appear.
			if (isSelectAll) {
				mSelectMap.add(position);
				MyLog.e("History add postion=" + mSelectMap);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_playhistory,
						parent, false);

				holder.pic = (ImageView) convertView
						.findViewById(R.id.local_more_item_check);
				holder.img = (SimpleDraweeView) convertView
						.findViewById(R.id.local_more_item_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.local_more_item_title);

				holder.text = (TextView) convertView
						.findViewById(R.id.local_more_item_text);
				holder.text_ll = (LinearLayout) convertView
						.findViewById(R.id.item_text_ll);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PlayHistoryDO playHistoryDO = mData.get(position)
					.getPlayHistoryDO();
			// The episode is shown as stored, without the +1 that Local2Adapter applies.
			if (playHistoryDO.isSeries()) {
				holder.title.setText(playHistoryDO.name + "   第 "
						+ playHistoryDO.episode + " 集");
			} else {
				holder.title.setText(playHistoryDO.name);
			}
			if (!playHistoryDO.isLive()) {
				holder.text_ll.setVisibility(View.VISIBLE);
				long curr = playHistoryDO.current_time;
				long size = playHistoryDO.duration;
				// Truncated percentage watched: 300 of 1200 gives 25, shown in the "watched to"
				// text. 0 gives the under-a-minute text, and above 90 counts as finished. With a
				// zero duration the division gives Infinity, which casts to Integer.MAX_VALUE and
				// shows as finished, or NaN when current is also 0, which casts to 0.
				int per = (int) (((double) curr / size) * 100);
				if (per == 0) {
					holder.text.setText("观看少于1分钟");
				} else if (per > 90) {
					holder.text.setText("已看完");
				} else {
					holder.text.setText("已看至" + per + "%");
				}
			} else {
				holder.text_ll.setVisibility(View.GONE);
			}
			// With no picture, the image view is cleared.
			if (playHistoryDO.pic != null && !playHistoryDO.pic.equals("")) {
				holder.img.setImageURI(Uri.parse(playHistoryDO.pic));
			} else {
				holder.img.setImageURI((Uri) null);
			}

			holder.pic.setTag(position);
			// The row position is read from the tag at click time, because the view may have been
			// recycled for another row.
			holder.pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer pos = (Integer) v.getTag();
					if (!mSelectMap.contains(pos)) {
						MyLog.e("History add="
								+ String.valueOf(mSelectMap));
						mSelectMap.add(pos);
						v.setBackgroundResource(R.drawable.local_chosen);
					} else {

						mSelectMap.remove(pos);
						MyLog.e("History remove="
								+ String.valueOf(mSelectMap));
						// Unchecking any row ends select-all, so later binds stop re-adding
						// positions.
						isSelectAll = false;
						v.setBackgroundResource(R.drawable.local_to_choose);
					}

					synSelectMap();
					((PlayHistoryActivity) activity)
							.setDeleteCount(mSelectMap.size());
				}
			});
			if (isEdit) {
				holder.pic.setVisibility(View.VISIBLE);
			} else {
				holder.pic.setVisibility(View.GONE);
			}

			// Posted on each bind of an entry row, but never for date headers.
			synSelectMap();
			if (mSelectMap != null && mSelectMap.contains(position)) {
				holder.pic.setBackgroundResource(R.drawable.local_chosen);
			} else {
				holder.pic.setBackgroundResource(R.drawable.local_to_choose);
			}
		}
		return convertView;
	}

	class ViewHolder {
		SimpleDraweeView img;
		TextView title;
		TextView date;
		TextView text;
		LinearLayout text_ll;
		ImageView pic;
	}

	/**
	 * The message carries the live set, not a copy, so the handler also sees later changes.
	 */
	private void synSelectMap() {
		Message msg = new Message();
		msg.what = SELECT_MAP;
		msg.obj = mSelectMap;
		mHandler.sendMessage(msg);
	}

}
