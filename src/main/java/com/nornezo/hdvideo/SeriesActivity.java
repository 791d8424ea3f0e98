/*
 * Shows a paged grid of series items for one category id, fetched 21 at a time, with a
 * newest/hottest sort toggle, type/area/year filters and a category popup that switches to other
 * panels. onCreate reads the category from the intent extras, wires the listeners and sends two
 * requests: the first page sorted by time, and the filter options for the same id. Every reply
 * reaches handleMessage through a Handler whose callback is this activity. Each sort or filter
 * change creates a new Handler, so replies to older queries are dropped. Paging, sort and filter
 * state live in shared fields that every request rebuild copies into the shared param map.
 */
package com.nornezo.hdvideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Map.Entry;

/**
 * 电视剧
 */
@ContentView(R.layout.category_series)
public class SeriesActivity extends RootActivity implements Callback {
	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing = null;
	private LayoutInflater inflater = null;
	@ViewInject(R.id.live_back)
	private ImageView back = null;
	@ViewInject(R.id.top_name)
	private TextView topName = null;

	@ViewInject(R.id.grid_series)
	private GridView seriesGridview = null;
	@ViewInject(R.id.empty_view)
	LinearLayout mEmptyView = null;

	@ViewInject(R.id.top_layout)
	LinearLayout topLayout = null;
	@ViewInject(R.id.series_filter_ly)
	RelativeLayout filterLy = null;

	@ViewInject(R.id.series_filter_icon)
	private Button series_filter_icon = null;
	@ViewInject(R.id.series_filter_name)
	private TextView series_filter_name = null;
	@ViewInject(R.id.ani_filter_ret)
	private HorizontalScrollView ani_filter_ret = null;
	@ViewInject(R.id.ani_filter_ret_ly)
	private LinearLayout ani_filter_ret_ly = null;
	@ViewInject(R.id.series_latest)
	Button latest = null;
	@ViewInject(R.id.series_hotest)
	Button hotest = null;

	@ViewInject(R.id.live_search)
	private ImageView search = null;

	@ViewInject(R.id.series_filter)
	private LinearLayout filter = null;

	CategoryPopupView popupView = null; // 顶部弹出
	SeriesFilterPopupView filterPopupView = null; // 筛选弹出

	private Handler handler = null;
	private SeriesAdapter adapter = null;
	/**
	 * Request parameters shared by every list and page request. They are cleared and refilled
	 * before each request, so no request carries keys left over from an earlier query.
	 */
	Map<String, Object> param = new HashMap<String, Object>();

	private List<ListAmuseDO> list = null;

	/**
	 * Message code that triggers loading the next page. The scroll listener posts it and
	 * handleMessage acts on it.
	 */
	private static final int what_pager = 0x007b;

	/**
	 * Sent both as the list cid and as the filter request id. It also decides which popup entry
	 * counts as the current one.
	 */
	private String cid = "11"; // 默认电视剧
	private CategoryDO mType = null;
	private RelativeLayout footerView = null;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * While true, scrolling to the bottom requests no more pages. Every sort or filter change
	 * resets it to false.
	 */
	private boolean isNull = false; // 最后一页没有记录的标志
	private int pageId = 1; // 页id

	/**
	 * When true, the next successful list reply replaces list instead of appending to it.
	 * handleMessage clears it after each list reply, and the scroll listener clears it before
	 * paging.
	 */
	private boolean isFilter = false; // 是否为过滤查询
	private String filterStr = "time"; // time最新 hot最热，默认为最新
	/**
	 * Holds the filter options from the filter request. It stays null until that reply arrives,
	 * and until then the filter button and the strip only show a toast.
	 */
	Map<String, Object> filterResult = null; // 过滤标签
	/**
	 * The query values for type, area and year come from the tag of the tapped filter entry. An
	 * empty string means no restriction, and the key is then left out of the request.
	 */
	private String type = ""; // 类型
	private String area = ""; // 地区
	private String year = ""; // 年份
	/**
	 * Display text of each active filter, keyed by "type", "area" or "year", and shown in the
	 * strip that refreshRet builds. It holds labels, while type, area and year hold the values
	 * sent to the server.
	 */
	private Map<String, String> filterMap = new HashMap<String, String>();

	/**
	 * The popup uses this as its preselected entry, and the popup listener skips reopening the
	 * series panel when that same position is tapped.
	 */
	private int index = 0; // 顶部弹出时选中的哪个位置

	/**
	 * True from the moment handleMessage issues a page request until a list reply or a what-1
	 * message arrives. The scroll listener won't page while it is set.
	 */
	private boolean isLoading = false;

	/**
	 * One layout-params object shared by every label in the result strip. onCreate sets its left
	 * margin to 20dp.
	 */
	LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills every @ViewInject field, so no view field may be touched before this call.
		ViewUtils.inject(this);

		inflater = LayoutInflater.from(this);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			if (bd.getString("name") != null) {
				topName.setText(bd.getString("name"));
			}
			if(bd.getString("cid")!=null)
		    {
				cid = bd.getString("cid");
		    }
			
			if (bd.containsKey("DATA")) { 
				mType = (CategoryDO) bd.getSerializable("DATA");
			}
		}
		StatisticsTools.sendPgy(this);
		// Maps the category to its popup position: 3 for cid "11" and 10 for cid "86". Any other
		// cid leaves index at 0.
		if(cid.equals("11"))
		{
			index = 3;
		}else if(cid.equals("86"))
		{
			index = 10;
		}
		
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		fparam.leftMargin = Tools.dip2px(this, 20);
		footerView = (RelativeLayout) findViewById(R.id.page_load);
		footerView.setVisibility(View.GONE);
		// The first handler. Both requests sent at the end of onCreate are built with it, so their
		// replies pass the target check in handleMessage.
		handler = new Handler(this);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is created on the first tap and reused after that.
				if (popupView == null) {
					popupView = new CategoryPopupView(SeriesActivity.this,
							imgvSanjiaoxing, Constants.categoryMainList,
							popupItemListener, index);
				}
				popupView.togglePopupView(v);
			}
		});
		filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// filterResult and filterPopupView are set together when the filter reply arrives,
				// so a non-null result means the popup exists.
				if (filterResult == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					filterPopupView.togglePopupView(v);
				}
			}
		});
		ani_filter_ret_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (filterResult == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					if (filterPopupView != null) {
						// Anchored on the filter button rather than on the tapped strip.
						filterPopupView.togglePopupView(filter);
					}
				}
			}
		});

		latest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_selected_l);
				latest.setTextColor(getResources().getColor(
						R.color.TextColorWhite));
				hotest.setBackgroundResource(R.drawable.series_no_selected_r);
				hotest.setTextColor(getResources()
						.getColor(R.color.text_series));

				// A fresh Handler makes replies to any earlier list or page request fail the
				// target check in handleMessage, so a slow older reply can't overwrite this query.
				handler = new Handler(SeriesActivity.this);
				SeriesListBuild sbuild = new SeriesListBuild(handler);
				// Rebuilds the query from scratch with sort "time" plus the active filters. The
				// page restarts at 1 with 21 items.
				param.clear();
				param.put("cid", cid);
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
				// isFilter makes the reply replace the list. isNull is cleared so paging works
				// again after an earlier end of data.
				filterStr = "time";
				isNull = false;
				isFilter = true;
				pageId = 1;

				// Keeps the popup's selection in step with the current sort and filter labels.
				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null,
						sbuild);
				MyProgressDialog.display(SeriesActivity.this);

				// With no adapter, the next successful reply builds a new SeriesAdapter and sets
				// it on the grid.
				if (adapter != null) {
					adapter = null;
				}
			}
		});
		// Same steps as the newest button, with sort "hot" and the selected styles swapped.
		hotest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_no_selected_l);
				latest.setTextColor(getResources()
						.getColor(R.color.text_series));
				hotest.setBackgroundResource(R.drawable.series_selected_r);
				hotest.setTextColor(getResources().getColor(
						R.color.TextColorWhite));
				handler = new Handler(SeriesActivity.this);
				SeriesListBuild sbuild = new SeriesListBuild(handler);
				param.clear();
				param.put("cid", cid);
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
				isNull = false;
				isFilter = true;
				pageId = 1;

				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null,
						sbuild);
				MyProgressDialog.display(SeriesActivity.this);

				if (adapter != null) {
					adapter = null;
				}
			}
		});

		// The grid shows this view whenever it has no adapter or an empty one, including before
		// the first reply.
		seriesGridview.setEmptyView(mEmptyView);
		// First page, newest first, with no filters. The filter request that follows asks for the
		// tag options of the same cid.
		SeriesListBuild sbuild = new SeriesListBuild(handler);
		param.clear();
		param.put("cid", cid);
		param.put("sort", "time");
		param.put("p", "1");
		param.put("limit", "21");
		Request.getInstance().reuqstData(param, 0, null, sbuild);

		FilterBuild filterbuild = new FilterBuild(handler);
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", cid);
		Request.getInstance().reuqstData(p, 0, null,
				filterbuild);
		MyProgressDialog.display(this);
	}

	/**
	 * Rebuilds the horizontal strip of active choices: one label for the sort, then one label per
	 * filterMap value. It does nothing when filterMap is empty, so hiding the strip in that case
	 * is up to the filter listener. The labels follow HashMap iteration order, not the order in
	 * which the filters were picked.
	 */
	private void refreshRet() {
		if (ani_filter_ret_ly != null && filterMap != null
				&& filterMap.size() > 0) {
			ani_filter_ret_ly.setVisibility(View.VISIBLE);
			ani_filter_ret_ly.removeAllViews();
			TextView text = new TextView(this);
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

			for (Iterator<Entry<String, String>> iter = filterMap.entrySet()
					.iterator(); iter.hasNext();) {
				Entry<String, String> entry = (Entry<String, String>) iter
						.next();
				String val = entry.getValue();

				TextView txt1 = new TextView(this);
				txt1.setGravity(Gravity.CENTER);
				txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				txt1.setTextColor(getResources().getColor(R.color.text_series));
				txt1.setText(val);
				txt1.setLayoutParams(fparam);
				ani_filter_ret_ly.addView(txt1);
			}
		}
	}

	/**
	 * Handles a tap on one filter entry in the filter popup. The entry's parent row must be a
	 * LinearLayout that holds only TextViews, and its tag must contain "type", "area" or "year".
	 * The tag becomes the query value and the text becomes the label.
	 */
	private OnClickListener filterClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			String str = txt.getText().toString();
			LinearLayout parent = (LinearLayout) txt.getParent();
			int count = parent.getChildCount();

			// Resets every entry in the row to the normal color and then highlights the tapped
			// one, so only one choice per row is marked.
			for (int i = 0; i < count; i++) {
				TextView t = (TextView) parent.getChildAt(i);
				t.setTextColor(getResources().getColor(R.color.text_series));
			}
			txt.setTextColor(getResources().getColor(R.color.tab_text_off));
			// Example: tapping an entry whose tag contains "area" sets area to that tag and
			// filterMap "area" to its text. Tapping "全部" in that row clears both. A tag that
			// matches none of the three keys changes no filter, but the list is still re-queried.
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

			// With no filter left, the popup is cleared, the filter button goes back to its normal
			// look and the strip is hidden. Otherwise the popup and the strip are refreshed.
			if (year.equals("") && area.equals("") && type.equals("")) {
				if (filterPopupView != null) {
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources().getColor(
							R.color.text_series));
					series_filter_icon
							.setBackgroundResource(R.drawable.series_filter_no);
					ani_filter_ret.setVisibility(View.GONE);
				}
			} else {
				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
					series_filter_name.setTextColor(getResources().getColor(
							R.color.tab_text_off));
					series_filter_icon
							.setBackgroundResource(R.drawable.series_filter);
					ani_filter_ret.setVisibility(View.VISIBLE);
					refreshRet();
				}
			}
			// 根据筛选条件重新请求列表
			handler = new Handler(SeriesActivity.this);
			// Uses the same new-handler pattern as the sort buttons, so replies to replaced
			// queries are ignored. Unlike the sort buttons, this keeps the adapter, and isFilter
			// makes the reply replace its data.
			SeriesListBuild fbuild = new SeriesListBuild(handler);
			param.clear();
			param.put("cid", cid);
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
			isNull = false;
			pageId = 1;

			Request.getInstance().reuqstData(param, 0, null,
					fbuild);
			MyProgressDialog.display(SeriesActivity.this);
		}
	};

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Maps the tapped popup position to a panel. Position 0 opens ID_Live with no bundle.
	 * Positions 3 and 10 push ID_Series again, with the default cid or "86", without removing the
	 * current panel, and only when the position differs from index. Every other position removes
	 * the series panel before pushing its target with a name and, for some targets, a cid.
	 */
	private android.widget.AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// popupView is non-null here because this listener is only reached through the popup.
			popupView.getPopupWindow().dismiss();

			Bundle bd = new Bundle();
			// Every target except ID_Live receives the chosen category entry under "DATA".
			bd.putSerializable("DATA",Constants.categoryMainList.get(position));
			if (position == 0) {
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				PanelManage.getInstance().PushView(PanelInfo.ID_Live, null);
			} else if (position == 1) {// 电影
			    PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "电影");
				PanelManage.getInstance().PushView(PanelInfo.ID_Film, bd);
			} else if (position == 2) {// 微电影
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "微电影");
				bd.putString("cid", "96");

				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 3) {// 电视剧
                if(position!=index)
			    {   
			        bd.putString("name", "电视剧");
           	        PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd); 
			    }
				
			} else if (position == 4) {// 动漫
			    PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "动漫");
				PanelManage.getInstance().PushView(PanelInfo.ID_Animation, bd);
			} else if (position == 5) {// 综艺
			    PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "综艺");
				bd.putString("cid", "37");
				PanelManage.getInstance().PushView(PanelInfo.ID_Variety,
						bd);
			} else if (position == 6) {// 资讯
			    PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "资讯");
				bd.putString("cid", "22");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 7) {// 娱乐
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "娱乐");
				bd.putString("cid", "26");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}else if (position == 8) {// 原创
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "原创");
				bd.putString("cid", "91");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}else if (position == 9) {// 体育
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "体育");
				bd.putString("cid", "32");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}else if (position == 10) {// 纪录片
				if(position!=index)
			      {
					 bd.putString("name", "纪录片");
					 bd.putString("cid", "86");
	                 PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd); 
			      }
				
			}else if (position == 11) {// 生活
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "生活");
				bd.putString("cid", "137");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}else if (position == 12) {// 汽车
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "汽车");
				bd.putString("cid", "102");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}else if (position == 13) {// 旅游
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "旅游");
				bd.putString("cid", "55");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}else if (position == 14) {// 微秀
				PanelManage.getInstance().RemovePanel(
						PanelManage.getInstance().getPanel(PanelInfo.ID_Series));
				bd.putString("name", "微秀");
				bd.putString("cid", "60");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		return 3;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Single entry point for every reply and paging signal, and it always returns false.
	 * what_pager sends the next page request, 1 marks the end of data, the list codes merge
	 * results into the grid, and the filter codes store the filter options.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// List and paging messages addressed to the handler of an earlier query are ignored.
		if ((msg.what == what_pager || msg.what == 1 || msg.what == HttpRequestConstant.CODE_TV_SUCCESS || msg.what == HttpRequestConstant.CODE_TV_FAILED)
				&& msg.getTarget() != handler) {
			// Filter codes are not in this check, so the filter reply built with the first handler
			// is still accepted after a sort or filter change.
			return false;
		}
		switch (msg.what) {
		case what_pager:
			isLoading = true;
			// Uses the same sort and filters as the last query. The scroll listener has already
			// advanced pageId.
			SeriesListBuild sbuild = new SeriesListBuild(handler);
			param.clear();
			param.put("cid", cid);
			param.put("sort", filterStr);
			param.put("p", pageId + "");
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
			Request.getInstance().reuqstData(param, 0, null,
					sbuild);
			break;
		// Marks the end of data: paging stops and the footer and the dialog are closed.
		case 1:
			footerView.setVisibility(View.GONE); 
			isNull = true;
			isFilter = false;
			isLoading = false;
			MyProgressDialog.closeDialog();
			break;
		case HttpRequestConstant.CODE_TV_SUCCESS:
		case HttpRequestConstant.CODE_TV_FAILED:
			MyProgressDialog.closeDialog();
			footerView.setVisibility(View.GONE);
			isLoading = false;
			// A failed or empty reply sets isNull instead, which stops paging until the next sort
			// or filter change.
			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("------", "获取电视剧列表数据成功");
				List<ListAmuseDO> temp = (List<ListAmuseDO>) msg.obj;
				// Example: a first reply of 21 items becomes list. A page-2 reply with isFilter
				// false is appended, giving 42 items. A sort or filter reply with isFilter true
				// replaces the list with its own items.
				if (list == null) {
					list = temp;
				} else {
					if (isFilter) {
						list = temp;
					} else {
						list.addAll(temp);
					}
				}

				// adapter is null on the first reply and after a sort change, so a new adapter is
				// attached then. Otherwise the existing adapter gets the current list.
				if (adapter == null) {
					adapter = new SeriesAdapter(inflater, list);
					seriesGridview.setAdapter(adapter);
				} else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
				// Registered again on every successful reply, replacing the previous listener. It
				// reads the fields directly, so it always sees the latest state.
				seriesGridview.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
								&& !isLoading && adapter != null) {
							// 判断滚动到底部
							int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
							// Example: 21 items give itemsLastIndex 20. With firstVisibleItem 12
							// and 9 visible items, visibleLastIndex is 20, so pageId goes from 1
							// to 2 and page 2 is requested.
							if (itemsLastIndex == visibleLastIndex && !isNull) {
								isFilter = false; // 加载页面，重置为false
								pageId++;
								footerView.setVisibility(View.VISIBLE);
								// Posted to the current handler, so the page request built from it
								// replies through the same handler and passes the target check.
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

				seriesGridview
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Bundle bd = new Bundle();
								bd.putString("cid", cid);
								// position indexes list directly, and the adapter was built or
								// refreshed with this same list.
								bd.putString("url", list.get(position).info);

								// mType is null when the activity was opened without a "DATA"
								// extra.
								bd.putSerializable("DATA", mType);
								bd.putSerializable("DETAIL", (Serializable) list.get(position));

								PanelManage
										.getInstance()
										.PushView(PanelInfo.ID_Player, bd);
							}
						});

			} else {
				isNull = true;
				MyLog.Loge("wasu filmlist fail", "电视剧list数据为空");
			}
			// Cleared after every list reply, so later page replies append again.
			isFilter = false;

			break;
		case HttpRequestConstant.CODE_FILTER_SUCCESS:
		case HttpRequestConstant.CODE_FILTER_FAILED:
			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("------", "获取电视剧filter数据成功");

				filterResult = (Map<String, Object>) msg.obj;
				// The popup is built once from the first filter reply. Later replies only update
				// filterResult.
				if (filterPopupView == null) {
					filterPopupView = new SeriesFilterPopupView(this,
							filterResult, filterClickListener);
				}

			} else {
				MyLog.Loge("wasu URL_VIDEO_LIST_FILTER fail", "电视剧filter数据为空");
			}
			break;

		default:
			break;
		}
		return false;
	}
}
