/*
 * Shows a grid of film items for one category and lets the user re-sort it, filter it and switch
 * to other categories. Requests take one of two routes. onCreate posts an XML catalogue query
 * through the inner task, while the sort buttons, the filter options and paging fill a parameter
 * map and hand it to the shared Request singleton with a FilmListBuild. Both routes end as
 * Messages on the same Handler, whose handleMessage turns the payload into Content items, replaces
 * or extends the list and refreshes the adapter. The type, area, year and sort fields hold the
 * current query and are copied into the parameter map before each request, so a new request keeps
 * the selections made before it.
 */
package com.nornezo.hdvideo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.FilmAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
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
import com.nornezo.hdvideo.request.builder.FilmListBuild;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * A panel managed through PanelManage. Its layout comes from the ContentView annotation, and the
 * annotated fields are filled only by ViewUtils.inject in onCreate, so none of them may be used
 * before that call.
 */
@ContentView(R.layout.category_film)
public class FilmActivity extends RootActivity implements Handler.Callback {
	private static final String COMMAND_TYPE_RELATIVE_CONTENT_QUERY = "RELATIVE_CONTENT_QUERY";
	private LayoutInflater inflater = null;
	
	@ViewInject(R.id.live_back)
	private ImageView back = null;

	@ViewInject(R.id.top_name)
	private TextView topName = null;

	@ViewInject(R.id.grid_series)
	private GridView seriesGridview = null;
	@ViewInject(R.id.empty_view)
	LinearLayout empty_view = null;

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
	@ViewInject(R.id.series_filter)
	private LinearLayout filter = null;
	@ViewInject(R.id.imgvSanjiaoxing)
	ImageView imgvSanjiaoxing;

	/**
	 * Created only when filter data arrives as message 34 or 35. Until then the click handlers
	 * check it for null and skip the popup and indicator updates.
	 */
	SeriesFilterPopupView filterPopupView = null;

	/**
	 * Built on the first tap of the top bar and reused on every later tap.
	 */
	CategoryPopupView popupView = null;

	/**
	 * Created in onCreate on the UI thread, so handleMessage, the callback it runs, also executes
	 * on that thread.
	 */
	private Handler handler = null;
	private CategoryDO mType = null;
	/**
	 * One map reused by all requests. Every request path clears it first, so keys from an earlier
	 * query never carry into the next one.
	 */
	Map<String, Object> param = new HashMap<String, Object>();
	private List<Content> list = null;
	private FilmAdapter adapter = null;
	private RelativeLayout footerView = null;
	private int visibleLastIndex = 0;
	private boolean isNull = false;
	private static final int what_pager = 123;
	/**
	 * Page number sent as "p". Every sort or filter change resets it to 1, and a value of 1 makes
	 * handleMessage replace the list rather than extend it.
	 */
	private int pageId = 1;
	/**
	 * Set before a sort or filter request so that the reply replaces the list even when pageId is
	 * not 1. handleMessage clears it after each list message and each last-page message.
	 */
	private boolean isFilter = false;
	/**
	 * Current sort key, either "time" or "hot". It is sent as "sort" and also picks the first
	 * label in the chip row.
	 */
	private String filterStr = "time";
	/**
	 * Filter options from the server. Null means they have not arrived yet, and the filter taps
	 * then only show a toast.
	 */
	Map<String, Object> filterResult = null;
	/**
	 * type, area and year hold the tag string of the chosen option, which is sent to the server as
	 * it is. An empty string means that dimension is not restricted.
	 */
	private String type = "";
	private String area = "";
	private String year = "";
	/**
	 * Visible labels of the chosen options, keyed by dimension. They feed refreshRet and the
	 * popup's manual-filter state.
	 */
	private Map<String, String> filterMap = new HashMap<String, String>();
	/**
	 * Shared by every chip that refreshRet adds. Its left margin is set to 20dp in onCreate.
	 */
	LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	@ViewInject(R.id.live_search)
	private ImageView search = null;
	private boolean isLoading = false;
	/**
	 * Handles a tap on one option inside the filter popup. It updates one dimension, syncs the
	 * popup and the indicator, and then requests page 1 again.
	 */
	private OnClickListener filterClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			String str = txt.getText().toString();
			LinearLayout parent = (LinearLayout) txt.getParent();
			// Resets every sibling in the tapped row to the normal colour before highlighting the
			// tapped one, so only one option per row is marked.
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				TextView t = (TextView) parent.getChildAt(i);
				t.setTextColor(getResources().getColor(R.color.text_series));
			}
			txt.setTextColor(getResources().getColor(R.color.tab_text_off));
			// The tag does two jobs. A substring of it picks the dimension, and the whole tag
			// becomes the value sent to the server, while the visible text goes into filterMap for
			// display.
			if (txt.getTag().toString().indexOf("type") >= 0) {
				// Tapping the reset label clears both the request value and the displayed label
				// for this dimension.
				if (str.equals("全部")) {
					type = "";
					filterMap.remove("type");
				}
				else {
					type = txt.getTag().toString();
					filterMap.put("type", str);
				}

			}
			else if (txt.getTag().toString().indexOf("area") >= 0) {
				if (str.equals("全部")) {
					area = "";
					filterMap.remove("area");
				}
				else {
					area = txt.getTag().toString();
					filterMap.put("area", str);
				}

			}
			else if (txt.getTag().toString().indexOf("year") >= 0) {
				if (str.equals("全部")) {
					year = "";
					filterMap.remove("year");
				}
				else {
					year = txt.getTag().toString();
					filterMap.put("year", str);
				}

			}
			// With all three dimensions empty, the popup is cleared, the indicator goes back to
			// inactive and the chip row is hidden. Otherwise the popup is synced and the chips are
			// rebuilt.
			if (year.equals("") && area.equals("") && type.equals("")) {
				if (filterPopupView != null) {
					filterPopupView.clearFilter();
					series_filter_name.setTextColor(getResources().getColor(R.color.text_series));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter_no);
					ani_filter_ret.setVisibility(View.GONE);
				}
			}
			else {
				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
					series_filter_name.setTextColor(getResources().getColor(R.color.tab_text_off));
					series_filter_icon.setBackgroundResource(R.drawable.series_filter);
					ani_filter_ret.setVisibility(View.VISIBLE);
					refreshRet();
				}
			}
			// A fresh query for 21 items of page 1 with cid fixed at "1", the current sort, and
			// only the dimensions that are set.
			FilmListBuild fbuild = new FilmListBuild(handler);
			param.clear();
			param.put("cid", "1");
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
			// Together with pageId 1, this makes handleMessage replace the list instead of
			// appending to it.
			isFilter = true;
			pageId = 1;
			Request.getInstance().reuqstData(param, 0, null, fbuild);
			MyProgressDialog.display(FilmActivity.this);

		}
	};
	/**
	 * Category switcher. The position indexes Constants.categoryMainList, and the chosen entry
	 * travels to the next panel under "DATA".
	 */
	private AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			popupView.getPopupWindow().dismiss();
			Bundle bd = new Bundle();
			bd.putSerializable("DATA", Constants.categoryMainList.get(position));
			// Every branch except position 1 first removes this film panel and then pushes the
			// target panel. Positions 2, 6–9 and 11–14 reuse the Amuse panel with a different name
			// and cid. Position 10 reuses Series with a cid, 3 pushes Series without one, and 4
			// and 5 push the Animation and Variety panels.
			if (position == 0) {

				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));

				PanelManage.getInstance().PushView(PanelInfo.ID_Live, bd);
			} else if (position == 1) {
				// already on the film panel
			} else if (position == 2) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "微电影");
				bd.putString("cid", "96");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 3) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "电视剧");

				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 4) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "动漫");
				PanelManage.getInstance().PushView(PanelInfo.ID_Animation, bd);
			} else if (position == 5) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "综艺");
				bd.putString("cid", "37");
				PanelManage.getInstance().PushView(PanelInfo.ID_Variety, bd);
			} else if (position == 6) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "资讯");
				bd.putString("cid", "22");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 7) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "娱乐");
				bd.putString("cid", "26");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 8) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "原创");
				bd.putString("cid", "91");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 9) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "体育");
				bd.putString("cid", "32");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 10) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "纪录片");
				bd.putString("cid", "86");
				PanelManage.getInstance().PushView(PanelInfo.ID_Series, bd);
			} else if (position == 11) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "生活");
				bd.putString("cid", "137");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 12) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "汽车");
				bd.putString("cid", "102");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 13) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "旅游");
				bd.putString("cid", "55");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			} else if (position == 14) {
				PanelManage.getInstance().RemovePanel(PanelManage.getInstance().getPanel(PanelInfo.ID_Film));
				bd.putString("name", "微秀");
				bd.putString("cid", "60");
				PanelManage.getInstance().PushView(PanelInfo.ID_Amuse, bd);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before ViewUtils.inject, which sets the content view from
		// the ContentView annotation. Android rejects window features requested after content has
		// been set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		// Extras are optional. Without them the title keeps its layout text and mType stays null.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {

			if (bd.getString("name") != null) {

				topName.setText(bd.getString("name"));
			}
			if (bd.containsKey("DATA"))
				mType = (CategoryDO) bd.getSerializable("DATA");
		}

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);

			}
		});
		// Converts 20dp into pixels for this screen's density, for the shared chip layout params.
		fparam.leftMargin = Tools.dip2px(this, 20);
		handler = new Handler(this);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);

			}
		});

		// The paging footer starts hidden, and every list message and last-page message hides it
		// again.
		footerView = (RelativeLayout) findViewById(R.id.page_load);
		footerView.setVisibility(View.GONE);
		topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Created once with the arrow image, which the popup receives for its own use, and
				// the main category list.
				if (popupView == null)
					popupView = new CategoryPopupView(FilmActivity.this, imgvSanjiaoxing,
							Constants.categoryMainList, popupItemListener, 1);

				popupView.togglePopupView(v);
			}
		});
		filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before the filter options have arrived only shows a toast. After they
				// arrive, the popup is toggled open or closed.
				if (filterResult == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					filterPopupView.togglePopupView(v);
				}
			}
		});
		// Tapping the chip row reopens the same popup, anchored on the filter button rather than
		// on the row itself.
		ani_filter_ret_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filterResult == null) {
					ShowMessage.TostMsg("正在获取筛选信息...");
				} else {
					if (filterPopupView != null)
						filterPopupView.togglePopupView(filter);
				}
			}
		});
		// Switches the sort to "time" and requests page 1 with the current dimensions. The popup
		// and the chip row are updated to show the new sort.
		latest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				latest.setBackgroundResource(R.drawable.series_selected_l);
				latest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				hotest.setBackgroundResource(R.drawable.series_no_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.text_series));
				FilmListBuild fbuild = new FilmListBuild(handler);
				param.clear();
				param.put("cid", "1");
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
				isFilter = true;
				pageId = 1;
				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(FilmActivity.this);
				// Clearing the adapter makes the next list message create a new FilmAdapter and
				// attach it to the grid.
				adapter = null;
			}
		});
		// Mirror of the latest handler with the sort set to "hot". The highlighted button swaps
		// accordingly.
		hotest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				latest.setBackgroundResource(R.drawable.series_no_selected_l);
				latest.setTextColor(getResources().getColor(R.color.text_series));
				hotest.setBackgroundResource(R.drawable.series_selected_r);
				hotest.setTextColor(getResources().getColor(R.color.TextColorWhite));
				FilmListBuild fbuild = new FilmListBuild(handler);
				param.clear();
				param.put("cid", "1");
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
				isFilter = true;
				pageId = 1;
				if (filterPopupView != null) {
					filterPopupView.setManualFilter(filterMap, filterStr);
				}
				refreshRet();
				Request.getInstance().reuqstData(param, 0, null, fbuild);
				MyProgressDialog.display(FilmActivity.this);
				adapter = null;
			}
		});
		// Initial button highlight, set before any reply arrives.
		latest.setBackgroundResource(R.drawable.series_no_selected_l);
		latest.setTextColor(getResources().getColor(R.color.text_series));
		hotest.setBackgroundResource(R.drawable.series_selected_r);
		hotest.setTextColor(getResources().getColor(R.color.TextColorWhite));
		// The grid shows empty_view whenever its adapter is absent or empty, including after a
		// failed load.
		seriesGridview.setEmptyView(empty_view);


		// Initial load. The XML catalogue query goes out through getTask, and its reply comes back
		// as a CODE_FILMLIST message, which closes the progress dialog opened below.
		String test = RequestAndParserXml.requestFactory(COMMAND_TYPE_RELATIVE_CONTENT_QUERY, "12727", "wasu", null, null, "1", "6", null);
		getTask get = new getTask(test);
		AsyncTaskUtil.startTaskWithString(get);
		MyProgressDialog.display(FilmActivity.this);
	}

	/**
	 * Rebuilds the chip row from scratch: one label for the sort, then one chip per filterMap
	 * value. With an empty filterMap nothing changes, so callers that clear every filter hide the
	 * row themselves. The value chips follow HashMap iteration order, not the order in which
	 * options were chosen.
	 */
	private void refreshRet() {
		if (ani_filter_ret_ly != null && filterMap != null && filterMap.size() > 0) {

			ani_filter_ret_ly.setVisibility(View.VISIBLE);
			ani_filter_ret_ly.removeAllViews();
			TextView text = new TextView(FilmActivity.this);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			text.setTextColor(getResources().getColor(R.color.text_series));
			if (filterStr.equals("time"))
				text.setText("最新");
			else
				text.setText("最热");
			text.setLayoutParams(fparam);
			ani_filter_ret_ly.addView(text);
			Iterator<Map.Entry<String, String>> iter = filterMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String val = entry.getValue();
				final TextView txt1 = new TextView(FilmActivity.this);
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
		// Reports panel key events as not consumed.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		return 12;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Single dispatch point for every network reply and for the paging trigger. Returning
		// false lets the Handler's own handleMessage run as well.
		switch (msg.what) {
			// Success and failure share one branch, so only msg.obj decides what happens.
			// getTask's failure path also posts the success code, with no obj.
			case HttpRequestConstant.CODE_FILMLIST_SUCCESS:// list
			case HttpRequestConstant.CODE_FILMLIST_FAILED:// list

				MyProgressDialog.closeDialog();
				isLoading = false;
				footerView.setVisibility(View.GONE);
				if (msg.obj != null) {

					// The payload is first parsed as catalogue XML from its string form. If it is
					// a List from FilmListBuild, each ListAmuseDO is then converted, given its pic
					// as thumbnail and appended to the same bean.
					String result = msg.obj.toString();
					ContentListBean contentListBean = new ContentListBean();
					RequestAndParserXml.parserContentXml(result, contentListBean);
					// FilmListBuild (the sort buttons, paging) posts its ListAmuseDO items, not catalogue XML
					if (msg.obj instanceof List) for (Object o : (List<?>) msg.obj) {
						Content item = ((ListAmuseDO) o).changeToAssetItem();
						item.setThumbnail(((ListAmuseDO) o).pic);
						contentListBean.getContentList().add(item);
					}
					MyLog.Loge("电影list数据为 ", contentListBean.toString());
					List<Content>	temp = contentListBean.getContentList();
					// Merge rule: the first load, page 1 or a fresh sort or filter replaces the
					// list, and only a later page with isFilter false appends. Example: at pageId
					// 3 with isFilter false, a reply of 21 items grows a 42-item list to 63.
					if (list == null || pageId == 1) {
						list = temp;
					} else {
						if (isFilter) {
							list = temp;
						} else {
							list.addAll(temp);
						}

					}
					// The first reply, or the first one after a sort button cleared the adapter,
					// creates and attaches an adapter. Later replies only swap its data.
					if (adapter == null) {
						adapter = new FilmAdapter(inflater, list);
						seriesGridview.setAdapter(adapter);
					} else {
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A null payload gives the adapter null data, so the grid falls back to
					// empty_view.
					isNull = true;
					if (adapter != null) {

						adapter.setData(null);
						adapter.notifyDataSetChanged();
					}
					MyLog.Loge("videoapp filmlist fail", "电影list数据为空");
				}
				isFilter = false;
				break;
			// Message 1 marks the last page. It hides the footer and ends loading without touching
			// the list.
			case 1:// 最后一页
				footerView.setVisibility(View.GONE);
				isNull = true;
				isFilter = false;
				isLoading = false;
				break;
			case 34:// filter
			case 35:
				// Only a successful reply with data is used. The popup is built from the first
				// such reply, while later ones replace filterResult but leave the existing popup
				// as it is.
				if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
					MyLog.Loge("------", "获取电影filter数据成功");
					filterResult = (Map<String, Object>) msg.obj;
					if (filterPopupView == null)
						filterPopupView = new SeriesFilterPopupView(FilmActivity.this, filterResult,
								filterClickListener);

				} else {
					MyLog.Loge("videoapp URL_VIDEO_LIST_FILTER fail", "电影filter数据为空");
				}
				break;
			case what_pager:
				// Fetches page pageId with the current sort and dimensions. This branch does not
				// change pageId, so the sender must set it first, and isLoading stays true until a
				// list or last-page message arrives.
				isLoading = true;
				FilmListBuild fbuild = new FilmListBuild(handler);
				param.clear();
				param.put("cid", "1");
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

				Request.getInstance().reuqstData(param, 0, null, fbuild);

				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Posts the prepared XML query as an application/xml POST body to the catalogue endpoint
	 * through xUtils HttpUtils. The reply is forwarded to handler as a message. doInBackground
	 * ignores its varargs and returns null, because the callback does the rest.
	 */
	class getTask extends AsyncTask<String, Void, Void> {

		private String request=null;

		public getTask(String req)
		{
			this.request=req;
		}
		@Override
		protected Void doInBackground(String... arg0) {
			HttpUtils httpUtils=new HttpUtils();
			RequestParams requestParams=new RequestParams();
			requestParams.addHeader("Content-Type","application/xml");
			try {
				// If the encoding fails, the exception is only printed and the request goes out
				// without a body.
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/media_catalog/catalog", requestParams, new RequestCallBack<Object>() {
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					Message msg=new Message();
					// The raw response result becomes msg.obj, and handleMessage parses it through
					// toString.
					msg.obj=responseInfo.result;
					msg.what=HttpRequestConstant.CODE_FILMLIST_SUCCESS;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// Failure posts the list code without an obj, so handleMessage takes its
					// empty-result branch and clears the grid.
					Message msg=new Message();
					msg.what=HttpRequestConstant.CODE_FILMLIST_SUCCESS;
					handler.sendMessage(msg);
				}
			});
			return null;
		}


	}


}
