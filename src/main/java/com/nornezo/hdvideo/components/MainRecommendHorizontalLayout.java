/*
 * Lays out two MainItem posters side by side and fills them from a list of Content. setData puts
 * the first entry in the left item and the second, if any, in the right. It hides an item whose
 * slot has no entry, and hides the whole layout when neither item is visible. updateItem sets each
 * item's data and labels, with an episode-count hint for series. The remaining public methods show
 * or hide extra text on both items or set their poster layout params.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

public class MainRecommendHorizontalLayout extends RelativeLayout {

	private final String TAG = "MainRecommendHorizontalLayout";

	private MainItem mLeftMainItem, mRightMainItem;

	public MainRecommendHorizontalLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public MainRecommendHorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public MainRecommendHorizontalLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_main_recommend_horizontal,
				this, true);
		mLeftMainItem = (MainItem) findViewById(R.id.left_mainItem);
		mRightMainItem = (MainItem) findViewById(R.id.right_mainItem);
	}

	/**
	 * 设置界面展现的数据细节
	 * 
	 * @param contents
	 *            界面数据集合
	 */
	public void setData(List<Content> contents, String imageType) {
		// With nothing to show, GONE collapses the whole layout so it takes no space.
		if (contents == null || contents.isEmpty()) {
			this.setVisibility(View.GONE);
			return;
		}

		updateItem(mLeftMainItem, contents.get(0),imageType);
		if (contents.size() > 1) {
			updateItem(mRightMainItem, contents.get(1),imageType);
		} else {
			// INVISIBLE rather than GONE keeps the right item's space in the layout.
			mRightMainItem.setVisibility(View.INVISIBLE);
		}

		// The left item is INVISIBLE when the first entry is null, so the layout is hidden only
		// when both items are hidden.
		if (mLeftMainItem.getVisibility() == View.VISIBLE
				|| mRightMainItem.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * A null content hides the item but keeps its space; otherwise the item gets its data, a
	 * series hint or none, bottom text size 12.0F and hidden below text, and is then made visible.
	 */
	private void updateItem(MainItem mainItem, Content content, String imageType) {
		if (content == null) {
			mainItem.setVisibility(INVISIBLE);
		} else {
			mainItem.setData(content,imageType);
			mainItem.hideCorner();
			if (isSeries(content)) {
				String desc = null;
				// The two counts are compared with equals: equal values show 全N集 (20 and 20 give
				// 全20集); otherwise 更新到 is shown with the update count (18 against 20 gives
				// 更新到18集).
				if (content.getUpdate_items().equals(content.getItems())) {
					desc = "全"+content.getItems()+"集";
				} else {
					desc = "更新到" + content.getUpdate_items() + "集";
				}
				mainItem.showHintTV(desc);
			} else {
				mainItem.hideHintTV();
			}

			mainItem.setPosterBottomTVSize(12.0F);
			mainItem.hideBelowTV();
			mainItem.setVisibility(VISIBLE);
		}
	}

	private boolean isSeries(Content content) {
		if (content == null) {
			return false;
		}
		return content.isSeries();
	}

	public void setItemPosterParams(LinearLayout.LayoutParams params) {
		mLeftMainItem.setImageContainerParams(params);
		mRightMainItem.setImageContainerParams(params);
	}

	/**
	 * The show helpers act only on visible items, so a hidden slot stays blank; the hide helpers
	 * act regardless of visibility.
	 */
	public void showLeftBelowTV() {
		if (mLeftMainItem.getVisibility() == VISIBLE) {
			mLeftMainItem.showBelowTV();
		}
	}

	public void showRightBelowTV() {
		if (mRightMainItem.getVisibility() == VISIBLE) {
			mRightMainItem.showBelowTV();
		}
	}

	public void showBelowTV() {
		showLeftBelowTV();
		showRightBelowTV();
	}

	public void showLeftPosterBottomTV() {
		if (mLeftMainItem.getVisibility() == VISIBLE) {
			mLeftMainItem.showPosterBottomTV();
		}
	}

	public void hideLeftPosterBottomTV() {
		mLeftMainItem.hidePosterBottomTV();
	}

	public void showRightPosterBottomTV() {
		if (mRightMainItem.getVisibility() == VISIBLE) {
			mRightMainItem.showPosterBottomTV();
		}
	}

	public void hideRightPosterBottomTV() {
		mRightMainItem.hidePosterBottomTV();
	}

	public void showPoseterBottomTV() {
		showLeftPosterBottomTV();
		showRightPosterBottomTV();
	}

	public void hidePosterBottomTV() {
		hideLeftPosterBottomTV();
		hideRightPosterBottomTV();
	}

}
