/*
 * Shows a paged grid of items for one content category, chosen by the cid extra (96 when none is
 * given). The user can sort by time or popularity, narrow the list by type, area and year, switch
 * to another category, and open an item in the player panel. Every list query goes through Request
 * with an AmuseListBuild bound to the current handler, and the reply comes back to handleMessage.
 * That reply either replaces the shown list after a sort or filter change (isFilter) or is
 * appended to it for scroll paging. Starting a new query swaps in a fresh Handler so that replies
 * to earlier queries are dropped. The sort buttons, the filter listener and the pager share type,
 * area, year and filterStr, so every page of one query carries the same criteria.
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
import com.nornezo.hdvideo.adapter.AmuseAdapter;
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
import com.nornezo.hdvideo.request.builder.AmuseListBuild;
import com.nornezo.hdvideo.request.builder.FilterBuild;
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

//综艺和资讯
@ContentView(R.layout.category_amuse)
public class AmuseActivity extends RootActivity implements Callback{
	
	/**
	 * Message code the scroll listener posts to its own handler to request the next page;
	 * handleMessage turns it into a list request.
	 */
	private final static int what_pager = 123;
	private LayoutInflater inflater = null;
	@ViewInject(R.id.live_back) private ImageView back = null;
	@ViewInject(R.id.top_name) private TextView topName = null;
	@ViewInject(R.id.grid_series) private GridView seriesGridview = null;
	@ViewInject(R.id.empty_view) private LinearLayout mEmptyView = null;
	@ViewInject(R.id.top_layout) LinearLayout topLayout = null;
	@ViewInject(R.id.imgvSanjiaoxing) ImageView imgvSanjiaoxing;
	@ViewInject(R.id.live_search) private ImageView search = null;
	@ViewInject(R.id.series_filter_icon) private Button series_filter_icon = null;
	@ViewInject(R.id.series_filter_name) private TextView series_filter_name = null;
	@ViewInject(R.id.ani_filter_ret) private HorizontalScrollView ani_filter_ret = null;
	@ViewInject(R.id.ani_filter_ret_ly) private LinearLayout ani_filter_ret_ly = null;
	
	
	@ViewInject(R.id.series_latest) Button latest = null;
	@ViewInject(R.id.series_hotest) Button hotest = null;
	
	/**
	 * Query map reused by the sort buttons and the filter listener, each clearing it first;
	 * onCreate and the pager build their own maps instead.
	 */
	Map<String, Object> param = new HashMap<String, Object>();
	@ViewInject(R.id.series_filter) private LinearLayout filter = null;//筛选
	CategoryPopupView popupView = null;
	SeriesFilterPopupView filterPopupView = null;
	
	private String cid = "96";//分类ID 微电影
	private CategoryDO mType = null;//分类 传过来的参数
	private List<ListAmuseDO> list = null;//列表数据
	
	private AmuseAdapter adapter = null;
	private Handler handler = null;
	private RelativeLayout footerView = null;
	/**
	 * Updated on every onScroll and compared with the adapter's last index when scrolling stops,
	 * to detect that the grid's end is on screen.
	 */
	private int visibleLastIndex = 0;// 最后的可视项索引
	/**
	 * Set by an empty or failed reply, or by a message with what 1, and stops scroll paging until
	 * a new sort or filter resets it.
	 */
	private boolean isNull = false;
	/**
	 * 1-based page number sent as "p"; each scroll page adds one, and each new sort or filter
	 * query resets it to 1.
	 */
	private int pageId = 1;
	/**
	 * Position of the current category in the category popup, derived from cid below; it stays 0
	 * for a cid outside that mapping, such as "60".
	 */
	private int index = 0;
	/**
	 * True from sending a page request until its reply arrives, so an idle scroll in between does
	 * not fire a second page request.
	 */
	private boolean isLoading = false;
	
	/**
	 * True when the next list reply should replace the shown items rather than be appended to
	 * them.
	 */
	private boolean isFilter = false;
	/**
	 * Sort key sent as "sort"; the sort buttons set it to "time" or "hot".
	 */
	private String filterStr = "time";
	Map<String, Object> filterResult = null;
	/**
	 * Request values of the chosen filters, taken from the option's tag; an empty string means
	 * that dimension is not filtered and is left out of queries.
	 */
	private String type = "";
	private String area = "";
	private String year = "";
	
	/**
	 * Display text of the chosen filters, keyed by "type", "area" or "year", which refreshRet
	 * turns into labels.
	 */
	private Map<String, String> filterMap = new HashMap<String, String>();
	/**
	 * Layout shared by every label refreshRet creates; onCreate sets its left margin.
	 */
	LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// This must run before the content view is set, and ViewUtils.inject sets it from the
		// @ContentView layout while filling the @ViewInject fields, so the order of these two
		// lines matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		inflater = LayoutInflater.from(this);
		// Handler for the first two requests; later sort and filter changes replace it.
		handler = new Handler(this);
		Bundle bd = getIntent().getExtras();
		if( bd != null ) {
			if (bd.getString("name") != null) {
				topName.setText(bd.getString("name"));
			}
			if (bd.getString("cid") != null) {
				cid = bd.getString("cid");
			}
			if( bd.containsKey("DATA") ) mType = (CategoryDO) bd.getSerializable("DATA");	
		}
		
		// The index values match positions in the category popup, so the popup listener can skip
		// reselecting the category already shown.
		if (cid.equals("96")) {//微电影
			index = 2;
		} else if (cid.equals("37")) {//综艺
			index = 5;
		} else if (cid.equals("22")) {//资讯
			index = 6;
		} else if (cid.equals("91")) {//原创
			index = 8;
		}else if (cid.equals("26")) {//娱乐
			index = 7;
		}else if (cid.equals("32")) {//体育
			index = 9;
		} else if (cid.equals("137")) {//生活
			index = 11;
		} else if (cid.equals("102")) {//汽车
			index = 12;
		} else if (cid.equals("55")) {//旅游
			index = 13;
		}
		
		// 20 dp converted to pixels for this screen's density.
		fparam.leftMargin = Tools.dip2px(this, 20);
		
		footerView = (RelativeLayout) findViewById(R.id.page_load);
		footerView.setVisibility(View.GONE);

		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});	
		
		topLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and reused for later ones.
				if (popupView == null) {
					popupView = new CategoryPopupView(AmuseActivity.this, imgvSanjiaoxing, Constants.categoryMainList, popupItemListener, index);
				}
				popupView.togglePopupView(v);
			}
		});
		
		filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// filterResult stays null until a filter reply succeeds, and filterPopupView is
				// created in that same step, so the else branch always has a popup.
				if (filterResult ==  null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					filterPopupView.togglePopupView(v);	
				}
				
			}
		});
		ani_filter_ret_ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (filterResult ==  null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					// The popup is anchored to the filter button, not to the tapped summary bar.
					if (filterPopupView !=null) filterPopupView.togglePopupView(filter);	
				}
			}
		});
		
		latest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_selected_l);
				latest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				
				hotest.setBackgroundResource(R.drawable.series_no_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.text_series));
				
				// A fresh handler means replies to any list or page request still in flight arrive
				// on the old handler, and handleMessage ignores them.
				handler = new Handler(AmuseActivity.this);
				AmuseListBuild fbuild = new AmuseListBuild(handler);
				// The chosen type, area and year are kept; only the sort and page are reset.
				param.clear();
				param.put("cid", cid);
				param.put("sort", "time");
				if (!type.equals("")) param.put("type", type);
				if (!area.equals("")) param.put("area", area);
				if (!year.equals("")) param.put("year", year);
				param.put("p", "1");
				param.put("limit", "20");
				
				filterStr = "time";
				isFilter = true;
				isNull = false;
				pageId = 1;	
				if (filterPopupView !=null) filterPopupView.setManualFilter(filterMap, filterStr);
				// Only rebuilds the summary bar when at least one filter is chosen.
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(AmuseActivity.this);
				// With the adapter cleared, the next successful reply creates and sets a new
				// adapter, so the grid starts again from the top.
				adapter = null;
			}
		});
		
		// Mirrors the latest button, with "hot" as the sort key.
		hotest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_no_selected_l);
				latest.setTextColor(getResources().getColor(R.color.text_series));
				
				hotest.setBackgroundResource(R.drawable.series_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				
				handler = new Handler(AmuseActivity.this);
				AmuseListBuild fbuild = new AmuseListBuild(handler);
				param.clear();
				param.put("cid", cid);
				param.put("sort", "hot");
				if (!type.equals("")) param.put("type", type);
				if (!area.equals("")) param.put("area", area);
				if (!year.equals("")) param.put("year", year);
				param.put("p", "1");
				param.put("limit", "20");
				
				filterStr = "hot";
				isFilter = true;
				isNull = false;
				pageId = 1;	
				if (filterPopupView !=null) filterPopupView.setManualFilter(filterMap, filterStr);				
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(AmuseActivity.this);
				adapter = null;
			}
		});
		
		// The empty view is shown while the grid has no adapter or no items.
		seriesGridview.setEmptyView(mEmptyView);
		AmuseListBuild fbuild = new AmuseListBuild(handler);
		// A local map, not the field: the first page is sorted by time and carries no filters.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cid", cid);
		param.put("p", "1");
		param.put("sort", "time");
		param.put("limit", "20");
		Request.getInstance().reuqstData(param, 0, null, fbuild);
		
		// Requests the filter options for this category, keyed by "id"; its reply creates the
		// filter popup.
		FilterBuild filterbuild = new FilterBuild(handler);
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", cid);
		Request.getInstance().reuqstData(p, 0, null, filterbuild);
		
		// One dialog covers both requests; the first reply that handleMessage accepts closes it.
		MyProgressDialog.display(this);
		StatisticsTools.sendPgy(this);
	}
	
	/**
	 * Rebuilds the summary bar as a sort label followed by one label per chosen filter. The filter
	 * labels follow HashMap iteration order, not type, area, year. With no filter chosen it
	 * returns at once and leaves the bar unchanged.
	 */
	private void refreshRet() {
		
		if (ani_filter_ret_ly == null || filterMap == null ||  filterMap.size() <= 0) return;
		ani_filter_ret_ly.setVisibility(View.VISIBLE);
		// Old labels are removed first so repeated calls do not stack them.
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
		
		// Only the values are shown; the keys just keep one entry per dimension.
		Iterator<Entry<String, String>> iter = filterMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String val = entry.getValue();
			{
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
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		
		return 10;
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Applies list, filter and paging replies to the screen and sends page requests; it always
	 * returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// List and paging messages addressed to the handler of an earlier query are ignored.
		if ((msg.what == what_pager || msg.what == 1 || msg.what == HttpRequestConstant.CODE_AMUSE_SUCCESS || msg.what == HttpRequestConstant.CODE_AMUSE_FAILED)
				&& msg.getTarget() != handler) {
			return false;
		}
		// Runs for every accepted message, including paging and filter replies, so the dialog
		// never outlives a reply.
		MyProgressDialog.closeDialog();
		switch (msg.what) {
		// Treated as the end of the data: hides the footer and blocks further paging.
		case 1:
			footerView.setVisibility(View.GONE);
			isNull = true;
			isLoading = false;
			isFilter = false;
			break;
		case HttpRequestConstant.CODE_AMUSE_SUCCESS:
		case HttpRequestConstant.CODE_AMUSE_FAILED:
			isLoading = false;
			footerView.setVisibility(View.GONE);
			// A reply counts as data only when arg1 is Request_Success and obj is non-null; both
			// codes share this path.
			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("------", "获取综艺列表数据成功");
				List<ListAmuseDO> temp = (List<ListAmuseDO>) msg.obj;
				// The first reply, or a reply after a sort or filter change, replaces the list; a
				// page reply is appended. For example, page 1 with 20 items and then page 2 with
				// 20 items gives 40.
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
					adapter = new AmuseAdapter(inflater, list);
					seriesGridview.setAdapter(adapter);
				}else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
				
				// Both grid listeners are set again on each successful reply, each call replacing
				// the previous listener.
				seriesGridview.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading && adapter != null) {
							// For example, with 20 items, first visible 14 and 6 visible,
							// visibleLastIndex is 19, equal to 19 here, so page 2 is requested.
							int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
							if (itemsLastIndex == visibleLastIndex && !isNull) {
								pageId ++;
								isFilter = false;
								// 如果是自动加载,可以在这里放置异步加载数据的代码
								footerView.setVisibility(View.VISIBLE);
								// Sent through the current handler so it passes the stale-handler
								// check above.
								handler.sendEmptyMessage(what_pager);
							}
						}
					}
					
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
					}
				});
				
				seriesGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Only the listed cids open the player; a tap in any other category, such
						// as "37", does nothing. Only the "96" branch also forwards cid.
						if (cid.equals("96")) {//微电影
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							bd.putString("cid", cid);
							if( mType != null ) bd.putSerializable("DATA", mType);
							bd.putSerializable("DETAIL", (Serializable) list.get(position));			
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("22")) {//资讯
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("91")) {//原创
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("26")) {
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("32")) {
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("137")) {
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("102")) {
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("55")) {
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						} else if (cid.equals("60")) {
							Bundle bd = new Bundle();
							bd.putString("url", list.get(position).info);
							if( mType != null ) bd.putSerializable("DATA", mType);	
							bd.putSerializable("DETAIL", (Serializable) list.get(position));							
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						}
					}
				});
				
			} else {
				// An empty or failed response stops further scroll paging; after a filter or sort
				// change it also clears the shown items.
				isNull = true;
				 if (adapter != null && isFilter) {
					 // Passing null clears the grid so items of the previous query are not shown
					 // under the new criteria.
					 adapter.setData(null);
					 adapter.notifyDataSetChanged();
				 }
				ShowMessage.TostMsg("数据为空");
				MyLog.Loge("wasu amuselist fail", "综艺list数据为空");
			}
			// Reset so the next reply appends unless another sort or filter change sets it again.
			isFilter = false;
			break;
		case HttpRequestConstant.CODE_FILTER_SUCCESS:
		case HttpRequestConstant.CODE_FILTER_FAILED:
			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("------", "获取电影filter数据成功");
				filterResult = (Map<String, Object>) msg.obj;
				// The popup is created only once; a later filter reply updates filterResult but
				// leaves the existing popup as it is.
				if (filterPopupView == null) filterPopupView = new SeriesFilterPopupView(this, filterResult, filterClickListener);
			} else {
				MyLog.Loge("wasu URL_VIDEO_LIST_FILTER fail", "电影filter数据为空");
			}	
			break;
		// Requests page pageId with the current sort and filters; isLoading stays true until the
		// list reply clears it.
		case what_pager:
			isLoading = true;
			AmuseListBuild fbuild = new AmuseListBuild(handler);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cid", cid);
			param.put("p", ""+pageId);
			param.put("sort", filterStr);
			param.put("limit", "20");
			if (!type.equals("")) param.put("type", type);
			if (!area.equals("")) param.put("area", area);
			if (!year.equals("")) param.put("year", year);
			Request.getInstance().reuqstData(param, 0, null, fbuild);			
			break;
		}
		return false;
	}
	
	/**
	 * Each filter option is a TextView inside a LinearLayout row of TextViews. Its tag holds the
	 * request value and contains the dimension name, and its text is what the user sees. After
	 * updating the state, it always restarts the list at page 1.
	 */
	private OnClickListener filterClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			
			String str = txt.getText().toString();
			LinearLayout parent = (LinearLayout) txt.getParent();
			int count = parent.getChildCount();
			// Every child of the row must be a TextView, or the cast throws.
			for (int i=0; i< count; i++) {
				TextView t = (TextView) parent.getChildAt(i);
				t.setTextColor(getResources().getColor(R.color.text_series));
			}
			
			txt.setTextColor(getResources().getColor(R.color.tab_text_off));
			// The dimension is found by substring in the tag, checked in the order type, area,
			// year; the first match wins.
			if (txt.getTag().toString().indexOf("type")  >= 0) {
				
				// The text 全部 removes this dimension from both the query values and the summary.
				if (str.equals("全部")) {
					type = "";
					filterMap.remove("type");
				} else {
					type = txt.getTag().toString();	
				
					filterMap.put("type", str);
				}
			} else if (txt.getTag().toString().indexOf("area")  >= 0) {
				if (str.equals("全部")) {
					area = "";
					filterMap.remove("area");
				} else {
					area = txt.getTag().toString();
					filterMap.put("area", str);
				}
			} else if (txt.getTag().toString().indexOf("year")  >= 0) {
				if (str.equals("全部")) {
					year = "";
					filterMap.remove("year");
				} else {
					year = txt.getTag().toString();
					filterMap.put("year", str);
				}
			}
			
			// With no filter left, the popup selection, filter button style and summary bar are
			// reset.
			if (year.equals("") && area.equals("") && type.equals("")) {
				
				if (filterPopupView !=null) {
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources().getColor(R.color.text_series));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter_no);	
					ani_filter_ret.setVisibility(View.GONE);
				}
			} else {
				if (filterPopupView !=null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
					series_filter_name.setTextColor(getResources().getColor(R.color.tab_text_off));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter);	
					ani_filter_ret.setVisibility(View.VISIBLE);
					refreshRet();
				}
			}
			// A new handler again makes replies to earlier queries stale.
			handler = new Handler(AmuseActivity.this);
			AmuseListBuild fbuild = new AmuseListBuild(handler);
			param.clear();
			param.put("cid", cid);
			param.put("sort", filterStr);
			if (!type.equals("")) param.put("type", type);
			if (!area.equals("")) param.put("area", area);
			if (!year.equals("")) param.put("year", year);
			param.put("p", "1");
			param.put("limit", "20");
			isFilter = true;
			isNull = false;
			pageId = 1;
			Request.getInstance().reuqstData(param, 0, null, fbuild);
			MyProgressDialog.display(AmuseActivity.this);
		}
	};
	
	/**
	 * Popup positions follow the order of Constants.categoryMainList, and each position opens a
	 * fixed panel type with a fixed name and cid. Every navigation first removes this screen's
	 * panel, so the new category replaces it rather than stacking on top.
	 */
	private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
            // The popup is dismissed even when the tap reselects the current category.
            popupView.getPopupWindow().dismiss(); 
            
    		Bundle bd = new Bundle();
    		bd.putSerializable("DATA", Constants.categoryMainList.get(position));
    		if (position == 0) {//推荐
    			PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
    			PanelManage.getInstance().PushView(PanelInfo.ID_Live, bd);
    		} else if (position == 1) {//电影
    			PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
    			bd.putString("name", "电影");
    			PanelManage.getInstance().PushView(PanelInfo.ID_Film, bd);
    		}  else if (position == 2) {//微电影
    			// Reselecting the category already shown does nothing.
    			if (position != index) {
    				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
    				bd.putString("name", "微电影");
        			bd.putString("cid", "96");
        			PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
    		} else if (position == 3) {//电视剧
    			PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
    			bd.putString("name", "电视剧");
    			PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);	
    		} else if (position == 4) {//动漫
    			PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
    			bd.putString("name", "动漫");
    			PanelManage.getInstance().PushView(PanelInfo.ID_Animation, bd);
			} else if (position == 5) {//综艺
				if (position != index) {
    				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
    				bd.putString("name", "综艺");
        			bd.putString("cid", "37");
        			// This position opens the ID_Variety panel rather than this one, though it
        			// still passes cid "37".
        			PanelManage.getInstance().PushView(PanelInfo.ID_Variety, bd);
				}
			} else if (position == 6) {//资讯
				if (position != index) {
					PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
					bd.putString("name", "资讯");
        			bd.putString("cid", "22");
        			PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
			} else if (position == 7) {//娱乐
				if (position != index) {
					PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
					bd.putString("name", "娱乐");
					bd.putString("cid", "26");
					PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
			}  else if (position == 8) {//原创
				if (position != index) {
					PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
					bd.putString("name", "原创");
					bd.putString("cid", "91");
					PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
			}  else if (position == 9) {//体育
				if (position != index) {
					PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
					bd.putString("name", "体育");
					bd.putString("cid", "32");
					PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
			} else if (position == 10) {//纪录片
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
				bd.putString("name", "纪录片");
				bd.putString("cid", "86");
				// This position opens the ID_Series panel with cid "86".
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 11) {//生活
				if (position != index) {
					PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
					bd.putString("name", "生活");
					bd.putString("cid", "137");
					PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
			} else if (position == 12) {//汽车
				if (position != index) {
					PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
					bd.putString("name", "汽车");
					bd.putString("cid", "102");
					PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
			}else if (position == 13) {//旅游
				if (position != index) {
					PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
					bd.putString("name", "旅游");
					bd.putString("cid", "55");
					PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
				}
			}else if (position == 14) {//微秀
				// There is no reselect guard here because index is never 14.
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Amuse));
				bd.putString("name", "微秀");
				bd.putString("cid", "60");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}
        }
	};
}
