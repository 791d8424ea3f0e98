/*
 * Shows a wrap-content drop-down PopupWindow holding a short list of definition choices and
 * forwards a tapped row's position to the caller's listener. The constructor builds the popup
 * immediately; togglePopupView then shows it under an anchor, or dismisses it if it is already
 * showing. Row text comes from fixed labels chosen by position, so the passed list only decides
 * the row count.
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
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Tools;

import java.util.List;

/**
 * 清晰度 选择 popup
 */

public class DefinitionPopupView {

	private Activity thisActivity = null;
	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private List<CategoryDO> mList = null;
	private ListView listView = null;


	private AdapterView.OnItemClickListener itemClickListener; // 到用处放置监听器

	/** popupView 的搭载控件的事件监听，转发给其它接口 start **/
	private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener() {

		// Only position and id reach the caller usefully, since getItem returns null; positions 0
		// to 2 follow the fixed label order in getView.
		@Override //此方法将调用 搭载该方法的控件的事件接口，同时只调用一个
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
			
		}
	};
	/** popupView 的搭载控件的事件监听 ， 转发给其它接口 end **/


	/**
	 * 构造器
	 * @param thisActivity 使用该popupView 的 activity
	 * @param pList 数据列表
	 * @param itemClickListener 点击相应监听器
	 */
	public DefinitionPopupView(Activity thisActivity, List<CategoryDO> pList
			, AdapterView.OnItemClickListener itemClickListener) {
		this.thisActivity = thisActivity;
		this.itemClickListener = itemClickListener;
		mList = pList;
		initPopupView();
	}


	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}


	/** 初始化分popupView **/
	private void initPopupView() {
		popupView = LayoutInflater.from(thisActivity).inflate(
				R.layout.pop_definition, null);
		listView = (ListView) popupView.findViewById(R.id.pop_defi_listview);

		MyArrayAdapter adapter = new MyArrayAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(popupItemCLickListener);

		popupView.setVisibility(View.INVISIBLE);//一开始就设到这么不显示
		
		// 使用PopupWindow显示信息
				mPopupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow属性
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	/** 切换popupView **/
	public void togglePopupView(View parentView){
		// Converts -14 dp to pixels, so the default toggle pulls the popup 14 dp up over its
		// anchor instead of placing it just below.
		int offsetY = Tools.dip2px(MyApplication.context,-14);
		togglePopupView(parentView, 0,offsetY);
	}

	/** 切换popupView **/
	public void togglePopupView(View parentView, int xoff, int yoff) {
		// If the window is already showing, the same call hides it, so one button can both open
		// and close the popup.
		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);//设为可见

				mPopupWindow.showAsDropDown(parentView,xoff,yoff);
			} else {
				popupView.setVisibility(View.INVISIBLE);//设为不可见
				mPopupWindow.dismiss();
			}
		}
	}

	//清晰度 adapter
	class MyArrayAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(thisActivity);

		public MyArrayAdapter() {

		}

		@Override
		public int getCount() {
			// With no list the adapter still reports three rows, one for each fixed label in
			// getView; with a list, its size is the row count.
			return mList == null ? 3 : mList.size() ;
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
			final ViewHolder holder;

			if (view == null) {
				view = inflater.inflate(R.layout.pop_defi_item, parent,false);
				holder = new ViewHolder();
				holder.textView = (TextView) view
						.findViewById(R.id.pop_defi_itemname);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Labels depend only on position: 0, 1 and 2 get the three fixed strings, and any
			// other position leaves the text the row already had, from its layout or from
			// recycling.
			switch (position){
				case 0:
					holder.textView.setText("高清");
					break;
				case 1:
					holder.textView.setText("标清");
					break;
				case 2:
					holder.textView.setText("流畅");
					break;
				default:
					break;
			}

			return view;
		}

		class ViewHolder {
			TextView textView;
		}

	}

}
