/*
 * Shows the detail screen for a TV series as a ViewPager of three pages (description, episode grid
 * and related titles), with one tab button per page and five tappable rating marks. Arguments
 * packed by newInstance are read in onActivityCreated, which then runs initViews, initEvents and
 * initDatas in that order, since each step uses the views or listeners set up by the one before.
 * Description text and rating feedback are applied through a Handler that uses this fragment as
 * its callback, so they run on a later turn of the main message loop. Episodes are shown 20 to a
 * grid page, with page tabs that swap the grid's contents.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.WasuDetailPlayerActivity;
import com.nornezo.hdvideo.adapter.DetailViewPagerAdapter;
import com.nornezo.hdvideo.adapter.EpisodeAdapter;
import com.nornezo.hdvideo.adapter.RelatedAdapter;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own clicks and Handler messages, so all tab, rating and info-filling logic routes
 * through onClick and handleMessage.
 */
public class TvDetailFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {

	private static final String TAG = "TvDetailFragment";

	/**
	 * Handler message code for filling the description page; it is kept apart from the codes 1 to
	 * 5 that handleMessage treats as rating values.
	 */
	private static final int SET_INFO = 10;

	HorizontalScrollView scroll_view;
	LinearLayout detailFilter = null;
	ViewPager detailVP = null;
	Button detail_filter1 = null;
	Button detail_filter2 = null;
	Button detail_filter3 = null;
	/**
	 * Page views in ViewPager order: index 0 description, 1 episodes, 2 related, matching
	 * detail_filter1 to detail_filter3.
	 */
	List<View> mViewList = null;

	private ContentDetail mData = null;// 详情数据
	List<Content> mRelatedList;

	TextView tvFilmName, tvFilmViewPoint, tvFilmScore, tvFilmHits, tvFilmProduceYear, tvFilmDirector, tvFilmActor,
			tvFilmArea, tvFilmDesc, tv_empty_title, tv_empty_msg;

	LayoutInflater mInflater;

	ImageView mark1, mark2, mark3, mark4, mark5;

	/**
	 * Set once a rating message has been handled; onClick posts no further rating messages after
	 * that.
	 */
	boolean hasScore = false;

	RelatedAdapter mAdapter;

	Handler handler;

	private EpisodeAdapter episodeAdapter = null;
	/**
	 * Number of 20-episode pages, read by the page-tab click handler to tell when the last,
	 * possibly shorter, page is chosen.
	 */
	private int count = 0;

	/** 需要预先选中的剧集，可为空 */
	SeriesItem mSeriesItem;

	String cid;

	/**
	 * The series item is stored only when present, so onActivityCreated leaves mSeriesItem null
	 * and no episode is preselected.
	 */
	public static TvDetailFragment newInstance(CategoryDO c, ContentDetail detailData, SeriesItem seriesItem) {
		TvDetailFragment newFragment = new TvDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("DATA", c);
		bundle.putSerializable("ITEM", detailData);
		if (seriesItem != null)
			bundle.putSerializable("SERIESITEM", seriesItem);

		newFragment.setArguments(bundle);
		return newFragment;
	}

	/**
	 * Full episode list and its size, kept so page tabs and grid clicks can map a position on one
	 * page back into the whole list.
	 */
	private List<SeriesItem> epis = null;
	private int episodes = 0;
	private int selectedPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_film_detail, null);
		// Kept for inflating the pager pages and the adapters after onCreateView returns.
		mInflater = inflater;

		// Created here because initViews and setData run later and post messages to it.
		handler = new Handler(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each argument is read only if its key is present, so a missing key leaves the matching
		// field at null.
		if (getArguments() != null) {
			if (getArguments().containsKey("DATA"))
				mCategoryType = (CategoryDO) getArguments().getSerializable("DATA");

			if (getArguments().containsKey("ITEM")) {
				mData = (ContentDetail) getArguments().getSerializable("ITEM");
			}

			if (getArguments().containsKey("SERIESITEM")) {
				mSeriesItem = (SeriesItem) getArguments().getSerializable("SERIESITEM");
			}
		}

		initViews();
		initEvents();
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Tab buttons and the pager live in the fragment's own layout; the three page views are
		// inflated separately and only attached by the pager adapter.
		detail_filter1 = (Button) getView().findViewById(R.id.detail_filter1);
		detail_filter2 = (Button) getView().findViewById(R.id.detail_filter2);
		detail_filter3 = (Button) getView().findViewById(R.id.detail_filter3);
		detailFilter = (LinearLayout) getView().findViewById(R.id.detail_filter);
		detailVP = (ViewPager) getView().findViewById(R.id.detail_vp);

		View descView = mInflater.inflate(R.layout.series_detail_desc, null);

		tvFilmName = (TextView) descView.findViewById(R.id.series_detail_filmname);
		tvFilmViewPoint = (TextView) descView.findViewById(R.id.film_detail_viewpoint);
		tvFilmScore = (TextView) descView.findViewById(R.id.film_detail_score);
		tvFilmHits = (TextView) descView.findViewById(R.id.series_detail_filmhits);
		tvFilmProduceYear = (TextView) descView.findViewById(R.id.film_detail_filmProduceYear);
		tvFilmDirector = (TextView) descView.findViewById(R.id.series_detail_filmdirector);
		tvFilmActor = (TextView) descView.findViewById(R.id.series_detail_filmactor);
		tvFilmArea = (TextView) descView.findViewById(R.id.series_detail_filmarea);
		tvFilmDesc = (TextView) descView.findViewById(R.id.series_detail_filmdesc);

		mark1 = (ImageView) descView.findViewById(R.id.mark1);
		mark2 = (ImageView) descView.findViewById(R.id.mark2);
		mark3 = (ImageView) descView.findViewById(R.id.mark3);
		mark4 = (ImageView) descView.findViewById(R.id.mark4);
		mark5 = (ImageView) descView.findViewById(R.id.mark5);

		View relatedView = mInflater.inflate(R.layout.series_detail_related, null);

		View episodeView = mInflater.inflate(R.layout.series_detail_episodes, null);
		gvDetailSeries = (GridView) episodeView.findViewById(R.id.series_detail_episode_gridview);
		scroll_view = (HorizontalScrollView) episodeView.findViewById(R.id.scroll_view);
		layoutDetailSeries = (LinearLayout) episodeView.findViewById(R.id.series_detail_episode_range);
		episodeLeft = (ImageView) episodeView.findViewById(R.id.episode_left);

		gvDetailRelated = (GridView) relatedView.findViewById(R.id.series_detail_related_gridview);
		LinearLayout empty_view = (LinearLayout) relatedView.findViewById(R.id.empty_view);
		gvDetailRelated.setEmptyView(empty_view);
		// The empty view's first and second children are cast to TextView, so that layout must
		// keep the title and message in that order.
		tv_empty_title = (TextView) empty_view.getChildAt(0);
		tv_empty_msg = (TextView) empty_view.getChildAt(1);

		mViewList = new ArrayList<View>();
		mViewList.add(descView);
		mViewList.add(episodeView);
		mViewList.add(relatedView);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

	}

	@Override
	protected void initDatas() {
		super.initDatas();

		// The adapter is built from mViewList, so initViews must have run first.
		detailVP.setAdapter(new DetailViewPagerAdapter(mViewList));
		// Opens on the episodes page rather than the description.
		detailVP.setCurrentItem(1);

		// Episodes are drawn before setData so the grid exists whether or not detail data arrives
		// later.
		if (mData != null && mData.getSeriesItems() != null) {

			drawEpisodes(mData.getSeriesItems());
		}

		if (mData != null) {
			// 设置详情页面内容
			setData(mData, "", 1);
		}

		// Related titles are drawn here only if they were supplied before the views existed.
		if (mRelatedList != null) {
			setData(mRelatedList, "", 2);
		}
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		detail_filter1.setOnClickListener(this);
		detail_filter2.setOnClickListener(this);
		detail_filter3.setOnClickListener(this);

		// Restyles the tabs whenever the page changes, by swipe or by tab click: the selected
		// page's button gets detail_select_bg and tab_text_off, the other two the unselected look.
		detailVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int obj) {
				if (obj == 0) {
					detail_filter1.setTextColor(getResources().getColor(R.color.tab_text_off));
					detail_filter2.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter1.setBackgroundResource(R.drawable.detail_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				} else if (obj == 1) {
					detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter2.setTextColor(getResources().getColor(R.color.tab_text_off));
					detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				} else if (obj == 2) {
					detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter2.setTextColor(getResources().getColor(R.color.text_series));
					detail_filter3.setTextColor(getResources().getColor(R.color.tab_text_off));
					detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_select_bg);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// All five marks share onClick, which picks the score from the view id.
		mark1.setOnClickListener(this);
		mark2.setOnClickListener(this);
		mark3.setOnClickListener(this);
		mark4.setOnClickListener(this);
		mark5.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setData(Object obj, String cid, int type) {
		super.setData(obj, cid, type);

		// Calls made before initViews has found tv_empty_title, or after the fragment has left its
		// activity, are dropped.
		if (obj == null || getActivity() == null || tv_empty_title == null)
			return;

		tv_empty_title.setText(R.string.empty_title);
		tv_empty_msg.setText(R.string.empty_message);

		// The description text is not set here; SET_INFO is posted so handleMessage fills it on
		// the main thread.
		if (type == 1) {
			mData = (ContentDetail) obj;
			handler.sendEmptyMessage(SET_INFO);

		} else if (type == 2) {
			// A new RelatedAdapter replaces any previous one each time; the grid's empty view
			// shows the texts set above when the list is empty.
			mRelatedList = (List<Content>) obj;

			mAdapter = new RelatedAdapter(mInflater, mRelatedList);

			gvDetailRelated.setAdapter(mAdapter);

			gvDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 切换相关视频
					((WasuDetailPlayerActivity) getActivity()).setVarieyRelatedDetail(
							(Content) mAdapter.getItem(position), WasuDetailPlayerActivity.TYPE_SERIES_LIST);
				}
			});
		}

	}

	@Override
	public void onClick(View view) {

		// Tab buttons only move the pager; the tab restyling happens in onPageSelected.
		switch (view.getId()) {
		case R.id.detail_filter1:
			// 简介
			detailVP.setCurrentItem(0);
			break;
		case R.id.detail_filter2:
			// 剧集
			detailVP.setCurrentItem(1);
			break;

		case R.id.detail_filter3:
			// 相关推荐
			detailVP.setCurrentItem(2);
			break;
		case R.id.mark1:
			// The message code equals the score, so handleMessage can light that many marks and
			// report that value.
			if (hasScore == false) {
				Message msg = handler.obtainMessage(1);
				handler.sendMessage(msg);
			}

			break;

		case R.id.mark2:
			if (hasScore == false) {
				Message msg2 = handler.obtainMessage(2);
				handler.sendMessage(msg2);
			}

			break;

		case R.id.mark3:
			if (hasScore == false) {
				Message msg3 = handler.obtainMessage(3);
				handler.sendMessage(msg3);
			}
			break;

		case R.id.mark4:
			if (hasScore == false) {
				Message msg4 = handler.obtainMessage(4);
				handler.sendMessage(msg4);
			}

			break;

		case R.id.mark5:
			if (hasScore == false) {
				Message msg5 = handler.obtainMessage(5);
				handler.sendMessage(msg5);
			}
			break;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			mark1.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity) getActivity()).setScore(1);
			// Setting the flag here, not in onClick, means a rating counts as given only once its
			// message is processed.
			hasScore = true;
			Toast.makeText(getActivity(), "1分", Toast.LENGTH_SHORT).show();
			break;

		case 2:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity) getActivity()).setScore(2);
			hasScore = true;
			Toast.makeText(getActivity(), "2分", Toast.LENGTH_SHORT).show();
			break;

		case 3:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			mark3.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity) getActivity()).setScore(3);
			hasScore = true;
			Toast.makeText(getActivity(), "3分", Toast.LENGTH_SHORT).show();
			break;

		case 4:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			mark3.setBackgroundResource(R.drawable.mark_press);
			mark4.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity) getActivity()).setScore(4);
			hasScore = true;
			Toast.makeText(getActivity(), "4分", Toast.LENGTH_SHORT).show();
			break;

		case 5:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			mark3.setBackgroundResource(R.drawable.mark_press);
			mark4.setBackgroundResource(R.drawable.mark_press);
			mark5.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity) getActivity()).setScore(5);
			hasScore = true;
			Toast.makeText(getActivity(), "5分", Toast.LENGTH_SHORT).show();
			break;
		// Each field is written only when non-empty, so an empty value leaves whatever text the
		// layout already holds.
		case SET_INFO:
			if (!TextUtils.isEmpty(mData.getName()))
				tvFilmName.setText(mData.getName());

			if (!TextUtils.isEmpty(mData.getViewpoints()))
				tvFilmViewPoint.setText(mData.getViewpoints());

			if (!TextUtils.isEmpty(mData.getScore()))
				tvFilmScore.setText("评分 : " + mData.getScore() + "分");

			if (!TextUtils.isEmpty(mData.getCount()))
				tvFilmHits.setText("播放量 : " + mData.getCount() + "次");

			if (!TextUtils.isEmpty(mData.getProduced_year()))
				tvFilmProduceYear.setText("上映时间 : " + mData.getProduced_year());

			if (!TextUtils.isEmpty(mData.getDirector()))
				tvFilmDirector.setText("导演 : " + mData.getDirector());

			if (!TextUtils.isEmpty(mData.getActors()))
				tvFilmActor.setText("主演 : " + mData.getActors());

			// Area and type share one line, shown only when the country is non-empty.
			if (!TextUtils.isEmpty(mData.getOriginal_country())) {
				tvFilmArea.setText("地区 : " + mData.getOriginal_country() + "    类型 : " + mData.getType());
			}

			if (!TextUtils.isEmpty(mData.getDescription()))
				tvFilmDesc.setText("简介\n" + mData.getDescription());

			break;
		}

		return false;
	}

	private GridView gvDetailSeries;
	private LinearLayout layoutDetailSeries;

	private ImageView episodeLeft = null;
	/**
	 * Sizes the 1dp-wide episodeLeft view to the number of rows on the current episode page, at
	 * 48dp per row.
	 */
	private RelativeLayout.LayoutParams LeftParams = null;

	/**
	 * Rebuilds the page tabs and the grid adapter from scratch; an empty or null list leaves the
	 * tab row cleared and keeps the previous adapter.
	 */
	private void drawEpisodes(List<SeriesItem> episodesList) {
		layoutDetailSeries.removeAllViews();

		if (episodesList == null || episodesList.size() <= 0)
			return;

		epis = episodesList;
		episodes = episodesList.size();

		// 每页最多20集，每行5集
		int len = (episodes > 20 ? 20 : episodes);
		// Rows for the first page, at 5 per row: 47 episodes gives len 20 and 4 rows; 7 episodes
		// gives 1 row plus 1 for the remainder, so 2 rows.
		int len2 = len / 5;
		if (len % 5 > 0)
			len2 = len2 + 1;

		LeftParams = new RelativeLayout.LayoutParams(Tools.dip2px(MyApplication.context, 1.0F),
				Tools.dip2px(MyApplication.context, 48.0F) * len2);

		episodeLeft.setLayoutParams(LeftParams);

		// Ceiling of episodes / 20: 47 episodes gives 2 full pages plus 1 for the 7 left over, so
		// 3 page tabs.
		count = episodes / 20;
		if (episodes % 20 > 0)
			count = count + 1;

		// Tabs are only built while attached, since each TextView needs the activity as its
		// context.
		if (getActivity() != null) {
			for (int i = 0; i < count; i++) {
				TextView txt = new TextView(getActivity());
				if (i == 0) {
					txt.setTextColor(getResources().getColor(R.color.tab_text_off));
				} else {
					txt.setTextColor(getResources().getColor(R.color.text_series));
				}
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txt.setText("第" + (i + 1) + "页");
				// The tag holds the zero-based page number that the click handler reads back.
				txt.setTag(i);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;

				// The first tab gets a smaller left margin; later ones get a wider gap between
				// tabs.
				if (i == 0) {
					params.leftMargin = Tools.dip2px(getActivity(), 10.0F);
				} else {
					params.leftMargin = Tools.dip2px(getActivity(), 30.0F);
				}
				txt.setGravity(Gravity.CENTER);
				txt.setLayoutParams(params);
				txt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Resets every tab's colour, then highlights only the tapped one.
						int len = layoutDetailSeries.getChildCount();
						for (int j = 0; j < len; j++) {
							TextView t = (TextView) layoutDetailSeries.getChildAt(j);
							t.setTextColor(getResources().getColor(R.color.text_series));
						}

						TextView tv = (TextView) v;
						tv.setTextColor(getResources().getColor(R.color.tab_text_off));

						if (episodeAdapter != null) {
							int tag = (Integer) v.getTag();
							// Only the last page can be short: with 47 episodes, tag 2 equals
							// count - 1 and gives 47 % 20 = 7 items, while 40 episodes gives 40 %
							// 20 = 0, which is mapped back to a full 20.
							int itemCount = tag == count - 1 ? (episodes % 20 == 0 ? 20 : episodes % 20)
									: (episodes > 20 ? 20 : episodes);
							int len2 = itemCount / 5;
							if (itemCount % 5 > 0)
								len2 = len2 + 1;

							LeftParams = new RelativeLayout.LayoutParams(Tools.dip2px(MyApplication.context, 1.0F),
									Tools.dip2px(MyApplication.context, 48.0F) * len2);
							episodeLeft.setLayoutParams(LeftParams);
							// Tells the adapter how many items and which page to show before the
							// grid redraws.
							episodeAdapter.setData(itemCount, tag);

							episodeAdapter.notifyDataSetChanged();

						}
					}
				});

				layoutDetailSeries.addView(txt);

			}
		}

		// With 20 or fewer episodes there is a single page, so the tab row is hidden.
		if (episodesList.size() <= 20) {
			scroll_view.setVisibility(View.GONE);
		}

		// The adapter gets the full list; page tabs narrow what it shows through setData.
		episodeAdapter = new EpisodeAdapter(mInflater, episodesList);

		gvDetailSeries.setAdapter(episodeAdapter);

		// Marks the first episode whose index equals that of the passed-in series item.
		if (mSeriesItem != null)
			for (int i = 0; i < episodesList.size(); i++) {
				if (mSeriesItem.getIndex().equals(episodesList.get(i).getIndex())) {
					episodeAdapter.setSelected(i);
					break;
				}
			}

		gvDetailSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Turns a position on the current page into an index in the whole list: page 2,
				// position 3 gives 2 * 20 + 3 = 43.
				int pos = episodeAdapter.getPageId() * 20 + position;
				selectedPos = pos;

				episodeAdapter.setSelected(pos);
				episodeAdapter.setP(pos);
				episodeAdapter.notifyDataSetChanged();

				((WasuDetailPlayerActivity) getActivity()).setEpisode(epis.get(pos));

				MyLog.Loge("选中的集数", epis.get(pos).toString() + "");

			}
		});
	}

	private GridView gvDetailRelated = null;
	/**
	 * Category read from the "DATA" argument in onActivityCreated.
	 */
	CategoryDO mCategoryType = null;

}
