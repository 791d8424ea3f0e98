/*
 * Shows one category's video list as two swipeable tabbed pages, each an AssertListFragment
 * created for the same CID with index 0 or 1, under a filter bar that opens a
 * SeriesFilterPopupView2. getFilterData builds the popup's year, area and type choices locally and
 * hands it filterClickListener. A pick updates the type/area/year fields and filterMap, then makes
 * every child page reload with the new triple. The page-change listener moves the underline,
 * recolours the tab titles and tells the popup the sort key for the current page: "time" for page
 * 0, "hot" for page 1.
 */
package com.nornezo.hdvideo.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.AssertListFragmentPagerAdapter;
import com.nornezo.hdvideo.components.SeriesFilterPopupView2;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.sdk.models.item.FilterItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssertPagersFragment extends Fragment {
	private static final String TAG = "AssertPagersFragment";

	private Resources resources;
	private ViewPager mPager;
	private TextView tvTab1;
	private TextView tvTab2;
	private ImageView ivBottomLine;
	private LinearLayout layout02;

	private Button series_filter_icon = null;
	private TextView series_filter_name = null;
	private LinearLayout filter = null;

	SeriesFilterPopupView2 filterPopupView = null;

	/**
	 * Last selected page; onPageSelected reads it before overwriting it, to decide whether the
	 * underline must slide and which title to dim.
	 */
	private int currIndex = 0;
	/**
	 * bottomLineWidth stays 0 until initWidth runs and doubles as its run-once guard; position_one
	 * is the underline's x for page 1.
	 */
	private int bottomLineWidth;
	private int offset = 0;
	private int position_one;
	private int position_two;

	/**
	 * Created once and reused: each getFilterData call replaces its year, area and type lists
	 * before building a new popup around it.
	 */
	FilterInfo mFilterInfo = new FilterInfo();
	String mCid = null;

	private String filterStr = "time";

	private ArrayList<Fragment> mFragmentsList;
	AssertListFragmentPagerAdapter mPagerAdapter;

	/**
	 * Current selection per dimension, with "" meaning unfiltered; the same three values go to
	 * every child page's getData.
	 */
	private String type = "";
	private String area = "";
	private String year = "";

	/**
	 * Holds only the dimensions that have a real selection, keyed "type", "area" or "year";
	 * choosing 全部 removes the key instead of storing it.
	 */
	private Map<String, String> filterMap = new HashMap<String, String>();

	/**
	 * Expects the clicked view to be a TextView inside a LinearLayout whose children are all
	 * TextViews; each sibling is reset to the normal colour before the clicked one is highlighted.
	 */
	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			String str = txt.getText().toString();
			LinearLayout parent = (LinearLayout) txt.getParent();
			int count = parent.getChildCount();
			for (int i = 0; i < count; ++i) {
				TextView t = (TextView) parent.getChildAt(i);
				t.setTextColor(getResources()
						.getColor(R.color.text_series));
			}
			txt.setTextColor(getResources().getColor(
					R.color.tab_text_off));

			// The view's tag picks the dimension by substring match, so any tag containing "area"
			// updates area. A tag matching none of the three changes nothing but still triggers
			// the reload below.
			String what = txt.getTag().toString();
			if (what != null && what.contains("type")) {
				if (str.equals("全部")) {
					type = "";
					filterMap.remove("type");
				} else {
					type = txt.getText().toString();
					filterMap.put("type", str);
				}
			} else if (what != null && what.contains("area")) {
				if (str.equals("全部")) {
					area = "";
					filterMap.remove("area");
				} else {
					area = txt.getText().toString();
					filterMap.put("area", str);
				}
			} else if (what != null && what.contains("year")) {
				if (str.equals("全部")) {
					year = "";
					filterMap.remove("year");
				} else {
					year = txt.getText().toString();
					filterMap.put("year", str);
				}
			}

			// With nothing selected the popup is cleared and the filter label and icon go back to
			// their idle look. Otherwise the popup gets filterMap plus the current page's sort
			// key, and the filter bar is highlighted.
			if (year.equals("") && area.equals("") && type.equals("")) {
				if (filterPopupView != null) {
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources()
							.getColor(R.color.text_series));
					series_filter_icon
							.setBackgroundResource(R.drawable.series_filter_no);
				}
			} else {
				if (filterPopupView != null) {
					if (mPager.getCurrentItem() == 0) {
						filterStr = "time";
					} else {
						filterStr = "hot";
					}
					filterPopupView.setManualFilter(filterMap, filterStr);
					series_filter_name.setTextColor(getResources().getColor(
							R.color.tab_text_off));
					series_filter_icon
							.setBackgroundResource(R.drawable.series_filter);
				}

			}

			// Every page reloads, not just the visible one, so both tabs show the same filter; the
			// cast requires mFragmentsList to hold only AssertListFragment instances.
			for (Fragment fg : mFragmentsList) {
				AssertListFragment fragment = (AssertListFragment) fg;
				fragment.getData(area, year, type);
			}
		}
	};

	/**
	 * The CID is stored under "CID" in the arguments, which onCreateView reads back before the
	 * pages are built.
	 */
	public static AssertPagersFragment newInstance(String cid) {
		AssertPagersFragment fragment = new AssertPagersFragment();
		Bundle args = new Bundle();
		args.putString("CID", cid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assert_pagers, null);
		ivBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
		layout02 = (LinearLayout) view.findViewById(R.id.layout02);
		mPager = (ViewPager) view.findViewById(R.id.pager);

		series_filter_icon = (Button) view.findViewById(R.id.series_filter_icon);
		series_filter_name = (TextView) view.findViewById(R.id.series_filter_name);
		filter = (LinearLayout) view.findViewById(R.id.series_filter);

		tvTab1 = (TextView) view.findViewById(R.id.tv_tab1);
		tvTab2 = (TextView) view.findViewById(R.id.tv_tab2);
		// For these four CIDs the filter bar is hidden, so no popup can be opened, although
		// getFilterData still builds one.
		if (getArguments() != null && getArguments().containsKey("CID")) {
			mCid = getArguments().getString("CID");

			// These categories have no filter
			if (mCid != null){
				if (mCid.equals("1000582") ||
						mCid.equals("1000600") ||
						mCid.equals("1000601") ||
						mCid.equals("1000586"))
				{
					filter.setVisibility(View.GONE);
				}
			}
		}

		// mCid must be read first, because initViewPager passes it to both pages and getFilterData
		// calls equals on it. The filter click handler looks up filterPopupView only when clicked,
		// so registering it before the popup exists is fine.
		initEvent();
		initViewPager();
		getFilterData();
		initWidth();
		initTextView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Does nothing unless the CID actually changes; the ternary makes a null-to-null comparison
	 * count as equal. The current type/area/year survive the switch and are applied to the new
	 * category straight away.
	 */
	public void refleshData(String cid) {
		if (mCid == null ? cid != null : !mCid.equals(cid)) {
			mCid = cid;
			getFilterData();
			for (Fragment fg : mFragmentsList) {
				AssertListFragment fragment = (AssertListFragment) fg;
				fragment.initFragment(mCid);
				fragment.getData(area, year, type);
			}
		}
	}

	/**
	 * The child list is built only once per fragment instance, so a recreated view reuses the same
	 * two pages with a new adapter. getChildFragmentManager keeps them nested under this fragment.
	 */
	private void initViewPager() {
		if (mFragmentsList == null) {
			mFragmentsList = new ArrayList<Fragment>();
			Fragment fragment1 = AssertListFragment.newInstance(mCid, 0);
			Fragment fragment2 = AssertListFragment.newInstance(mCid, 1);
			mFragmentsList.add(fragment1);
			mFragmentsList.add(fragment2);
		}
		mPagerAdapter = new AssertListFragmentPagerAdapter(
				getChildFragmentManager(), mFragmentsList, null);
		mPager.setAdapter(mPagerAdapter);

		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new AssertListOnPageChangeListener());
	}

	private void initEvent() {
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFilterInfo == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					filterPopupView.togglePopupView(v);
				}
			}
		});

	}

	/**
	 * Uses layout-param widths, not measured ones, so it runs correctly even before layout.
	 * Example: screenW 720 and line width 100 give offset (360 − 100) / 2 = 130, position_one 360
	 * and position_two 720.
	 */
	private void initWidth() {
		if (bottomLineWidth <= 0) {
			bottomLineWidth = ivBottomLine.getLayoutParams().width;
			int screenW = layout02.getLayoutParams().width;
			offset = (int) ((screenW / 2.0 - bottomLineWidth) / 2.0);
			position_one = (int) (screenW / 2.0);
			position_two = position_one * 2;
		}
	}

	/**
	 * Tab 1 starts highlighted to match the initial setCurrentItem(0); later colour changes happen
	 * in onPageSelected.
	 */
	private void initTextView() {
		tvTab1.setOnClickListener(new AssertListOnClickListener(0));
		tvTab2.setOnClickListener(new AssertListOnClickListener(1));
		tvTab1.setTextColor(getResources().getColor(
				R.color.recommend_title_color));
	}

	/**
	 * Choices are generated here, not fetched. Years are the current year Y down to Y−4 plus 其他,
	 * six entries in all; areas are six fixed entries. Each call builds a new popup that replaces
	 * the previous one.
	 */
	public void getFilterData() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		List<FilterItem> time = new ArrayList<FilterItem>();

		for (int i = 0; i <= 5; i++) {
			FilterItem item = new FilterItem();
			if (i == 5) {
				item.key = "其他";
				item.url = "/year";
			} else {
				item.key = String.valueOf(year - i);
				item.url = "/year";
			}
			time.add(item);
		}
		mFilterInfo.year = time;

		String[] areaString = { "内地", "港台", "韩日", "欧美", "东南亚", "其他" };
		List<FilterItem> area = new ArrayList<FilterItem>();
		for (int i = 0; i < areaString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = areaString[i];
			item.url = "/area";
			area.add(item);
		}
		mFilterInfo.area = area;

		String[] movieTypeString = { "战争", "动作", "爱情", "科幻", "恐怖", "喜剧",
				"其他" };
		List<FilterItem> movieType = new ArrayList<FilterItem>();
		for (int i = 0; i < movieTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = movieTypeString[i];
			item.url = "/type";
			movieType.add(item);
		}

		String[] SeriesTypeString = { "粤剧", "悬疑", "偶像", "情感", "军旅", "古装",
				"武侠", "其他" };
		List<FilterItem> seriesType = new ArrayList<FilterItem>();
		for (int i = 0; i < SeriesTypeString.length; i++) {
			FilterItem item = new FilterItem();
			item.key = SeriesTypeString[i];
			item.url = "/type";
			seriesType.add(item);
		}

		// Only CID "1000578" gets the movieType list; every other CID gets seriesType.
		if (mCid.equals("1000578")) {
			mFilterInfo.type = movieType;
		} else {
			mFilterInfo.type = seriesType;
		}
		filterPopupView = new SeriesFilterPopupView2(getActivity(), mFilterInfo,
				filterClickListener);
	}

	/**
	 * Only onPageSelected does any work; scroll callbacks are ignored.
	 */
	private class AssertListOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// The underline slides between 0 and position_one only when arriving from the other
			// page; re-selecting the same page just keeps its title highlighted.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					tvTab2.setTextColor(getResources().getColor(
							R.color.text_series));
				}
				tvTab1.setTextColor(getResources().getColor(
						R.color.recommend_title_color));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					tvTab1.setTextColor(getResources().getColor(
							R.color.text_series));
				}
				tvTab2.setTextColor(getResources().getColor(
						R.color.recommend_title_color));
				break;
			}
			currIndex = position;

			if (animation != null) {
				// setFillAfter keeps the underline at the animation's end point, since
				// TranslateAnimation does not move the view itself.
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
			}

			// A page change keeps the same filterMap but switches the popup's sort key to match
			// the new page.
			if (filterPopupView != null) {
				if (mPager.getCurrentItem() == 0) {
					filterStr = "time";
				} else {
					filterStr = "hot";
				}
				filterPopupView.setManualFilter(filterMap, filterStr);
			}
		}
	}

	/**
	 * Only moves the pager; ViewPager then calls onPageSelected when the page differs, and that
	 * handles the colours and underline.
	 */
	public class AssertListOnClickListener implements View.OnClickListener {
		private int index = 0;

		public AssertListOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
}
