/*
 * Fills a vertical card from a MainRecommendLayoutData: an optional title, one top poster taken
 * from the first banner entry, and the recommend list split into two horizontal rows, with the
 * first two entries above and the rest below. Every constructor runs initLayout, which inflates
 * the card and caches its child views, so setData can be called at any time afterwards. Each
 * setData call with non-null data sets every part's visibility again from the new data, so the
 * same instance can be refilled. Poster size and the image type string passed to the rows depend
 * on whether the title matches one of two section names.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

/**
 * 推荐项布局
 */
public class MainRecommendLayout extends LinearLayout{
	private final String TAG = "MainRecommendLayout";
	private TextView mNameTV;
	private MainItem mTopMainItem;
	private MainRecommendHorizontalLayout mAboveMainItem;
	private MainRecommendHorizontalLayout mBelowMainItem;
	public MainRecommendLayout(Context context) {
		super(context);
		initLayout(context);
	}
	
	public MainRecommendLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}
	
	public MainRecommendLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		setBackgroundColor(0xffffffff);
		setOrientation(LinearLayout.VERTICAL);
		// Attaching to this makes the inflated views children of this layout, which is why
		// findViewById below finds them on this view.
		LayoutInflater.from(context).inflate(R.layout.layout_main_recommend, this, true);
		mNameTV = (TextView) findViewById(R.id.main_recommend_name_tv);
		mTopMainItem = (MainItem) findViewById(R.id.main_recommend_top_mainItem);
		mTopMainItem.setPosterBottomTVSize(14);
		mAboveMainItem = (MainRecommendHorizontalLayout) findViewById(R.id.main_recommend_above_mainItem);
		mBelowMainItem = (MainRecommendHorizontalLayout) findViewById(R.id.main_recommend_below_mainItem);
	}
	
	public void setData(MainRecommendLayoutData data) {
		// A null data object leaves every child as the previous call left it.
		if (data == null) {
			Log.w(TAG,  " setData() data is null");
			return;
		}
		final String name = data.getName();
		// A null or empty title hides the name view so it takes no space.
		if (TextUtils.isEmpty(name)) {
			mNameTV.setText("");
			mNameTV.setVisibility(View.GONE);
		} else {
			mNameTV.setText(name);
			mNameTV.setVisibility(View.VISIBLE);
		}
		final List<Content> banner = data.getBannerDataList();
		// Only the first banner entry is shown; later entries are ignored.
		if (banner != null && !banner.isEmpty()) {
			Content content = banner.get(0);
			// A null first banner entry hides the top item. The recommend rows are still filled
			// below.
			if (content == null) {
				mTopMainItem.setVisibility(View.GONE);
			} else {
				mTopMainItem.setData(content, "5");
				// The top poster's image area fills the width at the 215dp resource height,
				// applied again on each call.
				mTopMainItem.setImageContainerParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.common_measure_215dp)));
				mTopMainItem.hideCorner();
				mTopMainItem.hideHintTV();
				mTopMainItem.hideAboveTV();
				mTopMainItem.hideBelowTV();
				mTopMainItem.setVisibility(View.VISIBLE);
			}
		} else {
			mTopMainItem.setVisibility(View.GONE);
		}
		final List<Content> recommend = data.getRecommendDataList();
		if (recommend != null && !recommend.isEmpty()) {			
			LayoutParams params;
			String imageType = "2";
			// Records and variety sections use the shorter 140dp poster height and image type "3";
			// every other name, including an empty one, keeps type "2" and the 280dp height.
			if (isRecord(name) || isVariety(name)){
				// Only the poster width depends on the brand check: the 226dp resource for that
				// brand, 224dp otherwise.
				if (Constants.phone_brand.equals("Meizu")) {
					params = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_226dp),getResources().getDimensionPixelOffset(R.dimen.common_measure_140dp));

				} else {
					params = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_224dp),getResources().getDimensionPixelOffset(R.dimen.common_measure_140dp));
				}
				imageType = "3";
			} else{
				if (Constants.phone_brand.equals("Meizu")) {
					params = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_226dp), getResources().getDimensionPixelOffset(R.dimen.common_measure_280dp));
				} else {
					params = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_224dp), getResources().getDimensionPixelOffset(R.dimen.common_measure_280dp));
				}
			}
			final int size = recommend.size();
			List<Content> temp;
			// The above row takes at most two entries: with 5 entries it gets indices 0 and 1, and
			// with 1 entry it gets the whole list; subList is a view backed by recommend.
			if (size > 1) {
				temp = recommend.subList(0, 2);
			} else {
				temp = recommend;
			}
			mAboveMainItem.setData(temp, imageType);
			// Both rows receive the same params object.
			mAboveMainItem.setItemPosterParams(params);
			mAboveMainItem.setVisibility(View.VISIBLE);
			// With two or fewer items, the below row is hidden.
			if (size > 2) {
				// With 5 entries the below row gets indices 2 to 4; it has no upper limit on how
				// many it receives.
				mBelowMainItem.setData(recommend.subList(2, size), imageType);
				mBelowMainItem.setItemPosterParams(params);
				mBelowMainItem.setVisibility(View.VISIBLE);
			} else {
				mBelowMainItem.setVisibility(View.GONE);
			}
		} else {
			// An empty or null recommend list hides both rows.
			mAboveMainItem.setVisibility(View.GONE);
			mBelowMainItem.setVisibility(View.GONE);
			Log.w(TAG,  " setData() recommend is null");
		}
	}

	/**
	 * Both checks treat a null or empty name as no match before comparing with the section
	 * constant.
	 */
	private boolean isRecord(String name) {
		return TextUtils.isEmpty(name) ? false : MainRecommendLayoutData.NAME_RECORDS.equals(name);
	}

	private boolean isVariety(String name) {
		return TextUtils.isEmpty(name) ? false : MainRecommendLayoutData.NAME_POPULAR_VARIETY.equals(name);
	}
	
	/**
	 * Holds one section's title and its two content lists, stored by reference exactly as passed.
	 */
	public static class MainRecommendLayoutData{
		/**
		 * Section titles; of these, only NAME_RECORDS and NAME_POPULAR_VARIETY change how setData
		 * sizes posters.
		 */
		public static final String NAME_4K = "4K专区";
		public static final String NAME_BLOCKBUSTER_CINEMA = "院线大片";
		public static final String NAME_HOT_THEATER = "热门剧场";
		public static final String NAME_POPULAR_VARIETY = "高清综艺";
		public static final String NAME_RECORDS = "求索纪录";
		private String name;
		private List<Content> bannerDataList;
		private List<Content> recommendDataList;
		
		public MainRecommendLayoutData(String name, List<Content> banner, List<Content> recommend) {
			this.name = name;
			this.bannerDataList = banner;
			this.recommendDataList = recommend;
		}

		public String getName() {
			return name;
		}

		public List<Content> getBannerDataList() {
			return bannerDataList;
		}

		public List<Content> getRecommendDataList() {
			return recommendDataList;
		}
		
		/**
		 * Returns null when both lists are null or empty, so a section with nothing to show yields
		 * no object; setData accepts that null and only logs. One non-empty list is enough to
		 * build.
		 */
		public static MainRecommendLayoutData build(String name, List<Content> banner, List<Content> recommend) {
			if ((banner == null || banner.isEmpty()) && (recommend == null || recommend.isEmpty())) {
				return null;
			}
			return new MainRecommendLayoutData(name, banner, recommend);
		}
	}
}
