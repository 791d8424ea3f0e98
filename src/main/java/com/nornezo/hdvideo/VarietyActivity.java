/*
 * Shows a paged grid of listings for one category id, with newest/hottest sort buttons, a filter
 * popup, a strip that lists the active filters, and a category menu that switches to other panels.
 * onCreate wires the listeners and sends two requests, the first list page and the filter options,
 * whose replies come back through handleMessage. Sort and filter clicks rebuild the query, replace
 * the Handler so replies to older queries are dropped, and ask for page 1 to replace the list.
 * When scrolling stops on the last item, what_pager requests the next page with the same query,
 * and that page is appended. Fields type, area, year, filterStr, pageId, isFilter, isNull and
 * isLoading are the state these paths share.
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

/**
 * Implements Handler.Callback, so handleMessage receives both the replies posted by the request
 * builders and its own what_pager messages; every Handler here is created in onCreate or a click
 * listener, so all of them dispatch on the main thread.
 */
@ContentView(R.layout.category_amuse)
public class VarietyActivity extends RootActivity implements Callback{
	/**
	 * Private message code meaning load the next page; the scroll listener sends it, and
	 * handleMessage drops it like a list reply when it targets a replaced Handler.
	 */
	private final static int what_pager = 123;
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
	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing;
	@ViewInject(R.id.series_latest)
	Button latest = null;
	@ViewInject(R.id.series_hotest)
	Button hotest = null;
	@ViewInject(R.id.series_filter)
	private LinearLayout filter = null;
	CategoryPopupView popupView = null;
	SeriesFilterPopupView filterPopupView = null;
	/**
	 * Sent as cid in every list request and as id in the filter request; nothing in this class
	 * reassigns it.
	 */
	private String cid = "37";	//默认 综艺
	/**
	 * Category received under DATA; passed on unchanged to the player panel when an item is
	 * opened, and left out of that bundle when absent.
	 */
	private CategoryDO mType = null;

	@ViewInject(R.id.ani_filter_ret)
	private HorizontalScrollView ani_filter_ret = null;
	@ViewInject(R.id.ani_filter_ret_ly)
	private LinearLayout ani_filter_ret_ly = null;
	/**
	 * Items currently shown; the adapter is given this same list, so item clicks index it
	 * directly. A replacing reply swaps the reference, a next-page reply adds to it.
	 */
	private List<ListAmuseDO> list = null;
	private AmuseAdapter adapter = null;
	/**
	 * The Handler whose replies count as current. Each new query creates a fresh one and hands it
	 * to its builder; handleMessage compares msg.getTarget() with this field to drop list replies
	 * from superseded queries.
	 */
	private Handler handler = null;
	private RelativeLayout footerView = null;
	/**
	 * Index of the last grid cell on screen, updated on every scroll callback and compared with
	 * the adapter's last index when scrolling stops.
	 */
	private int visibleLastIndex = 0;
	/**
	 * True once a list reply was empty or failed, or message 1 arrived; while true, reaching the
	 * bottom requests no more pages.
	 */
	private boolean isNull = false;
	/**
	 * Number of the most recently requested page: reset to 1 by each sort or filter click and
	 * incremented before each what_pager.
	 */
	private int pageId = 1;
	
	/**
	 * Passed to CategoryPopupView; it equals the one position in popupItemListener that does
	 * nothing because it is this page.
	 */
	private int index = 5;		//综艺一级菜单中的第六个选项
	@ViewInject(R.id.live_search)
	private ImageView search = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Applies the ContentView layout and fills every ViewInject field, so none of those fields
		// may be used before this call.
		ViewUtils.inject(this);
		StatisticsTools.sendPgy(this);
		inflater = LayoutInflater.from(this);
		handler = new Handler(this);
		
		// 获取上页面传参
		Bundle bd = this.getIntent().getExtras();
		// Both extras are optional: without name the title keeps its layout text, and without DATA
		// mType stays null.
		if (bd != null) {
			if(bd.getString("name")!=null){
				topName.setText(bd.getString("name"));
			}
			
			if (bd.containsKey("DATA")) {
				mType = (CategoryDO) bd.getSerializable("DATA");
			}
		}
		
		// fparam comes from a field initializer, which runs before onCreate, so it already exists
		// here; this one LayoutParams object with its 20 dip left margin is given to every label
		// refreshRet adds.
		fparam.leftMargin = Tools.dip2px(this, 20);
		
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
		
		// The footer is visible only while a next page is being fetched: the scroll listener shows
		// it, and each list reply or message 1 hides it.
		footerView = (RelativeLayout)findViewById(R.id.page_load);
		// 默认设置为隐藏状态，当载入下一页的时候 再显示
		footerView.setVisibility(View.GONE);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		topLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupView==null){
					// Created on the first tap and reused; togglePopupView opens or closes it
					// against the tapped view.
					popupView = new CategoryPopupView(VarietyActivity.this,imgvSanjiaoxing,Constants.categoryMainList, popupItemListener,index);
				}
				popupView.togglePopupView(v);
			}
		});
		
		filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// filterResult stays null until a filter request succeeds, and filterPopupView is
				// created in that same step, so a non-null filterResult means the popup exists.
				if(filterResult == null){
					ShowMessage.TostMsg("正在获取筛选信息...");
				}else{
					filterPopupView.togglePopupView(v);
				}
			}
		});
		
		ani_filter_ret_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(filterResult == null){
					ShowMessage.TostMsg("正在获取筛选信息...");
				}else{
					// A tap on the result strip opens the same popup, anchored to the filter
					// button rather than to the strip.
					if(filterPopupView != null)
						filterPopupView.togglePopupView(filter);
				}
			}
		});
		
		// Sorts newest first: restyles both buttons, refills the shared param map with the active
		// type, area and year, and asks for page 1; the hotest listener differs only in sort value
		// and styling.
		latest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_selected_l);
				latest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				hotest.setBackgroundResource(R.drawable.series_no_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.text_series));
				
				// A fresh Handler turns replies to any earlier list or page request into stale
				// ones, because handleMessage drops those whose target is not the current handler.
				handler = new Handler(VarietyActivity.this);
				AmuseListBuild fbuild = new AmuseListBuild(handler);
				param.clear();
				param.put("cid", cid);
				param.put("sort", "time");
				if(!type.equals("")){
					param.put("type", type);
				}
				if(!area.equals("")){
					param.put("area", area);
				}
				if(!year.equals("")){
					param.put("year", year);
				}
				param.put("p", "1");
				param.put("limit", "21");
				
				// isFilter makes the coming reply replace the list instead of appending; isNull
				// false re-enables paging that an earlier empty page had stopped.
				filterStr = "time";
				isFilter = true;
				pageId = 1;
				isNull = false;
				
				if(filterPopupView != null)
					filterPopupView.setManualFilter(filterMap, filterStr);
				
				// refreshRet only rebuilds the strip when filterMap has entries, so with no filter
				// chosen the new sort label is not shown.
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(VarietyActivity.this);
				
				// With the adapter dropped, the next successful reply builds a new AmuseAdapter
				// and sets it on the grid; a failed reply leaves the old adapter and its items on
				// screen.
				adapter = null;
			}
				
		});
		
		// Same flow as the latest listener with sort hot and the button styles swapped.
		hotest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_no_selected_l);
				latest.setTextColor(getResources().getColor(R.color.text_series));
				hotest.setBackgroundResource(R.drawable.series_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				
				handler = new Handler(VarietyActivity.this);
				AmuseListBuild fbuild = new AmuseListBuild(handler);
				param.clear();
				param.put("cid", cid);
				param.put("sort", "hot");
				if(!type.equals("")){
					param.put("type", type);
				}
				if(!area.equals("")){
					param.put("area", area);
				}
				if(!year.equals("")){
					param.put("year", year);
				}
				param.put("p", "1");
				param.put("limit", "21");
				
				filterStr = "hot";
				isFilter = true;
				pageId = 1;
				isNull = false;
				if(filterPopupView != null)
					filterPopupView.setManualFilter(filterMap, filterStr);
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(VarietyActivity.this);
				adapter = null;
			}
		});
		
		// The grid shows mEmptyView whenever it has no adapter or the adapter is empty, including
		// before the first reply.
		seriesGridview.setEmptyView(mEmptyView);
		// 默认请求当前分类下面的列表数据
		AmuseListBuild fbuild = new AmuseListBuild(handler);
		// This local map shadows the param field, so the field stays empty until a sort or filter
		// click fills it.
		Map<String, Object> param = new HashMap<String, Object>();
		
		// 默认请求二级分类下的综艺
		param.put("cid", cid);
		param.put("p", "1");
		param.put("sort", "time"); //time:按时间倒序排序 hot:按热度倒序排序 默认time
		param.put("limit", "21"); // 数据量
		Request.getInstance().reuqstData(param, 0, null, fbuild);
		
		// The filter reply arrives on the same handler as CODE_FILTER_SUCCESS or
		// CODE_FILTER_FAILED; these codes are not subject to the stale-handler check.
		FilterBuild filterbuild = new FilterBuild(handler);
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("id", cid);
		Request.getInstance().reuqstData(p, 0, null, filterbuild);
		
		// Closed by the list reply or message 1; the filter reply does not close it.
		MyProgressDialog.display(this);
	}

	/**
	 * Query map shared by the sort and filter listeners, cleared and refilled on each click;
	 * what_pager builds its own map instead.
	 */
	Map<String, Object> param = new HashMap<String, Object>();
	
	/**
	 * type, area and year hold the whole tag string of the chosen option, or empty when 全部 is
	 * chosen; only non-empty ones are sent.
	 */
	private String type = "";
	private String area = "";
	private String year = "";
	/**
	 * Visible text of each chosen option keyed by type, area or year, used for the popup's manual
	 * state and for the result strip.
	 */
	private Map<String,String> filterMap = new HashMap<String,String>();
	/**
	 * Set by each new query so its first reply replaces the list; cleared after every list reply,
	 * by message 1 and before each next-page request, so later pages append.
	 */
	private boolean isFilter = false;
	/**
	 * Sort sent to the server, time or hot; it also picks the first label of the result strip.
	 */
	private String filterStr = "time";
	
	private View.OnClickListener filterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView txt = (TextView)v;
			String str = txt.getText().toString();
			// Every child of the tapped option's parent is cast to TextView and reset to the
			// normal color, so that row must hold only TextViews; the tapped one then gets the
			// highlight color.
			LinearLayout parent = (LinearLayout)txt.getParent();
			int count = parent.getChildCount();
			for(int i = 0; i < count; i++){
				TextView t = (TextView)parent.getChildAt(i);
				t.setTextColor(getResources().getColor(R.color.text_series));
			}
			
			txt.setTextColor(getResources().getColor(R.color.tab_text_off));
			
			// The dimension is picked by substring of the tag, tested in the order type, area,
			// year; a tag matching none changes no filter but still sends a new request.
			if(((TextView)v).getTag().toString().indexOf("type") >= 0){
				// 全部 clears the dimension in both the query value and filterMap; any other option
				// stores its tag as the query value and its text for display.
				if(str.equals("全部")){
					type = "";
					filterMap.remove("type");
				}else{
					type = ((TextView)v).getTag().toString();
					filterMap.put("type", str);
				}
			}else if(((TextView)v).getTag().toString().indexOf("area") >= 0){
				if(str.equals("全部")){
					area = "";
					filterMap.remove("area");
				}else{
					area = ((TextView)v).getTag().toString();
					filterMap.put("area", str);
				}
			}else if(((TextView)v).getTag().toString().indexOf("year") >= 0){
				if(str.equals("全部")){
					year = "";
					filterMap.remove("year");
				}else{
					year = ((TextView)v).getTag().toString();
					filterMap.put("year", str);
				}
			}
			
			// With all three dimensions empty the popup is cleared and the filter button and strip
			// go back to their idle look; otherwise they show the active state and the strip is
			// rebuilt.
			if(year.equals("") && area.equals("") && type.equals("")){
				if(filterPopupView != null){
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources().getColor(R.color.text_series));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter_no);
					ani_filter_ret.setVisibility(View.GONE);
				}
			}else{
				if(filterPopupView != null){
					filterPopupView.setManualFilter(filterMap, filterStr);
					series_filter_name.setTextColor(getResources().getColor(R.color.tab_text_off));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter);
					ani_filter_ret.setVisibility(View.VISIBLE);
					refreshRet();
				}
			}
			
			// Same rebuild as the sort buttons, keeping the current filterStr; the adapter is
			// kept, so the reply goes through setData and replaces the list because isFilter is
			// set.
			handler = new Handler(VarietyActivity.this);
			AmuseListBuild fbuild = new AmuseListBuild(handler);
			param.clear();
			param.put("cid", cid);
			param.put("sort", filterStr);
			if(!type.equals("")){
				param.put("type", type);
			}
			if(!area.equals("")){
				param.put("area", area);
			}
			if(!year.equals("")){
				param.put("year", year);
			}
			param.put("p", "1");
			param.put("limit", "21");
			isFilter = true;
			pageId = 1;
			isNull = false;
			Request.getInstance().reuqstData(param, 0, null, fbuild);
			MyProgressDialog.display(VarietyActivity.this);
		}
	}; 
	
	/**
	 * Category menu: each position except 5 dismisses the popup, removes this panel from
	 * PanelManage and pushes another one with DATA set to the chosen entry of
	 * Constants.categoryMainList, plus a name and, for several, a cid; position 5 is this page and
	 * only closes the menu.
	 */
	private OnItemClickListener popupItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			popupView.getPopupWindow().dismiss();
			Bundle bd = new Bundle();
			bd.putSerializable("DATA", Constants.categoryMainList.get(position));
			if(position == 0){
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				PanelManage.getInstance().PushView(PanelInfo.ID_Live, bd);
			}else if(position == 1){ //电影
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "电影");
				PanelManage.getInstance().PushView(PanelInfo.ID_Film, bd);
			} else if (position == 2) { //微电影
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "微电影");
				bd.putString("cid", "96");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 3) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "电视剧");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 4) { //动漫
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "动漫");
				PanelManage.getInstance().PushView(PanelInfo.ID_Animation, bd);
			} else if (position == 5) { //综艺，即当前页面
			} else if (position == 6) { //资讯
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "资讯");
				bd.putString("cid", "22");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 7) { //娱乐
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "娱乐");
				bd.putString("cid", "26");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 8) { //原创
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "原创");
				bd.putString("cid", "91");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 9) { //体育
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "体育");
				bd.putString("cid", "32");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 10) { //纪录片
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "纪录片");
				bd.putString("cid", "86");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 11) { //生活
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "生活");
				bd.putString("cid", "137");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 12) { //汽车
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "汽车");
				bd.putString("cid", "102");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 13) { //旅游
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "旅游");
				bd.putString("cid", "55");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 14) { //微秀
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Variety));
				bd.putString("name", "微秀");
				bd.putString("cid", "60");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}
		}
		
	};

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public int getPanelID() {
		return PanelInfo.ID_Variety;
	}
	
	@ViewInject(R.id.series_filter_icon)
	private Button series_filter_icon = null;
	@ViewInject(R.id.series_filter_name)
	private TextView series_filter_name = null;
	
	/**
	 * Rebuilds the result strip: one label for the sort, then one per filterMap entry. With
	 * filterMap empty it returns without touching the strip, leaving its visibility to the caller.
	 */
	private void refreshRet(){
		if(ani_filter_ret_ly != null && filterMap != null && filterMap.size() > 0){
			ani_filter_ret_ly.setVisibility(View.VISIBLE);
			// Old labels go first so repeated calls do not stack duplicates.
			ani_filter_ret_ly.removeAllViews();
			
			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			text.setTextColor(getResources().getColor(R.color.text_series));
			if(filterStr.equals("time")){
				text.setText("最新");
			}else{
				text.setText("最热");
			}
			
			
			text.setLayoutParams(fparam);
			ani_filter_ret_ly.addView(text);
			
			// HashMap iteration order is not fixed, so the filter labels may appear in any order
			// after the sort label.
			Iterator<Entry<String, String>> iter = filterMap.entrySet().iterator();
			Entry<String, String> entry = null;
			String val = null;
			while (iter.hasNext()) {
				entry = iter.next();
				val = entry.getValue();
				TextView txt1 = new TextView(this);
				txt1.setGravity(Gravity.CENTER);
				txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				txt1.setTextColor(getResources().getColor(R.color.text_series));
				txt1.setText(val);
				
				txt1.setLayoutParams(fparam);
				ani_filter_ret_ly.addView(txt1);
			}
		}
	}
	
	
	/**
	 * Filter options from the filter reply; null until one succeeds and not cleared afterwards.
	 */
	Map<String, Object> filterResult = null;
	LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.FILL_PARENT
			);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * True from a what_pager request until its list reply or message 1; while true the scroll
	 * listener sends no further page request. Page 1 requests from clicks do not set it.
	 */
	private boolean isLoading = false;
	
	/**
	 * Dispatches replies and paging messages and returns false in every case.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// List and paging messages addressed to the handler of an earlier query are ignored.
		if ((msg.what == what_pager || msg.what == 1 || msg.what == HttpRequestConstant.CODE_AMUSE_SUCCESS || msg.what == HttpRequestConstant.CODE_AMUSE_FAILED)
				&& msg.getTarget() != handler) {
			return false;
		}
		switch (msg.what) {
		// Message 1 means no more data: paging stops and the footer and dialog are hidden.
		case 1:
			footerView.setVisibility(View.GONE);
			isNull = true;
			isLoading = false;
			isFilter = false;
			MyProgressDialog.closeDialog();
			break;
		// Requests page pageId, already advanced by the scroll listener, with the current sort and
		// filters; isFilter is false by then, so its reply is appended.
		case what_pager:
			isLoading = true;
			AmuseListBuild fbuild = new AmuseListBuild(handler);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("cid", cid);
			// The current sort, type, area and year filters are repeated with the advanced page number,
			// so appended pages match the first page.
			param.put("p", ""+pageId);
			param.put("sort", filterStr);
			param.put("limit", "21");
			if(!type.equals("")){
				param.put("type", type);
			}
			if(!area.equals("")){
				param.put("area", area);
			}
			if(!year.equals("")){
				param.put("year", year);
			}
			Request.getInstance().reuqstData(param, 0, null, fbuild);
			break;
		// Success and failure codes share this branch; the outcome is read from arg1, and a
		// success with a null obj is handled like a failure.
		case HttpRequestConstant.CODE_AMUSE_SUCCESS:// 综艺列表
		case HttpRequestConstant.CODE_AMUSE_FAILED:// 综艺列表
			// 每次请求列表回来之后 隐藏加载布局
			footerView.setVisibility(View.GONE);
			isLoading = false;
			if (msg.arg1 == BaseBuild.Request_Success) {
				if (msg.obj != null) {
					MyLog.Loge("------", "获取综艺列表数据成功");
					List<ListAmuseDO> temp = (List<ListAmuseDO>) msg.obj;
					// The first reply or a reply to a new query replaces the list; a next-page
					// reply appends. Example: page 1 gives 21 items, scrolling loads page 2, and
					// its 21 items make the list 42 long.
					if(list == null){
						list = temp;
					}else{
						if(isFilter){
							list = temp;
						}else{
							list.addAll(temp);
						}
					}
					
					if (adapter == null) {
						adapter = new AmuseAdapter(inflater, list);
						seriesGridview.setAdapter(adapter);
					} else {
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
					
					// 滑动到最底部时，载入下一页
					seriesGridview.setOnScrollListener(new OnScrollListener() {
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Paging is checked only when scrolling stops on the last item.
							// Example: with 21 items, first visible 12 and 9 visible give
							// visibleLastIndex 20, equal to the last index 20, so page 2 is
							// requested.
							if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {// 当不滚动时
								if(!isLoading && adapter != null){
									int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引
									if (itemsLastIndex == visibleLastIndex) {
										// isNull turns true after an empty or failed list response
										// or message 1, and blocks further page requests until a
										// filter or sort click resets it.
										if(!isNull){
											// isFilter is cleared so the page is appended, and
											// pageId is advanced before sending so what_pager uses
											// the new number.
											isFilter = false;
											pageId++;
											footerView.setVisibility(View.VISIBLE);
											handler.sendEmptyMessage(what_pager);
										}
									}
								}
							}
						}

						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
						}
					});

					seriesGridview.setOnItemClickListener(new OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							Bundle bd = new Bundle();
							// The player panel gets the item's info as url, its name and picture,
							// the whole item under DETAIL, and the incoming category when there is
							// one.
							bd.putString("url", list.get(position).info);
							bd.putString("name", list.get(position).name);
							bd.putString("pic", list.get(position).pic);
							if(mType != null) bd.putSerializable("DATA", mType);
							bd.putSerializable("DETAIL", (Serializable) list.get(position));
							PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
						}
					});
					
				} else {
					// An empty reply stops paging; for a new query the adapter is emptied, while
					// an empty next page leaves the shown items in place.
					isNull = true;
					if(adapter != null && isFilter){
						adapter.setData(null);
						adapter.notifyDataSetChanged();
					}
					MyLog.Loge("wasu amuselist fail", "综艺list数据为空");
				}
			} else {
				isNull = true;
				if(adapter != null && isFilter){
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
				MyLog.Loge("wasu amuselist fail", "综艺list数据为空");
			}
			
			isFilter = false;
			MyProgressDialog.closeDialog();
			
			break;
			
		case HttpRequestConstant.CODE_FILTER_SUCCESS:
		case HttpRequestConstant.CODE_FILTER_FAILED:
			if (msg.arg1 == BaseBuild.Request_Success) {
				if (msg.obj != null) {
					MyLog.Loge("------", "获取电视剧filter数据成功");
					// The popup is built from the first successful filter result only; later
					// filter replies update filterResult but not an existing popup.
					filterResult = (Map<String, Object>) msg.obj;
					if(filterPopupView == null){
						filterPopupView = new SeriesFilterPopupView(this, filterResult, filterClickListener);
					}
				} else {
					MyLog.Loge("wasu URL_VIDEO_LIST_FILTER fail", "电视剧filter数据为空");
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
