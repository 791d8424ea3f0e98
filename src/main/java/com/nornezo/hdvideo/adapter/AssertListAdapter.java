/*
 * Feeds a grid or list with one item view per Content entry, as a horizontal tile half the screen
 * wide or a vertical tile a third of the screen wide. The adapter copies incoming items into its
 * own ArrayList, so later additions append to that copy and not to the caller's list. The layout
 * is chosen per call from mImageType, which can be switched with setImageType.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.components.HorizontalItemView;
import com.nornezo.hdvideo.components.VerticalItemView;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;

import java.util.ArrayList;
import java.util.List;

public class AssertListAdapter extends BaseAdapter {

	public static final int TYPE_H = 1;
	public static final int TYPE_V = 2;

	Context mContext;
	// 数据list
	List<Content> mList = null;

	/**
	 * TYPE_H selects the horizontal tile; any other value, TYPE_V included, selects the vertical
	 * one.
	 */
	int mImageType = TYPE_H;// 图片类型

	CategoryDO mCategoryType;

	public AssertListAdapter(Context ctx, List<Content> list,
			CategoryDO categoryType, int imageType) {
		mContext = ctx;
		setData(list);
		this.mImageType = imageType;
		this.mCategoryType = categoryType;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private int width = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 26)) / 2;
	private int height = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 130 / 330;
	private int subheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 30)) * 96 / 330;

	/**
	 * Three tiles across with 38 dp of gaps. If dip2px(38) returns 114 on a 1080-pixel screen,
	 * sixwidth is 966/3 = 322 and sixheight is 966*171/318 = 519.
	 */
	private int sixwidth = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 38)) / 3;
	private int sixheight = (Constants.screen_width - Tools.dip2px(
			MyApplication.context, 38)) * 171 / 318;

	public void setImageType(int imageType) {
		this.mImageType = imageType;
	}

	public void setData(List<Content> list) {
		// A new ArrayList is made on every call, so setData replaces the contents while addDatas
		// appends to them.
		this.mList = new ArrayList<Content>();
		addDatas(list);
	}

	public void addDatas(List<Content> list) {
		changeDataType(list);
	}

	private void changeDataType(List<Content> list) {
		// The for-each throws NullPointerException when list is null.
		for (Content item : list) {
			mList.add(item);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		// A new item view is built on every call, so convertView is never reused and each row gets
		// fresh layout params.
		if (mImageType == TYPE_H) {

			vi = new HorizontalItemView(mContext, mList.get(position),
					mCategoryType);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			vi.setLayoutParams(lp);

		} else {
			vi = new VerticalItemView(mContext, mList.get(position));
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(sixwidth, sixheight);
			vi.setLayoutParams(lp);
		}

		return vi;
	}
}
