/*
 * Builds the recommendation screen from a fixed chain of catalog requests. Each step posts an XML
 * query from a GetDataTask, and the HTTP success callback sends the response string to the
 * fragment's Handler with the step's TYPE_ code as the message what. handleMessage parses that
 * response, appends a typed section to mDatas and starts the next request. The chain runs ads,
 * banner, guonei, international, dsj, zy, dy, dm and wdy, and the wdy step calls drawView to
 * rebuild the list header and footer and bind mDatas. mDatas and mIsLoading are shared by the
 * lifecycle callbacks, the refresh and empty-view listeners and the chain.
 */
package com.nornezo.hdvideo.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.RecommendAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.BannerView;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.components.OnAssertItemClickListener;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.MainData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

//推荐
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RecommnendFragment extends Fragment implements Handler.Callback, OnAssertItemClickListener{

	@ViewInject(R.id.listview_recomm)
	
	private PullToRefreshListView listView = null;
	@ViewInject(R.id.top_history)
	private ImageView topHistory = null;
	@ViewInject(R.id.top_download)
	private ImageView topDownload = null;
	@ViewInject(R.id.top_search)
	private ImageView topSearch = null;
	/**
	 * The list shows this view while it has no rows; a tap restarts the chain only while mDatas is
	 * still null.
	 */
	@ViewInject(R.id.empty_view)
	LinearLayout empty_view = null;
	
	private LayoutInflater mInflater = null;
	private RecommendAdapter adapter = null;
	/**
	 * These header and footer views are kept so the next drawView can remove them before adding
	 * new ones; without that, each refresh would stack another banner and footer.
	 */
	private BannerView mBannerView = null;
	private View liveView = null;
	private View mFootView = null;
	private int visibleLastIndex = 0;
	private List<Integer> list = null;
	/**
	 * Set in onResume and cleared in drawView or when a request of the chain fails. Only onResume
	 * checks it, so pull-down and the empty-view tap can start a chain while another is running.
	 */
	private boolean mIsLoading = false;
	/**
	 * Created in onCreateView on the main thread, so handleMessage also runs there and can touch
	 * the views.
	 */
	private Handler handler;
	// 电影
	private final static int TYPE_MOVIE = 2;
	// 剧照
	private final static int TYPE_BANNER = 1;
	// 电视剧
	private final static int TYPE_SERIES = 3;
	// 综艺
	private final static int TYPE_VARIETY = 4;
	// 微电影
	private final static int TYPE_SHORT_MOVIE = 5;
	// 动漫
	private final static int TYPE_ANIMATION = 6;
	// 广告
	private final static int TYPE_ADS = 7;
	// 网络获取资迅
	private final static int TYPE_NEWS_GUONEI = 8;
	// 国际资迅
	private final static int TYPE_NEWS_INTERNATIONAL = 9;

	private static final String TAG = "RecommnendFragment";
	
	/**
	 * Sections in display order. It is null until the banner step of the first chain, and onResume
	 * and the empty view test that null to decide whether to load.
	 */
	private List<MainData> mDatas;
	/**
	 * Set at the ads step from the parsed list, which may be null.
	 */
	private List<Content> mAdsList;
	private Context mContext;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, null);
		// Must run before the listeners below, because it assigns the injected views they use.
		ViewUtils.inject(this, view);
		handler = new Handler((Handler.Callback) this);
		mContext = getActivity();
		mInflater = inflater;
		// A recreated view has a new ListView, so the next drawView builds and sets a fresh
		// adapter instead of updating one bound to the old list.
		adapter = null;

		topSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search,
						null);
			}
		});
		topDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Local,
						null);
			}
		});
		topHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_PlayHistory, null);
			}
		});

		empty_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mDatas == null) {
					getHomeDataList("1000575", TYPE_ADS);				
				}
		
			}
		});
		// Only pull-down is enabled, so onPullUpToRefresh has nothing to do.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {		
				// Restarts the chain at the ads step; the banner step then replaces mDatas with a
				// new list, so sections are not duplicated.
				getHomeDataList("1000575", TYPE_ADS);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {		
				
			}
		});
	
		listView.setEmptyView(empty_view);		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When only the view is recreated and data from an earlier chain remains, the list is
		// redrawn without a new request.
		if (mDatas != null) {
			drawView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDatas == null && !mIsLoading) {			
			getHomeDataList("1000575", TYPE_ADS);
			// Setting the flag after the call is enough, because the response is handled later on
			// this same thread.
			mIsLoading = true;
		}
	}

	private void drawView() {

		mIsLoading = false;

		if (listView != null) {
			// Stops the pull indicator even when the chain began from onResume or the empty view.
			listView.onRefreshComplete();
		}

		// 当拉动过后会重新绘制，造成重叠，这里做判断，如果有轮播图，先删除再重画
		if (mBannerView != null) {
			listView.getRefreshableView().removeHeaderView(mBannerView);
		}

		if (liveView != null) {
			listView.getRefreshableView().removeHeaderView(liveView);
		}
		if (mFootView != null) {
			listView.getRefreshableView().removeFooterView(mFootView);
		}

		MainData lbtItem = null;
		// Takes only the first section typed "banner"; the banner step adds it first, and only
		// when its folder returned items.
		for (MainData item : mDatas) {
			if ("banner".equals(item.getType())) {
				lbtItem = item;
				break;
			}
		}

		// The activity may already be gone when the last response arrives; the banner then is
		// skipped, but the footer and adapter are still set.
		if (lbtItem != null && getActivity() != null) {
			mBannerView = new BannerView(mContext, lbtItem);
			mBannerView.setOnAssertItemClickListener(this);
			listView.getRefreshableView().addHeaderView(mBannerView, null, true);
			listView.getRefreshableView().setHeaderDividersEnabled(false);
		}

		// A new footer on every redraw; tapping its image jumps back to the first list position.
		mFootView = mInflater.inflate(R.layout.item_recommend_foot, null);

		android.widget.ImageView imgvRecommendFoot = (android.widget.ImageView) mFootView
				.findViewById(R.id.imgvRecommendFoot);

		imgvRecommendFoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listView.getRefreshableView().setSelectionFromTop(0, 0);
			}
		});
		listView.getRefreshableView().addFooterView(mFootView, null, true);
		listView.getRefreshableView().setFooterDividersEnabled(false);

		// The first draw on a view creates and sets the adapter; later chains hand it the new list
		// and notify it.
		if (adapter == null) {
			adapter = new RecommendAdapter(getActivity(), mDatas);
			adapter.setOnAssertItemClickListener(this);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(mDatas);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Cases appear in code order, but they run in the order set by each case's next request,
		// starting from TYPE_ADS.
		switch (msg.what) {
		case TYPE_BANNER:
			String banner_result = msg.obj.toString();
			if (banner_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(banner_result, contentListBean);						
				// A fresh list for each chain, so a refresh does not add sections onto the old
				// ones.
				mDatas = new ArrayList<MainData>();	
				//banner
				MainData banner = new MainData();
				banner.setType("banner");
				// A null or empty folder adds no section, but the chain still moves on, so one
				// empty folder does not stop the later steps.
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					banner.setContentList(contentListBean.getContentList());
					mDatas.add(banner);
				}
				
				getHomeDataList("1000543", TYPE_NEWS_GUONEI);				
			}			
			break;
		case TYPE_MOVIE:
			String movie_result = msg.obj.toString();
			if (movie_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(movie_result, contentListBean);						
				
				//Movie
				MainData movie = new MainData();
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					movie.setType("dy");
					movie.setContentList(contentListBean.getContentList());
					mDatas.add(movie);
				}				
				getHomeDataList("1000583", TYPE_ANIMATION);			
			}			
			break;
		case TYPE_SERIES:
			String series_result = msg.obj.toString();
			if (series_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(series_result, contentListBean);						
				MainData series = new MainData();
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					series.setType("dsj");
					series.setContentList(contentListBean.getContentList());
					mDatas.add(series);
				}	
				getHomeDataList("1000586", TYPE_VARIETY);			
			}			
			break;
		case TYPE_VARIETY:
			String variety_result = msg.obj.toString();
			if (variety_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(variety_result, contentListBean);	
				MainData variety = new MainData();
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					variety.setType("zy");
					variety.setContentList(contentListBean.getContentList());
					mDatas.add(variety);
				}	
				getHomeDataList("1000578", TYPE_MOVIE);			
			}			
			break;
		case TYPE_SHORT_MOVIE:
			String short_movie_result = msg.obj.toString();
			if (short_movie_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(short_movie_result, contentListBean);						
				MainData short_movie = new MainData();
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					short_movie.setType("wdy");
					short_movie.setContentList(contentListBean.getContentList());
					mDatas.add(short_movie);
				}	
				// Last step of the chain: this is the only place that draws the collected
				// sections.
				drawView();					
			}		
			// Closes the dialog that the ads step opened.
			MyProgressDialog.closeDialog();	
			break;
		case TYPE_ANIMATION:
			String play_result = msg.obj.toString();
			if (play_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(play_result, contentListBean);						
				MainData play = new MainData();
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					play.setType("dm");
					play.setContentList(contentListBean.getContentList());
					mDatas.add(play);
				}
				getHomeDataList("1000582", TYPE_SHORT_MOVIE);			
			}			
			break;
		case TYPE_ADS:
			//广告
			MyProgressDialog.display(mContext);
			String ads_result = msg.obj.toString();
			if (ads_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(ads_result, contentListBean);	
				mAdsList = contentListBean.getContentList();
				// The banner step is second, and it creates mDatas.
				getHomeDataList("1000610", TYPE_BANNER);				
			}		
			break;
		case TYPE_NEWS_GUONEI:
			//网络获取资讯
			String guonei_result = msg.obj.toString();
			if (guonei_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(guonei_result, contentListBean);						
				MainData guonei = new MainData();
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					List<Content> newGuonei = new ArrayList<Content>();
					// 最多取前两条
					for(int i=0;i<Math.min(2, contentListBean.getContentList().size());i++){
						newGuonei.add(contentListBean.getContentList().get(i));
					}
					guonei.setType("guonei");
					guonei.setContentList(newGuonei);
					mDatas.add(guonei);
				}
				getHomeDataList("1000544", TYPE_NEWS_INTERNATIONAL);			
			}			
			break;
		case TYPE_NEWS_INTERNATIONAL:
			//国际资讯
			String international_result = msg.obj.toString();
			if (international_result != null) {
				ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(international_result, contentListBean);						
				MainData international = new MainData();
				// Built before the check, but used only when the folder returned items.
				List<Content> newInternational = new ArrayList<Content>();
				if(contentListBean.getContentList()!=null&&contentListBean.getContentList().size()>0){
					// 最多取前两条
					for(int i=0;i<Math.min(2, contentListBean.getContentList().size());i++){
						newInternational.add(contentListBean.getContentList().get(i));
					}
					international.setType("international");
					international.setContentList(newInternational);
					mDatas.add(international);
				}
				getHomeDataList("1000580", TYPE_SERIES);			
			}			
			break;									
		}	
		// Returning false lets the Handler also call its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBannerView != null) {
			// Stops the banner's own Handler when the fragment is destroyed.
			mBannerView.removeHandler();
		}
	}
	
	
	
	private void getHomeDataList(String id,final int type){

		// Every step uses the same query shape and differs only in folder id; the "1" and "6" sit
		// where SearchTwFragment passes its page index and "12".
		String request =RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", id, "wasu", null, null, "1", "6", null);
		// The request and step type go through the constructor, so the task reads its fields
		// rather than its params.
		GetDataTask task = new GetDataTask(request, type);	
		AsyncTaskUtil.startTaskWithString(task);		
	}

	
	class GetDataTask extends AsyncTask<String, Void, Void>{

		private String request;
		private int type;
		public GetDataTask(String req, int what) {
			request = req;
			type = what;
		}
		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			 RequestParams requestParams = new RequestParams();  
			 requestParams.addHeader("Content-Type", "application/xml");  		  	
		   	 try {
					// If the entity cannot be built, the exception is only printed and the request
					// is sent with no body.
					requestParams.setBodyEntity(new StringEntity(request));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		   	 
			// A failed request ends the chain at that step; drawView is not reached, so the failure
			// ends the loading and the refresh and closes the dialog itself.
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/catalog_service/catalog", requestParams, new RequestCallBack<Object>() {
					
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {						
						// The step type rides in what, so handleMessage knows which folder
						// answered and which request comes next.
						Message msg = new Message();
						msg.obj = responseInfo.result;
						msg.what = type;
						handler.sendMessage(msg);						
					}
					
					@Override
					public void onFailure(HttpException e, String s) {
						mIsLoading = false;
						listView.onRefreshComplete();
						MyProgressDialog.closeDialog();
					}
				});						
			// Returns right after the send call; results arrive only through the callback above.
			return null;
		}		
	}

	@Override
	public void onClick(CategoryDO typeData, Content item) {
		toDetailView(typeData, item);
	}

	@Override
	public void onMore(CategoryDO typeData) {
		toListView(typeData);
	}

	private void toListView(CategoryDO typeData){
	
		Bundle bd = new Bundle();
		bd.putString("name", typeData.name);
		bd.putString("cid", typeData.cid);		
		// The same cid is stored under both "cid" and "CID", so the list panel can read either
		// key.
		bd.putString("CID", typeData.cid);
		
		bd.putSerializable("DATA", typeData);
		PanelManage.getInstance().PushView(PanelInfo.ID_AssertList, bd);
	} 

	private void toDetailView(CategoryDO type, Content robj) {
		Bundle bd = new Bundle();
		// Ordinary content needs both the item and its category; 图文 and 新闻/资讯 items fall through
		// to the branch below instead.
		if (robj != null && type != null && !"图文".equals(robj.getType()) && !"新闻/资讯".equals(robj.getType())) {
			bd.putSerializable("DATA", type);
			bd.putSerializable("DETAIL", robj);
			// For the category named 动漫, the player also gets folder 1000583, the folder that the
			// dm step loads.
			if(type.name.equals("动漫")){
				Folder folder = new Folder();
				folder.setName("动漫电影");
				folder.setCode("1000583");
				bd.putSerializable("FOLDER", folder);
			}
			PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
		}
		
		if (robj != null) {
			// 图文 items open the news detail panel with folder 1000610, the folder that the banner
			// step loads, and stop here.
			if("图文".equals(robj.getType())){
				bd.putSerializable("DETAIL", robj);
				bd.putString("FOLDER_CODE", "1000610");
				PanelManage.getInstance().PushView(PanelInfo.ID_NEWS_DETAIL, bd);
				return;
			}else if("新闻/资讯".equals(robj.getType())){
				bd.putSerializable("DETAIL", robj);
				bd.putString("SEARCH_FOLDER", robj.getFolder_code());
				// 新闻/资讯 items are played with the "dy" category from Constants, and the item's own
				// folder code is passed for searching.
				CategoryDO categoryDO = Constants.getCategory(null, null, "dy");
				bd.putSerializable("DATA", categoryDO);
				PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
			}
		}
	}

	
}
