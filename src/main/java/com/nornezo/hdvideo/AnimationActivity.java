/*
 * Shows one video category (cid "19") as a grid fetched 21 items per request, sorted by newest or
 * hottest and narrowed by type, area and year. onCreate wires the views and sends two requests,
 * one for the first page and one for the filter options; every reply returns as a Message to
 * handleMessage through the current Handler. Each new query (a sort button or a filter choice)
 * clears and refills the shared param map, resets pageId and isNull, and sets isFilter so the
 * reply replaces the list instead of appending to it. It also creates a fresh Handler so that list
 * replies to the older query are dropped. Scrolling to the last grid item posts what_pager, which
 * requests the next page with the same sort and filters and appends it.
 */
package com.nornezo.hdvideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.SeriesAdapter;
import com.nornezo.hdvideo.components.CategoryPopupView;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.components.SeriesFilterPopupView;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.builder.FilterBuild;
import com.nornezo.hdvideo.request.builder.SeriesListBuild;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.Tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The layout in ContentView is applied, and every ViewInject field is filled, only when
 * ViewUtils.inject runs in onCreate, so none of these fields may be used before that call.
 */
@ContentView(R.layout.category_animation)
public class AnimationActivity extends RootActivity implements Handler.Callback {
	private LayoutInflater inflater = null;
	@ViewInject(R.id.live_back)
	private ImageView back = null;
	@ViewInject(R.id.top_name)
	private TextView topName = null;
	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing;
	@ViewInject(R.id.grid_series)
	private GridView seriesGridview = null;
	@ViewInject(R.id.empty_view)
	private LinearLayout mEmptyView = null;
	@ViewInject(R.id.top_layout)
	LinearLayout topLayout = null;
	@ViewInject(R.id.series_filter_icon)
	private Button series_filter_icon = null;
	@ViewInject(R.id.series_filter_name)
	private TextView series_filter_name = null;

	/** 显示筛选结果 */
	@ViewInject(R.id.ani_filter_ret)
	private HorizontalScrollView ani_filter_ret = null;

	@ViewInject(R.id.ani_filter_ret_ly)
	private LinearLayout ani_filter_ret_ly = null;

	@ViewInject(R.id.series_latest)
	Button latest = null;
	@ViewInject(R.id.series_hotest)
	Button hotest = null;
	@ViewInject(R.id.series_filter)
	private LinearLayout filter = null;
	/**
	 * Local message code that the scroll listener posts to the current handler to request the next
	 * page; it must differ from every other case label in handleMessage.
	 */
	private static final int what_pager = 123;
	/**
	 * Category taken from the launch extras under "DATA"; it is forwarded to the player on each
	 * item click when present.
	 */
	private CategoryDO mType = null;
	/**
	 * Created on the first tap of the top bar and reused after that.
	 */
	CategoryPopupView popupView = null;
	/**
	 * Built only in handleMessage, in the same branch that sets filterResult, so it is non-null
	 * whenever filterResult is non-null; the filter button's click handler relies on this.
	 */
	SeriesFilterPopupView filterPopupView = null;
	/**
	 * Replaced by a new Handler for every new query; handleMessage compares each list reply's
	 * target with this field, so only replies to the latest query are processed.
	 */
	private Handler handler = null;
	/**
	 * The sort buttons set this to null so that the next reply builds a new adapter; otherwise
	 * replies update it through setData.
	 */
	private SeriesAdapter adapter = null;
	/**
	 * Shared request parameters, cleared and rebuilt before every list request, so the current
	 * sort and filters must be added again each time.
	 */
	Map<String, Object> param = new HashMap<String, Object>();
	/**
	 * Rows currently shown: replaced by a new query, extended by paging, and indexed by the grid's
	 * item click positions.
	 */
	private List<ListAmuseDO> list = null;

	/** 分页相关 */
	private RelativeLayout footerView = null;

	/** 当前list视野内的最后一条 为适配器刷新数据鞥用的 */
	private int visibleLastIndex = 0;

	/** 判断是否到数据最后一页了 */
	private boolean isNull = false;
	/**
	 * Number of the last requested page; each new query resets it to 1, and the scroll listener
	 * increments it before sending what_pager.
	 */
	private int pageId = 1;
	/**
	 * True while the next list reply should replace the data rather than append to it; the paging
	 * path sets it to false, and every list reply resets it to false.
	 */
	private boolean isFilter = false;
	/**
	 * Sort key sent as "sort", either "time" or "hot"; refreshRet also uses it to choose its first
	 * label.
	 */
	private String filterStr = "time";
	Map<String, Object> filterResult = null;

	/**
	 * Request value for each filter dimension, taken from the chosen view's tag; an empty string
	 * means no restriction, and the key is then left out of param.
	 */
	private String type = "";
	private String area = "";
	private String year = "";
	/**
	 * Display text of each active filter, keyed by "type", "area" or "year"; refreshRet shows
	 * these values, and the popup receives them through setManualFilter.
	 */
	private Map<String, String> filterMap = new HashMap<String, String>();

	/**
	 * Layout shared by every label in the results strip; onCreate adds a 20dp left margin to it.
	 */
	LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * 动漫筛选条件点击事件
	 */
	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Assumes the clicked view is a TextView whose parent LinearLayout holds only
			// TextViews, one option row; every sibling is recolored and then the clicked one is
			// highlighted.
			TextView txt = (TextView) v;

			// 刷新选中状态
			String str = txt.getText().toString();
			LinearLayout parent = (LinearLayout) txt.getParent();
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				TextView t = (TextView) parent.getChildAt(i);
				t.setTextColor(getResources().getColor(R.color.text_series));
			}
			txt.setTextColor(getResources().getColor(R.color.tab_text_off));

			// The dimension is chosen by whether the tag contains "type", "area" or "year",
			// checked in that order; the tag becomes the request value while the visible text goes
			// into filterMap. The "全部" entry clears that dimension.
			if (txt.getTag().toString().indexOf("type") >= 0) {

				if (str.equals("全部")) {
					type = "";
					filterMap.remove("type");
				} else {
					type = txt.getTag().toString();
					filterMap.put("type", str);

				}

			} else if (txt.getTag().toString().indexOf("area") >= 0) {

				if (str.equals("全部")) {
					area = "";
					filterMap.remove("area");
				} else {
					area = txt.getTag().toString();
					filterMap.put("area", str);
				}

			} else if (txt.getTag().toString().indexOf("year") >= 0) {

				if (str.equals("全部")) {
					year = "";
					filterMap.remove("year");
				} else {
					year = txt.getTag().toString();
					filterMap.put("year", str);
				}

			}

			// 刷新筛选条件
			if (!year.equals("") || !area.equals("") || !type.equals("")) {

				// With at least one dimension set, the popup receives the filters and sort, the
				// filter button is highlighted and the strip is rebuilt; with none set, the branch
				// below clears the popup and hides the strip.
				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
					series_filter_name.setTextColor(getResources().getColor(
							R.color.tab_text_off));
					series_filter_icon
							.setBackgroundResource(R.drawable.series_filter);
					ani_filter_ret.setVisibility(View.VISIBLE);

					refreshRet();

				}

			} else {

				if (filterPopupView != null) {
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources().getColor(
							R.color.text_series));

					series_filter_icon
							.setBackgroundResource(R.drawable.series_filter_no);
					ani_filter_ret.setVisibility(View.GONE);
				}

			}

			// A new handler makes replies to any earlier query fail the target check in
			// handleMessage, and isFilter makes this reply replace the list starting from page 1.
			handler = new Handler(AnimationActivity.this);
			SeriesListBuild fbuild = new SeriesListBuild(handler);
			param.clear();
			param.put("cid", "19");
			param.put("sort", filterStr);
			if (!type.equals("")) {
				param.put("type", type);
			}
			if (!area.equals("")) {
				param.put("area", area);
			}
			if (!year.equals("")) {
				param.put("year", year);
			}
			param.put("p", "1");
			param.put("limit", "21");

			isFilter = true;
			pageId = 1;
			isNull = false;

			Request.getInstance().reuqstData(param, 0, null, fbuild);
			MyProgressDialog.display(AnimationActivity.this);
		}
	};
	@ViewInject(R.id.live_search)
	private ImageView search = null;
	/**
	 * Positions index Constants.categoryMainList. Position 4 is this panel's own category and does
	 * nothing; every other handled position removes this panel and pushes its target panel with a
	 * name and, for most positions, a cid. Positions above 14 only dismiss the popup.
	 */
	private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			popupView.getPopupWindow().dismiss();
			Bundle bd = new Bundle();
			bd.putSerializable("DATA", Constants.categoryMainList.get(position));
			if (position == 0) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				// Unlike the other positions, this push passes no bundle.
				PanelManage.getInstance().PushView(PanelInfo.ID_Live, null);
			} else if (position == 1) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "电影");
				PanelManage.getInstance().PushView(PanelInfo.ID_Film, bd);
			} else if (position == 2) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "微电影");
				bd.putString("cid", "96");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 3) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "电视剧");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 4) {
				// 当前分类，不跳转
			} else if (position == 5) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "综艺");
				bd.putString("cid", "37");
				PanelManage.getInstance().PushView(PanelInfo.ID_Variety, bd);
			} else if (position == 6) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "资讯");
				bd.putString("cid", "22");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 7) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "娱乐");
				bd.putString("cid", "26");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 8) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "原创");
				bd.putString("cid", "91");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 9) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "体育");
				bd.putString("cid", "32");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 10) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "纪录片");
				bd.putString("cid", "86");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 11) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "生活");
				bd.putString("cid", "137");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 12) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "汽车");
				bd.putString("cid", "102");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 13) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "旅游");
				bd.putString("cid", "55");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 14) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Animation));
				bd.putString("name", "微秀");
				bd.putString("cid", "60");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}

		}
	};

	/**
	 * Order matters here: inject must run before any field view is touched, and handler must be
	 * assigned before the two requests so that their replies pass the target check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is added; the ContentView layout is
		// applied by the inject call that follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		Bundle bd = getIntent().getExtras();
		if (bd != null && bd.containsKey("name")
				&& bd.getString("name") != null) {
			topName.setText(bd.getString("name"));
		}
		if (bd != null && bd.containsKey("DATA")) {
			mType = (CategoryDO) bd.getSerializable("DATA");
		}

		// Done here because dip2px needs a Context; the margin reaches every strip label through
		// fparam.
		fparam.leftMargin = Tools.dip2px(this, 20.0F);

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		handler = new Handler(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		// The footer is shown only while a next page is loading.
		footerView = (RelativeLayout) findViewById(R.id.page_load);
		footerView.setVisibility(View.GONE);
		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupView == null) {
					popupView = new CategoryPopupView(AnimationActivity.this,
							imgvSanjiaoxing, Constants.categoryMainList,
							popupItemListener, 4);
				}
				popupView.togglePopupView(v);
			}
		});
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Until the filter options arrive there is no popup, so a tap only shows a toast.
				if (filterResult == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
					return;
				}

				filterPopupView.togglePopupView(v);
			}
		});
		
		// Tapping the results strip opens the same popup, anchored on the filter button.
		ani_filter_ret_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filterResult == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
					return;
				}
				if(filterPopupView!=null){
					filterPopupView.togglePopupView(filter);
				}
				
			}
		});
		
		latest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both sort buttons follow the query path: new handler, param rebuilt with the
				// current filters, page 1, and the adapter dropped. For example, with a type set
				// and "hot" chosen, the request carries cid 19, sort hot, type, p 1 and limit 21.
				isFilter = true;
				latest.setBackgroundResource(R.drawable.series_selected_l);
				latest.setTextColor(getResources().getColor(
						R.color.TextColorWhite));
				hotest.setBackgroundResource(R.drawable.series_no_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.text_series));
				handler = new Handler(AnimationActivity.this);
				SeriesListBuild sbuild = new SeriesListBuild(handler);
				param.clear();
				param.put("cid", "19");
				param.put("sort", "time");
				if (!type.equals("")) {
					param.put("type", type);
				}
				if (!area.equals("")) {
					param.put("area", area);
				}
				if (!year.equals("")) {
					param.put("year", year);
				}
				param.put("p", "1");
				param.put("limit", "21");
				filterStr = "time";
				pageId = 1;
				isNull = false;

				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, sbuild);
				MyProgressDialog.display(AnimationActivity.this);
				// The reply is delivered through the handler's message queue on this thread after
				// this click returns, so it sees adapter as null and builds a new adapter.
				adapter = null;
			}
		});
		hotest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFilter = true;
				latest.setBackgroundResource(R.drawable.series_no_selected_l);
				latest.setTextColor(getResources().getColor(R.color.text_series));
				hotest.setBackgroundResource(R.drawable.series_selected_r);
				hotest.setTextColor(getResources().getColor(
						R.color.TextColorWhite));
				handler = new Handler(AnimationActivity.this);
				SeriesListBuild sbuild = new SeriesListBuild(handler);
				param.clear();
				param.put("cid", "19");
				param.put("sort", "hot");
				if (!type.equals("")) {
					param.put("type", type);
				}
				if (!area.equals("")) {
					param.put("area", area);
				}
				if (!year.equals("")) {
					param.put("year", year);
				}
				param.put("p", "1");
				param.put("limit", "21");
				filterStr = "hot";
				pageId = 1;
				isNull = false;
				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, sbuild);
				MyProgressDialog.display(AnimationActivity.this);
				adapter = null;
			}
		});

		// The empty view shows when the adapter is missing or empty, for example after a failed
		// query clears the data.
		seriesGridview.setEmptyView(mEmptyView);
		// The first page uses the "time" sort with no filters, matching the initial values of the
		// fields.
		SeriesListBuild sbuild = new SeriesListBuild(handler);
		param.clear();
		param.put("cid", "19");
		param.put("sort", "time");
		param.put("p", "1");
		param.put("limit", "21");
		Request.getInstance().reuqstData(param, 0, null, sbuild);
		// 获取筛选信息
		FilterBuild filterbuild = new FilterBuild(handler);
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", "19");
		Request.getInstance().reuqstData(p, 0, null, filterbuild);

		// Only a list reply closes this dialog; the filter reply does not.
		MyProgressDialog.display(AnimationActivity.this);
		StatisticsTools.sendPgy(this);
	}

	/**
	 * Rebuilds the results strip: one label for the sort ("最新" for "time", "最热" otherwise), then
	 * one label per filterMap value in HashMap iteration order, not in the order the filters were
	 * chosen. With an empty filterMap it changes nothing.
	 */
	private void refreshRet() {
		if (null != ani_filter_ret_ly && null != filterMap
				&& filterMap.size() > 0) {
			ani_filter_ret_ly.setVisibility(View.VISIBLE);

			ani_filter_ret_ly.removeAllViews();
			Iterator<Map.Entry<String, String>> iter = filterMap.entrySet()
					.iterator();
			
			TextView text = new TextView(AnimationActivity.this);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setTextColor(getResources().getColor(R.color.text_series));
			if (filterStr.equals("time")) {
				text.setText("最新");
			} else {
				text.setText("最热");
			}
			text.setLayoutParams(fparam);
			ani_filter_ret_ly.addView(text);
			
			
			while (iter.hasNext()) {

				Map.Entry<String, String> entry = iter.next();
				String val = entry.getValue();

				TextView txt1 = new TextView(AnimationActivity.this);
				txt1.setGravity(Gravity.CENTER);
				txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				txt1.setTextColor(getResources().getColor(R.color.text_series));
				txt1.setText(val);
				txt1.setLayoutParams(fparam);
				ani_filter_ret_ly.addView(txt1);
			}
		}
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * popupItemListener looks up this id to remove the panel before pushing another one.
	 */
	@Override
	public int getPanelID() {
		return PanelInfo.ID_Animation;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True while a page request from what_pager is pending; the scroll listener asks for no
	 * further page until a list reply or message 1 clears it.
	 */
	private boolean isLoading = false;

	@Override
	public boolean handleMessage(Message msg) {
		// List and paging messages addressed to the handler of an earlier query are ignored.
		if ((msg.what == what_pager || msg.what == 1 || msg.what == HttpRequestConstant.CODE_TV_SUCCESS || msg.what == HttpRequestConstant.CODE_TV_FAILED)
				&& msg.getTarget() != handler) {
			return false;
		}
		switch (msg.what) {
		// Success and failure share this path: the dialog and footer are closed and loading is
		// cleared in both cases.
		case HttpRequestConstant.CODE_TV_SUCCESS:
		case HttpRequestConstant.CODE_TV_FAILED:
			MyProgressDialog.closeDialog();
			isLoading = false;
			footerView.setVisibility(View.GONE);
			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("------", "获取动漫列表数据成功");
				List<ListAmuseDO> temp = (List<ListAmuseDO>) msg.obj;
				// Example: after a sort tap isFilter is true, so a reply of 21 rows replaces the
				// list; after a scroll page isFilter is false, so the 21 rows are appended, giving
				// 42.
				if (list == null) {
					list = temp;
				} else {
					if (isFilter) {
						list = temp;
					} else {
						list.addAll(temp);
					}
				}
				if (adapter == null) {
					adapter = new SeriesAdapter(inflater, list);
					seriesGridview.setAdapter(adapter);
				} else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
				seriesGridview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// A page is requested only when scrolling stops, no page is in flight, and
						// the last visible position equals the last adapter index. For example, a
						// first visible item of 9 with 12 visible gives visibleLastIndex 20, which
						// triggers paging when the adapter holds 21 items.
						if (scrollState == SCROLL_STATE_IDLE && !isLoading
								&& adapter != null) {
							int itemsLastIndex = adapter.getCount() - 1;
							if (itemsLastIndex == visibleLastIndex && !isNull) {
								isFilter = false;
								pageId++;
								footerView.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(what_pager);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						visibleLastIndex = firstVisibleItem + visibleItemCount
								- 1;
					}
				});

				seriesGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bd = new Bundle();
						// position is used as an index into list, the same list that was handed to
						// the adapter.
						bd.putString("url", list.get(position).info);
						if (mType != null) {
							bd.putSerializable("DATA", mType);
						}

						bd.putSerializable("DETAIL", (Serializable) list.get(position));
						PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
					}
				});
			} else {
				// An empty or failed response marks the end of the data, so no further scroll
				// paging is requested. After a filter or sort change the adapter is emptied so the
				// grid can fall back to its empty view.
				isNull = true;
				// Only a query reply clears the grid; a failed page keeps the rows already shown.
				if (adapter != null && isFilter) {
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
				MyLog.Loge("wasu filmlist fail", "动漫list数据为空");
			}
			// Reset after every list reply, so later replies append unless a new query sets it
			// again.
			isFilter = false;
			break;
		case what_pager:
			// Requests the next page with the current sort and filters; the scroll listener has
			// already advanced pageId, and the reply targets the same handler, so it passes the
			// target check.
			isLoading = true;
			SeriesListBuild sbuild = new SeriesListBuild(handler);
			param.clear();
			param.put("cid", "19");
			param.put("sort", filterStr);
			param.put("p", "" + pageId);
			param.put("limit", "21");

			if (!type.equals("")) {
				param.put("type", type);
			}
			if (!area.equals("")) {
				param.put("area", area);
			}
			if (!year.equals("")) {
				param.put("year", year);
			}

			Request.getInstance().reuqstData(param, 0, null, sbuild);
			break;

		// Filter-option replies skip the target check, so they are handled whichever handler
		// delivers them.
		case HttpRequestConstant.CODE_FILTER_SUCCESS:
		case HttpRequestConstant.CODE_FILTER_FAILED:// 筛选信息

			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("------", "获取动漫filter数据成功");
				filterResult = (Map<String, Object>) msg.obj;
				// The popup is built once; a later successful reply replaces filterResult but
				// keeps the existing popup.
				if (filterPopupView == null) {
					filterPopupView = new SeriesFilterPopupView(this,
							filterResult, filterClickListener);
				}

			} else {
				MyLog.Loge("wasu URL_VIDEO_LIST_FILTER fail", "动漫filter数据为空");
			}
			break;

		// Message 1 ends paging: it hides the footer, marks that there is no more data, clears
		// loading and closes the dialog.
		case 1:
			footerView.setVisibility(View.GONE);
			isNull = true;
			isFilter = false;
			isLoading = false;
			MyProgressDialog.closeDialog();
			break;
		default:
			break;
		}
		// Returns false for every message, including the ones ignored above.
		return false;
	}
}
