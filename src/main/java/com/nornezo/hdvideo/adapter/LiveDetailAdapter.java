/*
 * Lists a channel's schedule as time and name rows. The constructor works out which entry is on
 * now by comparing each begin time with the current time. getView highlights that row and shows
 * its playing label, but only while pid is 0. Begin times are read as strings whose first four
 * characters are hours then minutes.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Schedule;

import java.util.List;

public class LiveDetailAdapter extends BaseAdapter {
	List<Schedule> mList = null;
	Context mContext;
	/**
	 * When 0, the on-air row is highlighted. Any other value set through setId shows every row
	 * plain.
	 */
	private int pid = 0;
	private int size = 0;
	/**
	 * Index of the entry on air, computed only in the constructor. setData does not change it.
	 */
	private int playPos = 0;

	public LiveDetailAdapter(Context context, List<Schedule> list,
			String currentTime) {
		this.mList = list;
		this.mContext = context;
		if (mList != null) {
			size = mList.size();
			for (int i = 0; i < size; i++) {
				String startTime = mList.get(i).getBegin_time();
				// If no earlier entry matches, the loop ends on the last entry. With current
				// "0700" in the example above, playPos becomes 2.
				if (i == size - 1) {
					playPos = size - 1;
				} else {
					String nextTime = mList.get(i + 1).getBegin_time();
					// Times are compared as strings, so this relies on a fixed-width format. With
					// begin times "0800", "0930" and "1100" and current "1000", i = 1 matches,
					// because "0930" ≤ "1000" ≤ "1100".
					if (currentTime.compareTo(startTime) >= 0
							&& nextTime.compareTo(currentTime) >= 0) {
						playPos = i;
						break;
					}
				}
			}
		}

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	public int getPlayPosition(){
		return playPos;
	}

	public void setId(int id) {
		this.pid = id;
	}

	public void setData(List<Schedule> list) {
		mList = list;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		LiveDetailHolder holder = null;
		if (null == view) {
			// Inflated without a parent, so the row's root layout params from the XML are not
			// applied.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_detail_live, null);
			holder = new LiveDetailHolder();
			assert view != null;
			holder.time = (TextView) view.findViewById(R.id.item_live_time);
			holder.text = (TextView) view.findViewById(R.id.item_live_text);
			holder.playing = (TextView) view
					.findViewById(R.id.item_live_playing);
			view.setTag(holder);
		} else {
			holder = (LiveDetailHolder) view.getTag();
		}

		// The playing label is kept in the layout as INVISIBLE, not GONE, so text stays aligned
		// across rows.
		if (pid == 0) {
			if (position == playPos) {
				holder.playing.setVisibility(View.VISIBLE);
				holder.playing.setTextColor(mContext.getResources().getColor(
						R.color.tab_text_off));
				holder.time.setTextColor(mContext.getResources().getColor(
						R.color.tab_text_off));
				holder.text.setTextColor(mContext.getResources().getColor(
						R.color.tab_text_off));
			} else {
				holder.playing.setVisibility(View.INVISIBLE);
				holder.playing.setTextColor(mContext.getResources().getColor(
						R.color.text_series));
				holder.time.setTextColor(mContext.getResources().getColor(
						R.color.text_series));
				holder.text.setTextColor(mContext.getResources().getColor(
						R.color.text_series));
			}
		} else {
			holder.playing.setVisibility(View.INVISIBLE);
			holder.playing.setTextColor(mContext.getResources().getColor(
					R.color.text_series));
			holder.time.setTextColor(mContext.getResources().getColor(
					R.color.text_series));
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.text_series));
		}
		// Needs at least four characters. A value such as "0930" is shown as "09:30".
		String old = mList.get(position).getBegin_time();
		String hours = old.substring(0, 2);
		String minute = old.substring(2, 4);
		holder.time.setText(hours + ":" + minute);
		holder.text.setText(mList.get(position).getName());
		return view;
	}

	class LiveDetailHolder {
		TextView time;
		TextView text;
		TextView playing;
	}

}
