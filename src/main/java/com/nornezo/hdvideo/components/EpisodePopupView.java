/*
 * Drop-down popup that lists episodes as numbered rows, with one row highlighted. The constructor
 * inflates the list, binds an adapter over the given array and forwards row clicks to the caller's
 * listener. setPos moves the highlight, and togglePopupView shows the window under an anchor view
 * or dismisses it. The array only sets how many rows there are; each row shows its position plus
 * one, not the array text.
 */
package com.nornezo.hdvideo.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Tools;

public class EpisodePopupView {

	private View 				popupView 		= null;

	private PopupWindow mPopupWindow 				= null;

	private Activity  thisActivity = null;

	private String[] mList = null;

	private ListView listView = null;

	private MyArrayAdapter adapter = null;

	private AdapterView.OnItemClickListener itemClickListener = null;

	/**
	 * Passes list clicks to the caller's listener with the position and id unchanged, and ignores
	 * them when no listener was given.
	 */
	private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(itemClickListener!=null){
				itemClickListener.onItemClick(parent, view, position, id);
			}
		}
	};
	
	public EpisodePopupView(Activity thisActivity, String[] list, AdapterView.OnItemClickListener itemClickListener) {
		this.thisActivity = thisActivity;
		this.itemClickListener = itemClickListener;
		mList = list;
		initPopupView();
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}
	
	private void initPopupView() {
		popupView = LayoutInflater.from(thisActivity).inflate(R.layout.pop_episode, null);

		listView = (ListView) popupView.findViewById(R.id.pop_epi_listview);

		adapter = new MyArrayAdapter();

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(popupItemCLickListener);


		popupView.setVisibility(View.INVISIBLE);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Takes a zero-based position. notifyDataSetChanged makes the list rebind its rows, so the
	 * highlight moves at once.
	 */
	public void setPos(int pos){
		if(adapter!=null){
			adapter.setPos(pos);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The default vertical offset is minus 14 dp, converted by Tools.dip2px, which pulls the
	 * drop-down up toward the anchor.
	 */
	public void togglePopupView(View parentView) {
		togglePopupView(parentView,0, Tools.dip2px(MyApplication.context, -14));
	}

	public void togglePopupView(View parentView, int xOff, int yOff) {
		if (mPopupWindow == null) return;
		if (!mPopupWindow.isShowing()) {
			popupView.setVisibility(View.VISIBLE);
			// showAsDropDown places the window below the anchor, shifted by the given offsets.
			mPopupWindow.showAsDropDown(parentView, xOff, yOff);
		} else {
			popupView.setVisibility(View.INVISIBLE);
			mPopupWindow.dismiss();
		}
	}


	/**
	 * Adapter whose row count is the array length. mPos marks the one row drawn with the
	 * highlighted background.
	 */
	class MyArrayAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		private int mPos = 0;

		public MyArrayAdapter() {
			inflater = LayoutInflater.from(thisActivity);
		}

		public void setPos(int pos){
			mPos = pos;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.length;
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pop_episode_item, parent, false);
				// The holder keeps the row's text view, so recycled rows skip findViewById.
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.pop_epi_itemname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Labels are 1-based: position 0 shows "1".
			viewHolder.textView.setText((position + 1) + "");
			// Both branches set a background, so a recycled row loses any stale highlight.
			if(position == mPos){
				viewHolder.textView.setBackgroundResource(R.drawable.dld_middle_red);
			} else {
				viewHolder.textView.setBackgroundResource(R.drawable.dld_middle);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView textView;
		}
	}
}
