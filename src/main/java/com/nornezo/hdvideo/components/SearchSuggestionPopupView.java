/*
 * Manages a dropdown popup that lists up to eight search suggestions under an anchor view and
 * forwards row taps to a listener supplied by the caller. The constructor stores the activity and
 * the list before building the popup, because the adapter's inflater and its rows read them. mList
 * is shared by this class and its adapter: refresh swaps it through the adapter and notifies the
 * ListView. togglePopupView shows or hides the popup.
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

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.SearchSuggestionDO;

import java.util.List;

public class SearchSuggestionPopupView {

	private Activity thisActivity;
	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private List<SearchSuggestionDO> mList = null;

	private MyArrayAdapter adapter = null;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * 列表项点击监听器
	 */
	private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position passed on is the row index, which is also the index into the current
			// suggestion list because rows map one to one onto it.
			if (itemClickListener != null) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
		}
	};

	public SearchSuggestionPopupView(Activity activity, List<SearchSuggestionDO> list,
			AdapterView.OnItemClickListener itemClickListener) {
		this.thisActivity = activity;
		this.itemClickListener = itemClickListener;
		this.mList = list;
		initPopupView();
	}

	/**
	 * Does nothing before the adapter exists. The constructor always creates the adapter, so after
	 * construction the new list is shown at once.
	 */
	public void refresh(List<SearchSuggestionDO> list) {
		if (adapter != null) {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	private void initPopupView() {

		popupView = LayoutInflater.from(thisActivity).inflate(R.layout.suggestion, null);
		ListView listView = (ListView) popupView.findViewById(R.id.listview_suggestion);
		adapter = new MyArrayAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(popupItemCLickListener);
		// The content stays invisible until togglePopupView shows it, and togglePopupView hides it
		// again when it dismisses the popup.
		popupView.setVisibility(View.INVISIBLE);
		// Width matches the parent and height wraps the rows, so the list height follows getCount.
		this.mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		this.mPopupWindow.setFocusable(true);
		// 设置允许在外点击消失
		this.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置可以点击外部消失
		this.mPopupWindow.setOutsideTouchable(true);
	}

	public void togglePopupView(View victim) {
		togglePopupView(victim, 0, 0);
	}

	/**
	 * Each call flips the state. A hidden popup opens below victim, shifted by the pixel offsets,
	 * and a showing one is dismissed.
	 */
	public void togglePopupView(View victim, int xoffInPixels, int yoffInPixels) {
		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);
				mPopupWindow.showAsDropDown(victim, xoffInPixels, yoffInPixels);
			} else {
				popupView.setVisibility(View.INVISIBLE);
				mPopupWindow.dismiss();
			}

		}
	}

	class MyArrayAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		{
			// Runs when initPopupView creates the adapter, which is after thisActivity has been
			// set.
			this.inflater = LayoutInflater.from(thisActivity);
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
			ViewHolder cache;
			if (view == null) {
				view = inflater.inflate(R.layout.item_search_suggestion, parent, false);
				cache = new ViewHolder();
				cache.textView = (TextView) view.findViewById(R.id.search_his_sugg_name);
				view.setTag(cache);
			} else {
				cache = (ViewHolder) view.getTag();
			}
			// Rows reuse recycled views through the ViewHolder stored in the tag, so only the text
			// is rebound here.
			cache.textView.setText(mList.get(position).name);

			return view;
		}

		@Override
		public int getCount() {

			// Caps the row count at 8, so a list of 12 suggestions shows rows 0 to 7 and a null
			// list shows none.
			if (mList == null) {
				return 0;
			} else if (mList.size() > 8) {
				return 8;
			} else {
				return mList.size();
			}
		}

		public void setData(List<SearchSuggestionDO> list) {
			// Writes the outer list field, so getView and getCount read the new list on the next
			// layout pass.
			SearchSuggestionPopupView.this.mList = list;
		}

		class ViewHolder {
			TextView textView;
		}
	}
}
