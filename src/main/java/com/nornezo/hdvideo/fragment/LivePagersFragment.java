/*
 * Builds a tabbed pager for the folders under one category. It fetches the child folders of CID
 * and creates one child fragment and one title tab for each folder. It keeps the tab strip, a
 * sliding underline and the pager in step. onCreateView injects the header views and shows or
 * hides the header according to TYPE, and onActivityCreated starts the request, measures the
 * screen and makes sure the lists exist. The request callback fills liveTitles and
 * liveFragmentsList in the same order, so a tab's index equals its page index, and then builds the
 * adapter and the tab views. Page changes move the underline through showBottomLine, and tab
 * clicks recolor the titles and switch the page.
 */
package com.nornezo.hdvideo.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.AssertListFragmentPagerAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Folder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class LivePagersFragment  extends  Fragment{  
	private static final String TAG = "LivePagersFragment";
	private ViewPager mPager; 
	private ImageView ivBottomLine;  
	private LinearLayout layout01;			//TextView容器
	private Context context;
	@ViewInject(R.id.top_history)
	private ImageView topHistory = null;
	@ViewInject(R.id.top_download)
	private ImageView topDownload = null;
	@ViewInject(R.id.top_search)
	private ImageView topSearch = null;
	@ViewInject(R.id.local_more_name)
	private TextView localTitle = null;
	@ViewInject(R.id.top)
	private RelativeLayout topLayout = null;
	@ViewInject(R.id.top_divide)
	private View topDivide = null;
	
	private int currIndex = 0;// 当前页卡编号
	private ArrayList<Fragment> liveFragmentsList;// Fragment数组界面
	private List<String> liveTitles;// 顶部栏目标题
	private ArrayList<Folder> folders;
	AssertListFragmentPagerAdapter mPagerAdapter;
	HorizontalScrollView mHlayout04;
	/**
	 * mScreenWidth and mLeftPadding are defaults until initWidth replaces them with the real
	 * screen width and 22dp in pixels.
	 */
	int mScreenWidth = 320;
	int mLeftPadding = 10;
	String mCid = null;
	int mFolderSize ;
	/**
	 * Stays 0 unless TYPE is passed. It picks the header style and the kind of fragment built for
	 * each folder.
	 */
	int mType = 0;
	
	
	
	public static LivePagersFragment 
	newInstance(String cid)
	{
		LivePagersFragment fragment = new  LivePagersFragment();
		Bundle args = new Bundle();
		args.putString("CID", cid);
		fragment.setArguments(args);  
		return fragment;		
	}
	public static LivePagersFragment 
	newInstance(String cid,int type)
	{
		LivePagersFragment fragment = new  LivePagersFragment();
		Bundle args = new Bundle();
		args.putString("CID", cid);
		args.putInt("TYPE", type);
		fragment.setArguments(args);  
		return fragment;		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_pagers, null); 
		// inject fills the @ViewInject header fields, so it must run before the TYPE branch below
		// touches them.
		ViewUtils.inject(this, view);
		context = getActivity();
		mPager = (ViewPager) view.findViewById(R.id.pager1); 
		ivBottomLine = (ImageView)view.findViewById(R.id.iv_bottom_line); 
		layout01=(LinearLayout)view.findViewById(R.id.layout01);
		mHlayout04=(HorizontalScrollView)view.findViewById(R.id.layout04);

		if(getArguments()!=null)
 		{
 			if(getArguments().containsKey("CID"))
 			   mCid= getArguments().getString("CID");
			if(getArguments().containsKey("TYPE")){
 			   mType= getArguments().getInt("TYPE");
 				// TYPE 999 keeps the header with a fixed title and a search button and hides
 				// history and download. Any other TYPE, or none, hides the whole header and its
 				// divider.
 				if(mType==999)
 				{
 					topHistory.setVisibility(View.GONE);
 	    			topDownload.setVisibility(View.GONE);
 	    			localTitle.setVisibility(View.VISIBLE);
 	    			localTitle.setText("直播");
 					topSearch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
						}
					});
 					
 				}
 				else
 				{
 					topLayout.setVisibility(View.GONE);
 	    			topDivide.setVisibility(View.GONE);
 		 			
 				}
 			}else
 			{
					topLayout.setVisibility(View.GONE);
			 		topDivide.setVisibility(View.GONE);
			}
 				
 		}
		return view;  
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The callback does not rely on initWidth or initData having run, because it creates both
		// lists itself when they are null.
		getLiveList();
		initWidth();
		initData();
	} 
	@Override
	public void onDestroy() {
		if (getActivity()!=null) {
			// Cancelling is keyed by the activity, so it is done only while one is attached.
			HttpDataClient.cancel(getActivity());
		}
		super.onDestroy();
	}
	/**
	 * 	初始化栏目fragment和标题列表
	 */
	private void initData() {
		//栏目fragments
		if (liveFragmentsList==null) {
			liveFragmentsList = new ArrayList<Fragment>(); 
		}
		//栏目titles
		if (liveTitles==null) {
			liveTitles = new ArrayList<String>();
		}
	} 
	/**
	 * viewPager适配器
	 */
	private void initViewPager(){
		// The adapter is rebuilt on every successful reply. It uses the child fragment manager, so
		// the pages are nested inside this fragment.
		mPagerAdapter =new AssertListFragmentPagerAdapter(getChildFragmentManager(),liveFragmentsList,null);
		if(getActivity()!=null&&mPager!=null&&mPagerAdapter!=null) {
			
			mPager.setAdapter(mPagerAdapter); 
			mPager.setCurrentItem(0);  
			mPager.setOnPageChangeListener(new AssertListOnPageChangeListener()); 
		}
	}
	/**
	 * 获取屏幕､左边距宽度
	 */
	private void initWidth(){ 
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mLeftPadding = Tools.dip2px(getActivity(),22);
	}  
	/**
	 * 初始化TextView
	 * @param i 
	 */
	private void initTextView(int i){
		// Adds one tab per title from index i onward. Each tab's listener is bound to its own
		// index j, which is also its page index.
		if (getActivity()!=null) {
			for (int j = i; j < liveTitles.size(); j++) { 
				TextView tv=(TextView) LayoutInflater.from(getActivity())
						.inflate(R.layout.live_title_text, null);
				String title=liveTitles.get(j);
				tv.setText(title);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				tv.setLayoutParams(params);
				tv.setOnClickListener(new AssertListOnClickListener(j));
				layout01.addView(tv);
			}
		} 
	}
	/**
	 * 清除文字
	 */
	private TextView clearTitles( int i){
		// Colors tab i as selected and every other tab as normal. Returns null when i is outside
		// the range of tabs.
		TextView retTv = null;
		for (int j = 0; j < layout01.getChildCount(); j++) { 
			TextView tv=(TextView) layout01.getChildAt(j);
			if(j==i){
				tv.setTextColor(getResources().getColor(R.color.recommend_title_color));
				retTv = tv;
			}else{
				tv.setTextColor(getResources().getColor(R.color.text_series));
			}
		}
		return retTv;
	}
	/**
	 * 获取指定位置的TextView
	 */
	private TextView getCurrentTextView( int i){
		TextView retTv = null;
		for (int j = 0; j < layout01.getChildCount(); j++) { 
			TextView tv=(TextView) layout01.getChildAt(j);
			if(j==i){
				retTv = tv;
			}
		}
		return retTv;
	}
	/**
	 * 切换时候滚动动画
	 */
	private void showBottomLine(int index){
		TextView oldTextView  = getCurrentTextView(currIndex);
		// The old tab is read before currIndex changes, so the animation starts from the
		// previously selected tab.
		currIndex = index;
		TextView currentTv = clearTitles(currIndex); 
		
		// The underline's x is the tab's center minus half the line width, less mLeftPadding. For
		// example, a tab from 100 to 200 with a 40-pixel line and 22-pixel padding gives
		// (100+200-40)/2-22 = 108.
		int fromX = (oldTextView.getLeft() + oldTextView.getRight() - ivBottomLine.getWidth()) / 2 -mLeftPadding;
		int toX = (currentTv.getLeft() + currentTv.getRight() - ivBottomLine.getWidth()) / 2 - mLeftPadding;
		 
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);   
	    if (animation != null) {
	    	// setFillAfter keeps the line at toX after the 300 ms move. The next move starts again
	    	// from the computed fromX.
	    	animation.setFillAfter(true);// True:图片停在动画结束位置    
	    	animation.setDuration(300);
		    ivBottomLine.startAnimation(animation);
	    }  
	    
	    // Centers the selected tab in the strip. For example, with a 1080-pixel screen and a tab
	    // at left 900 that is 200 wide, scrollInt = 900-(1080-200)/2 = 460.
	    int scrollInt = currentTv.getLeft() - (mScreenWidth - currentTv.getWidth())/2 ;
	    mHlayout04.smoothScrollTo(scrollInt,0);
	}
	 
	/**
	 * 网络请求得到value
	 */
	private void getLiveList(){
		// Asks for the folders under mCid; each folder in the reply becomes one tab and one page.
		String request = RequestAndParserXml.requestFactory("RELATIVE_FOLDER_QUERY", mCid, "wasu", null, null, null, null,null);
		getTask get = new getTask(request);
		AsyncTaskUtil.startTaskWithString(get);
	}
	
	
	/**
	 * 异步获取数据类
	 */
	class getTask extends AsyncTask<String, Void, Void>{
		private String request = "";
		public getTask(String req){
			this.request = req;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			MyProgressDialog.display(getActivity());
		}
		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			//设置参数
			RequestParams requestParams = new RequestParams();
			//设置类型
			requestParams.addHeader("Content-Type", "application/xml");
			try {
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8080/catalog_service/catalog",
					requestParams,
					new RequestCallBack<Object>() {
								
						@Override					
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							
							String result = responseInfo.result.toString();
							if (result!=null) {
								if (liveFragmentsList==null) {
									liveFragmentsList = new ArrayList<Fragment>(); 
								}
								//栏目titles
								if (liveTitles==null) {
									liveTitles = new ArrayList<String>();
								}
								// Both lists are cleared and refilled together, so liveTitles
								// entry i names page i.
								liveTitles.clear();
								liveFragmentsList.clear();
								folders = new ArrayList<Folder>();
								RequestAndParserXml.parserFolderXml(result, folders);
								mFolderSize = folders.size();
								if(mFolderSize>0){
									for (int i = 0; i < mFolderSize; i++) {
										liveTitles.add(folders.get(i).getName()); 
										// TYPE 1 gives NewsListFragment for the folder with one
										// specific name and a folder-mode LiveListFragment for the
										// rest. TYPE 2 gives news lists for all folders, and TYPE
										// 3 gives asset lists with mCid. Anything else gives a
										// content-mode LiveListFragment with mCid.
										switch (mType) {
										case 1:
											if (folders.get(i).getName().equals("北大荒集团")) {
												liveFragmentsList.add(NewsListFragment.newInstance(folders.get(i)));
											}
											else {
												liveFragmentsList.add(LiveListFragment.newInstance(folders.get(i),mType));
											}
											break;
										case 2: //新闻 
											liveFragmentsList.add(NewsListFragment.newInstance(folders.get(i)));
											break;
										case 3:
											liveFragmentsList.add(AssertListFragment.newInstance(folders.get(i),mCid));
											break;
										default://直播
											liveFragmentsList.add(LiveListFragment.newInstance(folders.get(i),mCid));
											break;
										}
									} 
								}
 								// Runs even when no folder was parsed, which leaves an empty pager
 								// and adds no tabs.
 								initViewPager();
								initTextView(0);  
							}
						}	
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MyProgressDialog.closeDialog();
		}
		
	}
	 /**
	  * 页卡切换监听
	  *
	  */
	private class AssertListOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) { 
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Every page change, from swiping or from setCurrentItem, moves the underline and
			// recolors the titles.
			showBottomLine(position);
		} 
	}
	/**
	 * 点击更换按钮item监听
	 *
	 */
	public class AssertListOnClickListener implements View.OnClickListener{
			/**
			 * Recolors the tabs at once and then switches the page. When the page actually
			 * changes, ViewPager calls onPageSelected, which also moves the underline.
			 */
			private int index = 0;
		    public AssertListOnClickListener(int i){
			   index=i;
		    }
			@Override
			public void onClick(View v) {
				clearTitles(index);
				mPager.setCurrentItem(index);
			}
			
	};
 
}
