/*
 * Shows a grid of categories in a full-screen drop-down PopupWindow under a given view and passes
 * taps on grid items to a listener from the caller. The constructor stores the list, the
 * highlighted index and an optional arrow image, then builds the popup at once, so togglePopupView
 * can be called right after construction. Toggling alternates between showing and dismissing.
 * Every dismissal, from the shadow area, a toggle or the window itself, runs the dismiss listener
 * that puts the arrow image back to its collapsed drawable.
 */
package com.nornezo.hdvideo.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.CategoryDO;

import java.util.List;

/**
 * 流行  类型 Layout
 */

public class CategoryPopupView {

	private Activity thisActivity = null;
	private View popupView = null;
	private PopupWindow mPopupWindow = null;
	private List<CategoryDO> mList = null;
	private GridView gridview = null;
	/**
	 * Position that the adapter draws with the highlighted icon and color; it is only set in the
	 * constructor, so the highlight stays on that row for the life of this popup.
	 */
	private int mIndex = 0;
	private ImageView imgvRow = null; // 向下的箭头

	private AdapterView.OnItemClickListener itemClickListener; // 到用处放置监听器

	/** popupView 的搭载控件的事件监听，转发给其它接口 start **/
	private AdapterView.OnItemClickListener popupItemCLickListener = new AdapterView.OnItemClickListener() {

		// Forwards the grid's own arguments unchanged; since getItem returns null, the caller must
		// map position to its own copy of the list.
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
	 * @param vImgvRow 向下的箭头view
	 * @param pList 数据列表
	 * @param itemClickListener 点击相应监听器
	 * @param index 默认定位， 将以这个进行进行 默认定位
	 */
	public CategoryPopupView(Activity thisActivity, ImageView vImgvRow, List<CategoryDO> pList
			, AdapterView.OnItemClickListener itemClickListener, int index) {
		this.thisActivity = thisActivity;
		this.itemClickListener = itemClickListener;
		mList = pList;
		mIndex = index;
		imgvRow = vImgvRow;
		initPopupView();
	}


	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}


	/** 初始化分类popupView **/
	private void initPopupView() {
		popupView = LayoutInflater.from(thisActivity).inflate(
				R.layout.category_pop, null);
		gridview = (GridView) popupView.findViewById(R.id.grid_pop);
		FrameLayout shadow = (FrameLayout) popupView
				.findViewById(R.id.pop_shadow);
		// The inflated layout fills the window, so taps on the shadow area around the grid land
		// here and close the popup, which also restores the arrow through the dismiss listener.
		shadow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		MyArrayAdapter adapter = new MyArrayAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(popupItemCLickListener);

		popupView.setVisibility(View.INVISIBLE);//一开始就设到这么不显示
		
		// 使用PopupWindow显示分类
				mPopupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT, true);
		// 设置PopupWindow属性
		mPopupWindow.setFocusable(true);
		// A background drawable is given so the window reacts to outside touches and the back key;
		// without one those touches may not dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				//缩回箭头
				if(imgvRow != null){
					imgvRow.setImageResource(R.drawable.sanjiaoxing);
				}
			}
		});
	}

	public void togglePopupView(View parentView){
		togglePopupView(parentView, 0,0);
	}

	/** 切换 分类popupView **/
	public void togglePopupView(View parentView, int xoff, int yoff) {
		// Showing switches the arrow to its open drawable; hiding only calls dismiss, and the
		// arrow is reset in the dismiss listener rather than here.
		if (mPopupWindow != null) {
			if (!mPopupWindow.isShowing()) {
				popupView.setVisibility(View.VISIBLE);//设为可见

				mPopupWindow.showAsDropDown(parentView,xoff,yoff);
				if(imgvRow != null){
					imgvRow.setImageResource(R.drawable.sanjiaoxing_p);
				}
			} else {
				popupView.setVisibility(View.INVISIBLE);//设为不可见
				mPopupWindow.dismiss();
			}
		}
	}

	//流行 类型 adapter
	class MyArrayAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(thisActivity);

		public MyArrayAdapter() {

		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so getView never reads mList in that case.
			return mList == null ? 0 : mList.size() ;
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
				view = inflater.inflate(R.layout.item_category_main, parent,
						false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.cate_main_icon);
				holder.textView = (TextView) view
						.findViewById(R.id.cate_main_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.textView.setText(mList.get(position).name);

			// The row at mIndex uses the CategoryDO's iconId_y and the tab_text_off color; every
			// other row uses iconId and text_category_no. Both branches set both values because
			// recycled rows keep the last icon and color.
			if (position == mIndex) {
				holder.imageView.setImageResource(mList.get(position).iconId_y);
				holder.textView.setTextColor(MyApplication.context.getResources().
						getColor(R.color.tab_text_off));
			} else {
				holder.imageView.setImageResource(mList.get(position).iconId);
				holder.textView.setTextColor(MyApplication.context.getResources().
						getColor(R.color.text_category_no));
			}
			return view;
		}

		class ViewHolder {
			ImageView imageView;
			TextView textView;
		}

	}

}
