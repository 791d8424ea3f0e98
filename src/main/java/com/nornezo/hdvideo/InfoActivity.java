/*
 * Shows a paged list of items for one category id (cid) and lets the user sort by latest or
 * hottest and narrow by type, area and year. onCreate wires the clicks and sends two requests
 * through Request, with builders bound to the Handler: one for the filter options and one for page
 * 1. Replies come back in handleMessage, which builds or refreshes the InfoAdapter and installs
 * scroll paging and item clicks. Each sort or filter change rebuilds the shared param map, resets
 * pageId to 1 and sets isFilter so the reply replaces the list. It also makes a new Handler, so
 * list replies to older queries are dropped. Scrolling to the end posts what_pager to the current
 * handler, which asks for the next page with the same sort and filters.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.InfoAdapter;
import com.nornezo.hdvideo.components.CategoryPopupView;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.components.SeriesFilterPopupView;
import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.builder.FilterBuild;
import com.nornezo.hdvideo.request.builder.InfoListBuild;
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

@ContentView(R.layout.category_info)
public class InfoActivity extends RootActivity implements Handler.Callback{
	private LayoutInflater inflater = null;

	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing;
	@ViewInject(R.id.live_back)
	private ImageView back = null;
	
	@ViewInject(R.id.top_name)
	private TextView topName = null;
	
	@ViewInject(R.id.listview_info_main)
	private ListView listview = null;
	
	@ViewInject(R.id.empty_view)
	private LinearLayout mEmptyView = null;
	
	@ViewInject(R.id.top_layout)
	LinearLayout topLayout = null;
	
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
	
	SeriesFilterPopupView filterPopupView = null;
	@ViewInject(R.id.series_filter)
	private LinearLayout filter = null;
	CategoryPopupView popupView = null;

	/**
	 * Rows on screen. A fresh query replaces them and paging appends to them; the item click
	 * listener also reads them by position.
	 */
	private List<ListAmuseDO> list = null;
	private InfoAdapter adapter = null;
	/**
	 * Handler of the current query, replaced on every sort or filter change. handleMessage
	 * compares each list message's target with it.
	 */
	private Handler handler = null;
	/**
	 * Used when the extras carry no cid. Sent as "cid" in list queries and as "id" in the
	 * filter-options query.
	 */
	private String cid = "60";
	/**
	 * 1-based page number. Sort or filter changes reset it to 1 and scroll paging adds 1 before
	 * each page request.
	 */
	private int pageId = 1;
	/**
	 * Last visible ListView position, written by onScroll and compared with the adapter count when
	 * scrolling stops.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Message code local to this activity that triggers the next-page request; it is one of the
	 * codes checked against the current handler.
	 */
	private static final int what_pager = 123;
	private View footerView = null;
	/**
	 * Set once a reply brings no data. While true, scrolling to the end asks for no further page.
	 */
	private boolean isNull = false;
	/**
	 * Popup position whose branch in popupItemListener pushes the current cid. It is handed to
	 * CategoryPopupView, and position 14 returns early when it equals this value.
	 */
	private int index = 0;
	
	@ViewInject(R.id.live_search)
	private ImageView search = null;
	/**
	 * True from a page request until its reply arrives, so a second scroll stop cannot queue the
	 * same page twice.
	 */
	private boolean isLoading = false;
	/**
	 * Query map shared by the sort and filter clicks, cleared and refilled in place each time;
	 * onCreate and the pager case build their own local maps instead.
	 */
	Map<String, Object> param = new HashMap<String, Object>();
	
	/**
	 * True means the next list reply replaces the list rather than appending. Set by sort and
	 * filter changes, cleared after each list reply and when scroll paging starts.
	 */
	private boolean isFilter = false;
	/**
	 * Current sort, "time" or "hot". Sent with every later page request and chooses the first
	 * chip's label.
	 */
	private String filterStr = "time";
	/**
	 * Filter options from the server. Null until a filter reply succeeds; until then both filter
	 * tap targets only show a toast.
	 */
	Map<String, Object> filterResult = null;
	/**
	 * Tag strings of the chosen options. An empty value means no restriction and leaves that key
	 * out of the query.
	 */
	private String type = "";
	private String area = "";
	private String year = "";
	/**
	 * Maps "type", "area" or "year" to the visible text of the chosen option; it feeds the chips
	 * and the popup's manual filter state.
	 */
	private Map<String, String> filterMap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The view fields are null until this inject call fills the @ViewInject members, so no
		// view is touched before it.
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		
		Bundle bd = this.getIntent().getExtras();
		if(bd != null) {
			if(bd.getString("name") != null) {
				topName.setText(bd.getString("name"));
			}
			
			if(bd.getString("cid") != null) {
				cid = bd.getString("cid");
			}
		}
		
		// Matches the cid to the popup position that pushes it, e.g. cid "26" gives 7 because
		// position 7 opens cid "26". An unlisted cid leaves index at 0.
		if(cid.equals("26")) {
			index = 7;
		}else if(cid.equals("32")) {
			index = 9;
		}else if(cid.equals("137")) {
			index = 11;
		}else if(cid.equals("102")) {
			index = 12;
		}else if(cid.equals("55")) {
			index = 13;
		}else if(cid.equals("60")) {
			index = 14;
		}
		
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		
		// fparam is a field created with the instance, so it already exists here. All chips built
		// in refreshRet share this one object, so this margin applies to each of them.
		fparam.leftMargin = Tools.dip2px(this, 20);
		
		// Inflated once and reused. It is shown while a page loads, hidden on each list reply and
		// added to the list at most once.
		footerView = inflater.inflate(R.layout.loading_page, null);
		// First handler; both requests below are bound to it, and later queries replace it.
		handler = new Handler(this);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		listview.setEmptyView(mEmptyView);

		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category popup is built lazily on the first tap, then reused.
				if (popupView == null) {
					popupView = new CategoryPopupView(InfoActivity.this, imgvSanjiaoxing,
														Constants.categoryMainList,
														popupItemListener,index);
				}
				popupView.togglePopupView(v);
			}
		});
		
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(filterResult == null) { 
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					filterPopupView.togglePopupView(v);
				}
			}
		});
		
		ani_filter_ret_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(filterResult == null) { 
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					// Tapping the chip row opens the same filter popup, anchored on the filter
					// button.
					if(filterPopupView != null) {
						filterPopupView.togglePopupView(filter);
					}
				}
			}
		});
		
		latest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_selected_l);
				latest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				hotest.setBackgroundResource(R.drawable.series_no_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.text_series));
				// A new handler makes replies still bound to the previous one fail the target
				// check in handleMessage, so a late page cannot mix into the new list.
				handler = new Handler(InfoActivity.this);
				InfoListBuild fbuild = new InfoListBuild(handler);
				param.clear();
				param.put("cid", cid);
				param.put("sort", "time");
				if(!type.equals("")) {
					param.put("type", type);
				}
				if(!area.equals("")) {
					param.put("area", area);
				}
				if(!year.equals("")) {
					param.put("year", year);
				}
				param.put("p", "1");
				param.put("limit", "20");
				// Reset state for a fresh first page: sort "time", replace on reply and start from
				// page 1.
				filterStr = "time";
				isFilter = true;
				pageId = 1;
				
				if(filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				
				// Chips are redrawn only if some filter is set; with an empty filterMap the row is
				// left as is.
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(InfoActivity.this);
				// With no adapter, the next reply builds a new InfoAdapter and calls setAdapter
				// instead of updating the old one.
				adapter = null;
			}
		});
		
		// Same steps as the latest button, with sort "hot" and the highlight on the right-hand
		// button.
		hotest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_no_selected_l);
				latest.setTextColor(getResources().getColor(R.color.text_series));
				hotest.setBackgroundResource(R.drawable.series_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				handler = new Handler(InfoActivity.this);
				InfoListBuild fbuild = new InfoListBuild(handler);
				param.clear();
				param.put("cid", cid);
				param.put("sort", "hot");
				if(!type.equals("")) {
					param.put("type", type);
				}
				if(!area.equals("")) {
					param.put("area", area);
				}
				if(!year.equals("")) {
					param.put("year", year);
				}
				param.put("p", "1");
				param.put("limit", "20");
				filterStr = "hot";
				isFilter = true;
				pageId = 1;
				
				if(filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(InfoActivity.this);
				adapter = null;
			}
		});
		
		//获取筛选条件数据
		FilterBuild filterbuild = new FilterBuild(handler);
		// The filter-options query sends the category as "id" rather than "cid".
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", cid);
		Request.getInstance().reuqstData(p, 0, null, filterbuild);
		
		//获取默认列表数据
		InfoListBuild fbuild = new InfoListBuild(handler);
		// This local map shadows the field param, so the field stays empty until a sort or filter
		// click fills it.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cid", cid);
		param.put("p", "1");
		param.put("limit", "20");
		param.put("sort", "time");
		Request.getInstance().reuqstData(param, 0, null, fbuild);
		MyProgressDialog.display(InfoActivity.this);
		StatisticsTools.sendPgy(this);
	}
	
	LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Rebuilds the chip row: the sort label first, then one TextView per chosen filter value.
	 */
	private void refreshRet() {
		if(ani_filter_ret_ly != null && filterMap != null && filterMap.size() > 0) {
			ani_filter_ret_ly.setVisibility(View.VISIBLE);
			ani_filter_ret_ly.removeAllViews();
			TextView text = new TextView(InfoActivity.this);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setTextColor(getResources().getColor(R.color.text_series));
			if(filterStr.equals("time")) {
				text.setText("最新");
			} else {
				text.setText("最热");
			}
			
			text.setLayoutParams(fparam);
			ani_filter_ret_ly.addView(text);
			
			// HashMap order is not fixed, so the type, area and year chips may appear in any
			// order.
			Iterator<Map.Entry<String, String>> iter = filterMap.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String val = entry.getValue();
				TextView txt1 = new TextView(InfoActivity.this);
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
	 * Handles a tap on one option in the filter popup. It updates one filter dimension, redraws
	 * the filter indicators and requests page 1 with the current sort.
	 */
	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView txt = (TextView)v;
			String str = txt.getText().toString();
			LinearLayout parent = (LinearLayout)txt.getParent();
			int count = parent.getChildCount();
			// Every sibling is cast to TextView, so each option row must hold only TextViews. All
			// are reset to the normal colour before the tapped one is highlighted.
			for(int i=0; i<count; i++) {
				TextView t = (TextView)parent.getChildAt(i);
				t.setTextColor(getResources().getColor(R.color.text_series));
			}
			txt.setTextColor(getResources().getColor(R.color.tab_text_off));
			
			// The tag picks the dimension and, unless the option is "全部", also becomes the query
			// value. The visible text goes to filterMap for the chips, and "全部" removes that
			// dimension.
			if(txt.getTag().toString().indexOf("type") >= 0) {
				if(str.equals("全部")) {
					type = "";
					filterMap.remove("type");
				} else {
					type = txt.getTag().toString();
					filterMap.put("type", str);
				}
			} else if(txt.getTag().toString().indexOf("area") >= 0) {
				if(str.equals("全部")) {
					area = "";
					filterMap.remove("area");
				} else {
					area = txt.getTag().toString();
					filterMap.put("area", str);
				}
			} else if(txt.getTag().toString().indexOf("year") >= 0) {
				if(str.equals("全部")) {
					year = "";
					filterMap.remove("year");
				} else {
					year = txt.getTag().toString();
					filterMap.put("year", str);
				}
			}
			
			// With no filter left, the popup is cleared, the filter button returns to its normal
			// look and the chip row is hidden. Otherwise the popup state and chips are refreshed.
			if(year.equals("") && area.equals("") && type.equals("")) {
				if(filterPopupView != null) {
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources().getColor(R.color.text_series));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter_no);
					ani_filter_ret.setVisibility(View.GONE);
				}
			} else {
				if(filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
					series_filter_name.setTextColor(getResources().getColor(R.color.tab_text_off));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter);
					ani_filter_ret.setVisibility(View.VISIBLE);
					refreshRet();
				}
			}
			
			// Same fresh-query reset as the sort buttons; the sort stays as filterStr holds it.
			handler = new Handler(InfoActivity.this);
			InfoListBuild fbuild = new InfoListBuild(handler);
			param.clear();
			param.put("cid", cid);
			param.put("sort", filterStr);
			if(!type.equals("")) {
				param.put("type", type);
			}
			if(!area.equals("")) {
				param.put("area", area);
			}
			if(!year.equals("")) {
				param.put("year", year);
			}
			param.put("p", "1");
			param.put("limit", "20");
			isFilter = true;
			pageId = 1;
			
			Request.getInstance().reuqstData(param, 0, null, fbuild);
			MyProgressDialog.display(InfoActivity.this);
		}
	};

	/**
	 * Positions follow Constants.categoryMainList. Most branches remove this panel before pushing
	 * the chosen one, so it is replaced; positions 7 and 14 push without removing it.
	 */
	private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			popupView.getPopupWindow().dismiss();
			Bundle bd = new Bundle();
			// Every branch's bundle carries the chosen list entry as "DATA", even where only a
			// name or cid is added.
			bd.putSerializable("DATA", Constants.categoryMainList.get(position));
			if(position == 0) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				PanelManage.getInstance().PushView(PanelInfo.ID_Live, null);
			} else if(position == 1) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "电影");
				PanelManage.getInstance().PushView(PanelInfo.ID_Film, bd);
			} else if(position == 2) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "微电影");
				bd.putString("cid", "96");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 3) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "电视剧");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if(position == 4) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "动漫");
				PanelManage.getInstance().PushView(PanelInfo.ID_Animation, bd);
			} else if(position == 5) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "综艺");
				bd.putString("cid", "37");
				PanelManage.getInstance().PushView(PanelInfo.ID_Variety, bd);
			} else if(position == 6) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "资讯");
				bd.putString("cid", "22");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 7) {
				bd.putString("name", "娱乐");
				bd.putString("cid", "26");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 8) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "原创");
				bd.putString("cid", "91");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 9) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "体育");
				bd.putString("cid", "32");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 10) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "纪录片");
				bd.putString("cid", "86");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if(position == 11) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "生活");
				bd.putString("cid", "137");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 12) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "汽车");
				bd.putString("cid", "102");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 13) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Info));
				bd.putString("name", "旅游");
				bd.putString("cid", "55");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if(position == 14) {
				// Position 14 pushes cid "60"; when that is already the current category (index
				// 14), nothing happens.
				if (position == index) {
					return;
				}
				bd.putString("name", "微秀");
				bd.putString("cid", "60");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}
		}
	};

	@Override
	public int getPanelID() {
		return PanelInfo.ID_Info;
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// List and paging messages addressed to the handler of an earlier query are ignored.
		if ((msg.what == what_pager || msg.what == 1 || msg.what == HttpRequestConstant.CODE_INFO_SUCCESS || msg.what == HttpRequestConstant.CODE_INFO_FAILED)
				&& msg.getTarget() != handler) {
			return false;
		}
		switch (msg.what) {
		// Ends paging: later scroll stops ask for no page, and the footer and progress dialog are
		// closed.
		case 1:
			isNull = true;
			isLoading = false;
			isFilter = false;
			footerView.setVisibility(View.GONE);
			MyProgressDialog.closeDialog();
			break;
			
		case HttpRequestConstant.CODE_INFO_SUCCESS:
		case HttpRequestConstant.CODE_INFO_FAILED:
			footerView.setVisibility(View.GONE);
			isLoading = false;
			// Only a success code with a non-null list counts as data; anything else goes to the
			// empty branch.
			if(msg.arg1 == BaseBuild.Request_Success &&  msg.obj != null) {
				MyLog.Loge("------", "获取info列表数据成功");
				List<ListAmuseDO> temp= (List<ListAmuseDO>) msg.obj;

				// A reply to a fresh query re-enables paging that an earlier empty reply turned
				// off.
				if(isFilter) {
					isNull = false;
				}
				if(list == null) {
					list = temp;
				} else {
					if(isFilter) {
						list = temp;
					} else {
						list.addAll(temp);
					}
				}
				
				// After a sort change the adapter is null, so a new adapter is set. The footer was
				// added with the first adapter and is not added again.
				if(adapter == null) {
					adapter = new InfoAdapter(inflater, list);
					if(listview.getFooterViewsCount() == 0) {
						listview.addFooterView(footerView);
					}
					listview.setAdapter(adapter);
				} else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
				
				// Installed anew on each successful reply. The listener reads the fields live, so
				// the latest list, page and flags are always used.
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// 判断是否滑动到底部
						
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

							if(!isLoading && adapter != null) {
								int itemsLastIndex = adapter.getCount();
								// Fires only when the last visible position equals the adapter
								// count, e.g. firstVisibleItem 12 and 9 visible give 12 + 9 - 1 =
								// 20, matching a count of 20. isFilter is cleared so the page is
								// appended.
								if(itemsLastIndex == visibleLastIndex && !isNull) {
									pageId += 1;
									isFilter = false;
									footerView.setVisibility(View.VISIBLE);
									// Sent to the current handler, so the pager message passes the
									// target check.
									handler.sendEmptyMessage(what_pager);
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
					}
				});
				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// the loading footer has no entry in the list
						if (position < 0 || position >= list.size()) {
							return;
						}
						Bundle bd = new Bundle();
						// Opens the player with the row's info field as "url", the row itself, and
						// the "DATA" extra this activity was started with.
						bd.putString("url", list.get(position).info);
						bd.putSerializable("DETAIL", (Serializable) list.get(position));
						bd.putSerializable("DATA", getIntent().getSerializableExtra("DATA"));
						PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
					}
				});
			} else {
				// Once isNull is set, no line here clears it. Scroll paging then stays off until a
				// sort or filter change brings a fresh first page.
				isNull = true;
				// After a fresh query the old rows are cleared. A failed page fetch leaves the
				// rows already shown.
				if(adapter != null && isFilter) {
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
				ShowMessage.TostMsg("数据为空");
				MyLog.Loge("wasu infolist fail", "info list数据为空");
			}
			
			MyProgressDialog.closeDialog();
			// Cleared after every list reply, so later replies append unless a new sort or filter
			// change sets it again.
			isFilter = false;
			break;
		// Filter messages skip the target check. The popup is built only on the first success;
		// later successes replace filterResult but keep the existing popup.
		case HttpRequestConstant.CODE_FILTER_SUCCESS:
		case HttpRequestConstant.CODE_FILTER_FAILED:
			if(msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("------", "获取电影filter数据成功");
				filterResult = (Map<String, Object>) msg.obj;
				if(filterPopupView == null) {
					filterPopupView = new SeriesFilterPopupView(InfoActivity.this,
							filterResult,
							filterClickListener);
				}
			} else {
				MyLog.Loge("wasu URL_VIDEO_LIST_FILTER fail", "电影filter数据为空");
			}
			break;
		// Builds the page query from the current cid, pageId, sort and filters, and binds it to
		// the current handler so its reply is accepted.
		case what_pager:
			isLoading = true;
			InfoListBuild fbuild = new InfoListBuild(handler);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cid", cid);
			param.put("p", ""+pageId);
			param.put("limit", "20");
			param.put("sort", filterStr);
			if(!type.equals("")) {
				param.put("type", type);
			}
			if(!area.equals("")) {
				param.put("area", area);
			}
			if(!year.equals("")) {
				param.put("year", year);
			}
			Request.getInstance().reuqstData(param, 0, null, fbuild);
			break;
		}
		return false;
	}
}
