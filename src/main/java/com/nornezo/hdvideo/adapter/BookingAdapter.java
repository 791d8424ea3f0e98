/*
 * Displays a schedule of live programs as date header rows and program rows. The program list is
 * sorted and then flattened by Tools.changeBookingList into BookingData entries, and the view type
 * of each entry picks the layout. Programs dated today are colored by each entry's status, while
 * programs on any other day share the upcoming style. Calling setData or addData re-sorts the list
 * and rebuilds the flattened rows.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.BookingData;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.hdvideo.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookingAdapter extends BaseAdapter {

	private Context mContext;

	private List<LiveProgramDO> mLiveProgramDOList;

	private List<BookingData> mData;

	private LayoutInflater mInflater;

	/**
	 * The day is worked out once, when the adapter is created, and every row compares against that
	 * value.
	 */
	private String mToday = TimeTools.getDateLong(System.currentTimeMillis());

	public BookingAdapter(Context ctx, List<LiveProgramDO> list,
			LayoutInflater inflater) {
		this.mContext = ctx;
		this.mLiveProgramDOList = list;
		this.mInflater = inflater;

		// The caller's list is sorted in place, which needs LiveProgramDO to be Comparable.
		Collections.sort(mLiveProgramDOList);

		mData = Tools.changeBookingList(mLiveProgramDOList);

	}

	public void setData(List<LiveProgramDO> list) {
		this.mLiveProgramDOList = new ArrayList<LiveProgramDO>();
		addData(list);
	}

	public void addData(List<LiveProgramDO> list) {
		changeDataType(list);
	}

	/**
	 * Each addition re-sorts the whole program list and rebuilds mData from scratch, so the header
	 * rows always match the current program set.
	 */
	private void changeDataType(List<LiveProgramDO> list) {
		for (LiveProgramDO item : list) {
			mLiveProgramDOList.add(item);
		}

		Collections.sort(mLiveProgramDOList);

		mData = Tools.changeBookingList(mLiveProgramDOList);
	}

	public int getCount() {
		// mData is built in the constructor, so it is never null here.
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView beginTime;
		TextView name;
		TextView chanel;
		ImageView playing;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs getItemViewType to return a value from 0 to 1 here: 0 for a date header
		// and 1 for a program row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		// Type 0 is a date header that uses only the beginTime field of the holder.
		if (type == 0) {

			ViewHolder viewHolder = null;

			if (convertView == null) {

				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_booking_date,
						parent, false);
				viewHolder.beginTime = (TextView) convertView
						.findViewById(R.id.live_begin_date);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String old = mData.get(position).getDate();

			if (old.equals(mToday)) {
				// Today's header shows the word "today" in place of a formatted date.
				viewHolder.beginTime.setText("今天");
			} else {
				// The date is an eight-character yyyyMMdd string, split into year, month and day
				// and then joined with dashes.
				String year = old.substring(0, 4);
				String mouth = old.substring(4, 6);
				String date = old.substring(6);

				viewHolder.beginTime.setText(year + "-" + mouth + "-" + date);
			}

		} else {

			ViewHolder viewHolder = null;

			if (convertView == null) {

				viewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_booking_list,
						parent, false);
				viewHolder.playing = (ImageView) convertView
						.findViewById(R.id.live_playing_img);
				viewHolder.beginTime = (TextView) convertView
						.findViewById(R.id.live_begin_time);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.live_program_name);
				viewHolder.chanel = (TextView) convertView
						.findViewById(R.id.live_chanel);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			LiveProgramDO liveProgramDO = mData.get(position)
					.getLiveProgramDO();

			BookingData bookingData = mData.get(position);

			// Only programs airing today are colored by status; programs on any later date take
			// the upcoming style set below.
			if (liveProgramDO.beginDateString.equals(mToday)) {

				switch (bookingData.getStatus()) {
				// Status -1 marks a program that has already aired, drawn in the passed colors on
				// white.
				case -1:
					convertView.setBackgroundColor(0xffffffff);
					viewHolder.playing.setVisibility(View.INVISIBLE);
					viewHolder.beginTime.setTextColor(mContext.getResources()
							.getColor(R.color.booking_passed));
					viewHolder.name.setTextColor(mContext.getResources()
							.getColor(R.color.booking_passed));
					viewHolder.chanel.setTextColor(mContext.getResources()
							.getColor(R.color.detail_live_played_tx_color));
					break;

				// Status 0 marks the program now airing, drawn with a red background, white text
				// and a visible playing icon.
				case 0:
					convertView.setBackgroundColor(0xffe84b37);
					viewHolder.playing.setVisibility(View.VISIBLE);
					viewHolder.beginTime.setTextColor(mContext.getResources()
							.getColor(R.color.white));
					viewHolder.name.setTextColor(mContext.getResources()
							.getColor(R.color.white));
					viewHolder.chanel.setTextColor(mContext.getResources()
							.getColor(R.color.white));
					break;

				// Status 1 marks a program later today, drawn in the upcoming colors on white.
				case 1:
					convertView.setBackgroundColor(0xffffffff);
					viewHolder.playing.setVisibility(View.INVISIBLE);
					viewHolder.beginTime.setTextColor(mContext.getResources()
							.getColor(R.color.booking_coming));
					viewHolder.name.setTextColor(mContext.getResources()
							.getColor(R.color.booking_coming));
					viewHolder.chanel.setTextColor(mContext.getResources()
							.getColor(R.color.detail_live_played_tx_color));
					break;

				default:
					break;
				}

			} else {

				convertView.setBackgroundColor(0xffffffff);
				viewHolder.playing.setVisibility(View.INVISIBLE);
				viewHolder.beginTime.setTextColor(mContext.getResources()
						.getColor(R.color.booking_coming));
				viewHolder.name.setTextColor(mContext.getResources().getColor(
						R.color.booking_coming));
				viewHolder.chanel.setTextColor(mContext.getResources()
						.getColor(R.color.detail_live_played_tx_color));

			}

			// The hour and minute come from the BookingData entry, and the name and channel come
			// from its LiveProgramDO.
			viewHolder.beginTime.setText(bookingData.getHour() + ":"
					+ bookingData.getMinute());
			viewHolder.name.setText(liveProgramDO.nameSchedule);
			viewHolder.chanel.setText(mData.get(position).getLiveProgramDO().nameTVStation);

		}

		return convertView;
	}

}
