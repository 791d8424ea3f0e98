/*
 * Shows a focusable popup list whose rows the caller builds with addCaption and add and empties
 * with clearMenuItem. Row changes reach the screen only after show, showListview or showProgress
 * notifies the adapter. A click goes first to the listener, and the popup closes unless the
 * listener returns true or the row is the scan entry. showProgress drives a spinner on the scan
 * row, in addition to the showProgress flag each row carries. The popup is 280 dp wide and as tall
 * as its content.
 */
package com.nornezo.hdvideo.dlna.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.hdvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup listing the TVs: a caption row, one row per TV (its id is the TV's index) and the
 * scan entry (id 1000), whose row shows the spinner while a scan runs. A click on the scan entry
 * keeps the menu open to show what the scan finds; a click on any other row closes it unless the
 * listener returns true.
 */
public class tvPopupMenu {
	public static final int MENUID_SCAN = 1000;

	/**
	 * Plain row data that the adapter reads in getView; the add methods append rows in display
	 * order.
	 */
	public static class MenuItem {
		public int mItemID;
		public String mTitle;
		public String mDescription;
		public boolean mDisabled;
		public boolean mChecked;
		public boolean mShowProgress;
		/**
		 * Package-private, so code outside the package marks a caption only through addCaption.
		 */
		boolean mCaption;
	}

	public interface OnTVMenuItemClickListener {
		boolean onTVMenuItemClick(MenuItem item);
	}

	private final Context mContext;
	private final PopupWindow mPopup;
	private final ListView mListView;
	private final List<MenuItem> mItems = new ArrayList<MenuItem>();
	private final MenuAdapter mAdapter = new MenuAdapter();
	private OnTVMenuItemClickListener mListener = null;
	private boolean mScanning = false;

	public tvPopupMenu(Context context) {
		mContext = context;
		View root = LayoutInflater.from(context).inflate(R.layout.dlna_popuptvmenu, null);
		mListView = (ListView) root.findViewById(R.id.listview_menu);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mItems directly because the adapter adds no header rows.
				MenuItem item = mItems.get(position);
				// A missing listener counts as false, so without one a click still closes the menu
				// for every row except the scan entry.
				boolean keepOpen = mListener != null && mListener.onTVMenuItemClick(item);
				if (!keepOpen && item.mItemID != MENUID_SCAN) {
					closeMenu();
				}
			}
		});
		// Converts 280 dp to pixels: at density 2.0 the popup is 560 px wide, and the cast drops
		// any fraction.
		int width = (int) (280 * context.getResources().getDisplayMetrics().density);
		mPopup = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable must be set for the popup to react to touches outside it; colour 0
		// keeps it transparent.
		mPopup.setBackgroundDrawable(new ColorDrawable(0));
		mPopup.setOutsideTouchable(true);
	}

	public void addCaption(int id, String title) {
		// Captions are added disabled, so isEnabled makes them unclickable, yet getView draws
		// their title bold and not greyed.
		MenuItem item = newItem(id, title, null, true, false, false);
		item.mCaption = true;
	}

	public void add(int id, String title) {
		newItem(id, title, null, false, false, false);
	}

	public void add(int id, String title, String description, boolean disabled, boolean checked, boolean showProgress) {
		newItem(id, title, description, disabled, checked, showProgress);
	}

	private MenuItem newItem(int id, String title, String description, boolean disabled, boolean checked,
							 boolean showProgress) {
		MenuItem item = new MenuItem();
		item.mItemID = id;
		item.mTitle = title;
		item.mDescription = description;
		item.mDisabled = disabled;
		item.mChecked = checked;
		item.mShowProgress = showProgress;
		mItems.add(item);
		return item;
	}

	/**
	 * Does not refresh the list; call show or showListview after rebuilding.
	 */
	public void clearMenuItem() {
		mItems.clear();
	}

	public void setOnMenuItemClickListener(OnTVMenuItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mAdapter.notifyDataSetChanged();
		mPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/** Shows the rows as they are now, after they were rebuilt. */
	public void showListview() {
		mAdapter.notifyDataSetChanged();
	}

	public void showProgress(boolean show) {
		// mScanning affects only the row whose id is MENUID_SCAN.
		mScanning = show;
		mAdapter.notifyDataSetChanged();
	}

	public boolean isShowing() {
		return mPopup.isShowing();
	}

	public void closeMenu() {
		mPopup.dismiss();
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).mItemID;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes ListView ask isEnabled row by row, which is how disabled rows
			// and captions ignore clicks.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return !mItems.get(position).mDisabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view keeps the last row's state, so every field below is set again for
			// each row.
			View view = convertView != null ? convertView
					: LayoutInflater.from(mContext).inflate(R.layout.dlna_popuptvmenu_item, parent, false);
			MenuItem item = mItems.get(position);
			TextView title = (TextView) view.findViewById(R.id.textView_menuitem_title);
			title.setText(item.mTitle);
			title.setTypeface(null, item.mCaption ? Typeface.BOLD : Typeface.NORMAL);
			title.setEnabled(item.mCaption || !item.mDisabled);
			TextView description = (TextView) view.findViewById(R.id.textView_menuitem_description);
			description.setText(item.mDescription);
			description.setVisibility(item.mDescription == null ? View.GONE : View.VISIBLE);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_menu);
			checkBox.setChecked(item.mChecked);
			checkBox.setVisibility(item.mChecked ? View.VISIBLE : View.GONE);
			// For example, the scan row shows the spinner while scanning even when its own
			// mShowProgress is false.
			boolean progress = item.mShowProgress || (mScanning && item.mItemID == MENUID_SCAN);
			view.findViewById(R.id.progressBar_menuitem).setVisibility(progress ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
