/*
 * Shows a content item's details on a three-page ViewPager: a description page, a list of series
 * items and a grid of related items, with three filter buttons acting as tabs and five marks for
 * giving a score. onActivityCreated reads the arguments set by newInstance, then initViews builds
 * the pages, initEvents wires the listeners, and initDatas attaches the pager adapter and fills it
 * when a detail object was passed. Later data arrives through setData, where type 3 is the detail
 * text, 4 the series items and 2 the related items. A mark click posts a message that
 * handleMessage turns into highlighted marks, a score sent to the hosting WasuDetailPlayerActivity
 * and the hasScore flag.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.WasuDetailPlayerActivity;
import com.nornezo.hdvideo.adapter.AmuseRelatedAdapter;
import com.nornezo.hdvideo.adapter.DetailViewPagerAdapter;
import com.nornezo.hdvideo.adapter.EpisodeAdapter;
import com.nornezo.hdvideo.adapter.VarietyListAdapter;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so the Handler built in onCreateView delivers the mark messages to
 * handleMessage.
 */
public class VarieyDetailFragment extends BaseFragment implements View.OnClickListener, Handler.Callback{
	
	private static final String TAG = "VarieyDetailFragment";

	String cid;

	LayoutInflater mInflater;
	
	TextView tvFilmName;
	
	TextView tvFilmScore;
	
	TextView tvFilmHits;
	
	/**
	 * Static, so every instance shares it: the latest initViews call wins, and setPlayTime writes
	 * to that instance's description page.
	 */
	static TextView tvFilmTime;
	
	TextView tvFilmProduceYear;
	
	TextView tvFilmDesc;
	
	TextView tv_empty_title;
	TextView tv_empty_msg;
	HorizontalScrollView scroll_view;
	
	ImageView mark1;
	ImageView mark2;
	ImageView mark3;
	ImageView mark4;
	ImageView mark5;

	Handler handler;
	
    LinearLayout detailFilter = null;
    ViewPager detailVP = null;
    Button detail_filter1 = null;
    Button detail_filter2 = null;
    Button detail_filter3 = null;
    
    List<View> mViewList = null;
    
    private ContentDetail mData = null;
    
    private LayoutInflater inflater = null;
    
    /**
     * Set by handleMessage after the first score; once true, onClick sends no further mark
     * messages, and nothing in this class sets it back.
     */
    boolean hasScore = false;
    
    private LinearLayout series_detail_episode_range = null;
    
    private ListView listview = null;
    
    private EpisodeAdapter episodeAdapter = null;
    @SuppressWarnings("unused")
	private int count = 0;
    private String[] epis = null;
    private int episodes = 0;
    
    private String selectedId = "";
    
    private ImageView episodeLeft = null;
    private RelativeLayout.LayoutParams LeftParams = null;
    
    
    private GridView gvFilmDetailRelated = null;
    
	VarietyListAdapter mVarietyAdapter;
	
    CategoryDO mCategoryType = null;

    
    
    /**
     * Replaced by each type-4 setData call.
     */
    List<SeriesItem> list = new ArrayList<SeriesItem>();
    int tag = 0;
    /**
     * -2 and -1 are the platform's WRAP_CONTENT and MATCH_PARENT, so both give wrap width and full
     * height.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -1);
    AmuseRelatedAdapter mRelatedAdapter;
	/**
	 * "DATA" is always stored, even when c is null, but "DETAIL" only for a non-null obj; without
	 * it mData stays null and initDatas leaves the pages unfilled until setData is called.
	 */
	public static VarieyDetailFragment newInstance(CategoryDO c, ContentDetail obj ) {
		VarieyDetailFragment newFragment = new VarieyDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("DATA", c);
		if(obj != null){
			bundle.putSerializable("DETAIL", obj);
		}
		newFragment.setArguments(bundle);
		return newFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_film_detail, null);
		mInflater = inflater;
		// Created on the main thread here, so its messages run on the main thread and reach
		// handleMessage through the Callback.
		handler = new Handler(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be read before initDatas, which decides from mData whether to fill the
		// pages.
		if(getArguments() != null){
			if(getArguments().containsKey("DATA")) mCategoryType = (CategoryDO)getArguments().getSerializable("DATA");
			if(getArguments().containsKey("DETAIL")) mData = (ContentDetail) getArguments().getSerializable("DETAIL");
		
		}
		// Order matters: initEvents needs the buttons and marks found by initViews, and initDatas
		// needs the mViewList it builds.
		initViews();
		initEvents();
		initDatas();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared field only if it still points at this instance's description view at
		// page 0; a newer instance may already have replaced it, and its view must stay reachable.
		if (tvFilmTime != null && mViewList != null && !mViewList.isEmpty()
				&& tvFilmTime == mViewList.get(0).findViewById(R.id.amuse_detail_filmtime)) {
			tvFilmTime = null;
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// Used for the episode and related pages and for the adapters, while mInflater from
		// onCreateView inflates the description page.
		inflater = LayoutInflater.from(getActivity());
		detail_filter1 = (Button) getView().findViewById(R.id.detail_filter1);
		detail_filter2 = (Button) getView().findViewById(R.id.detail_filter2);
		detail_filter3 = (Button) getView().findViewById(R.id.detail_filter3);
		detailFilter = (LinearLayout) getView().findViewById(R.id.detail_filter);
        detailVP = (ViewPager) getView().findViewById(R.id.detail_vp);
        
		// Inflated without a parent; DetailViewPagerAdapter takes them from mViewList.
		View descView =			mInflater.inflate(R.layout.amuse_detail_desc, null);
		tvFilmName = (TextView)descView.findViewById(R.id.amuse_detail_filmname);
		tvFilmScore = (TextView)descView.findViewById(R.id.film_detail_score);
		tvFilmHits = (TextView)descView.findViewById(R.id.amuse_detail_filmhits);
		tvFilmTime = (TextView)descView.findViewById(R.id.amuse_detail_filmtime);
		tvFilmProduceYear = (TextView)descView.findViewById(R.id.film_detail_filmProduceYear);
		tvFilmDesc = (TextView)descView.findViewById(R.id.amuse_detail_filmdesc);

		mark1 = (ImageView)descView.findViewById(R.id.mark1);
		mark2 = (ImageView)descView.findViewById(R.id.mark2);
		mark3 = (ImageView)descView.findViewById(R.id.mark3);
		mark4 =	(ImageView)descView.findViewById(R.id.mark4);
		mark5 = (ImageView)descView.findViewById(R.id.mark5);
        
		View relatedView = inflater.inflate(R.layout.amuse_detail_related, null); 
		
		View episodeView = inflater.inflate(R.layout.amuse_detail_episodes, null); 
		series_detail_episode_range = (LinearLayout)episodeView.findViewById(R.id.series_detail_episode_range);
		listview = (ListView)episodeView.findViewById(R.id.listview_detail_amuse);
		
		scroll_view = (HorizontalScrollView)episodeView.findViewById(R.id.scroll_view);
		scroll_view.setVisibility(View.GONE);
        gvFilmDetailRelated = (GridView)relatedView.findViewById(R.id.amuse_detail_related_gridview);
        LinearLayout empty_view = (LinearLayout) relatedView.findViewById(R.id.empty_view);
        // Relies on the empty view holding the title at child 0 and the message at child 1;
        // setData fills both texts.
        tv_empty_title = (TextView) empty_view.getChildAt(0);
        tv_empty_msg = (TextView) empty_view.getChildAt(1);
        gvFilmDetailRelated.setEmptyView(empty_view);
        
        // The order added sets the page indices: 0 description, 1 series list, 2 related, matching
        // detail_filter1 to 3 in onClick and onPageSelected.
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
		
		detailVP.setAdapter(new DetailViewPagerAdapter(mViewList));
	    // The screen opens on the series list page.
	    detailVP.setCurrentItem(1);
	    if(mData != null){
			// The detail is applied as type 3 for the text fields, then its series items as type 4
			// for the list page.
			setData(mData,"", 3);
			setData(mData.getSeriesItems(),"", 4);
		}
	
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		detail_filter1.setOnClickListener(this);
		detail_filter2.setOnClickListener(this);
		detail_filter3.setOnClickListener(this);
		
		detailVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {

				// The selected tab gets tab_text_off color and detail_select_bg; the other two get
				// text_series and detail_no_select_bg.
				if (arg0 == 0) {
					detail_filter1.setTextColor(getResources().getColor(
							R.color.tab_text_off));
					detail_filter2.setTextColor(getResources().getColor(
							R.color.text_series));
					detail_filter3.setTextColor(getResources().getColor(
							R.color.text_series));
					detail_filter1.setBackgroundResource(R.drawable.detail_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				} else if (arg0 == 1) {
					detail_filter1.setTextColor(getResources().getColor(
							R.color.text_series));
					detail_filter2.setTextColor(getResources().getColor(
							R.color.tab_text_off));
					detail_filter3.setTextColor(getResources().getColor(
							R.color.text_series));
					detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
				} else if (arg0 == 2) {
					detail_filter1.setTextColor(getResources().getColor(
							R.color.text_series));
					detail_filter2.setTextColor(getResources().getColor(
							R.color.text_series));
					detail_filter3.setTextColor(getResources().getColor(
							R.color.tab_text_off));
					
					detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter2.setBackgroundResource(R.drawable.detail_no_select_bg);
					detail_filter3.setBackgroundResource(R.drawable.detail_select_bg);
				}
				
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mark1.setOnClickListener(this);
		mark2.setOnClickListener(this);
		mark3.setOnClickListener(this);
		mark4.setOnClickListener(this);
		mark5.setOnClickListener(this);
	}
	
	/**
	 * 设置相关请求数据信息
	 * @param obj
	 * @param cid
	 * @param type
	 */
	@Override
	public void setData( Object obj, String cid, int type) {
		MyLog.e("综艺："+obj);
		super.setData(obj, cid, type);
		// tv_empty_title is non-null only after initViews, so calls that come earlier, or while
		// getActivity is null, change nothing here beyond super.setData.
		if (obj != null && getActivity() != null && tv_empty_title != null) {
			// Resets the empty-view texts on every accepted call, whatever the type.
			tv_empty_title.setText(R.string.empty_title);
			tv_empty_msg.setText(R.string.empty_message);
			if (type==3) {
				mData = (ContentDetail) obj;
				// Each field is written only when its value is non-empty, so an empty value keeps
				// whatever text the view already shows.
				if(!TextUtils.isEmpty(mData.getName()))
				tvFilmName.setText(mData.getName());
				if(!TextUtils.isEmpty(mData.getScore()))
				tvFilmScore.setText("评分 : "+mData.getScore()+"分");
				if(!TextUtils.isEmpty(mData.getCount()))
				tvFilmHits.setText("播放次数 : "+mData.getCount()+"次");
				if(!TextUtils.isEmpty(mData.getPublish_time()))
				tvFilmProduceYear.setText("发布时间 : "+mData.getPublish_time());
				if(!TextUtils.isEmpty(mData.getDescription()))
				tvFilmDesc.setText("简介\n"+mData.getDescription());
			}else if (type==2) { 
				// Each type-2 call builds a new adapter and listener, replacing the previous grid
				// contents.
				List<Content> list = (List<Content>) obj;
				mRelatedAdapter = new AmuseRelatedAdapter(inflater, list);
				gvFilmDetailRelated.setAdapter(mRelatedAdapter);
				gvFilmDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						((WasuDetailPlayerActivity) getActivity()).setVarieyRelatedDetail((Content)mRelatedAdapter.getItem(position),52);
					}
				});
			}else if(type==4){
				list = (List<SeriesItem>) obj;
				// The adapter and click listener are created only on the first type-4 call, using
				// the list passed then.
				if(mVarietyAdapter == null){
					mVarietyAdapter = new VarietyListAdapter(inflater, list);
					listview.setAdapter(mVarietyAdapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							// Passes the item to the host activity, refreshes the rows and shows a
							// progress dialog while the host acts on it.
							SeriesItem info = (SeriesItem) mVarietyAdapter.getItem(position);
							((WasuDetailPlayerActivity) getActivity()).setVariety(info);
							mVarietyAdapter.notifyDataSetChanged();
							MyProgressDialog.display(getActivity());
						}
					});
				}
			}
		}
		
	}

	/**
	 * Static so a caller can set the duration without holding this fragment. It writes to the view
	 * from the most recent initViews and does nothing before that or after that fragment is destroyed.
	 */
	public static void setPlayTime(String playtime) {
		// Null before any initViews or after onDestroy cleared it, so the duration is not shown
		// then.
		if (tvFilmTime != null) {
			tvFilmTime.setText("视频时长 : "+playtime);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The filter buttons only change the page; onPageSelected then restyles the buttons.
		switch(v.getId()){
		case R.id.detail_filter1:
			detailVP.setCurrentItem(0);
			break;
		case R.id.detail_filter2:
			detailVP.setCurrentItem(1);
			break;
		case R.id.detail_filter3:
			detailVP.setCurrentItem(2);
			break;
		case R.id.mark1:
			// Each mark n posts message n only while no score has been given.
			if(!hasScore)
			handler.sendEmptyMessage(1);
			break;
		case R.id.mark2:
			if(!hasScore)
			handler.sendEmptyMessage(2);
			break;
		case R.id.mark3:
			if(!hasScore)
			handler.sendEmptyMessage(3);
			break;
		case R.id.mark4:
			if(!hasScore)
			handler.sendEmptyMessage(4);
			break;
		case R.id.mark5:
			if(!hasScore)
			handler.sendEmptyMessage(5);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		// For message n from 1 to 5, marks 1 to n get mark_press, for example 3 lights mark1 to
		// mark3, then n goes to the host, hasScore is set and a toast shows the score.
		switch(msg.what){
		case 1:
			mark1.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity)getActivity()).setScore(1);
			hasScore = true;
			Toast.makeText(getActivity(), "1分", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity)getActivity()).setScore(2);
			hasScore = true;
			Toast.makeText(getActivity(), "2分", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			mark3.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity)getActivity()).setScore(3);
			hasScore = true;
			Toast.makeText(getActivity(), "3分", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			mark3.setBackgroundResource(R.drawable.mark_press);
			mark4.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity)getActivity()).setScore(4);
			hasScore = true;
			Toast.makeText(getActivity(), "4分", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			mark1.setBackgroundResource(R.drawable.mark_press);
			mark2.setBackgroundResource(R.drawable.mark_press);
			mark3.setBackgroundResource(R.drawable.mark_press);
			mark4.setBackgroundResource(R.drawable.mark_press);
			mark5.setBackgroundResource(R.drawable.mark_press);
			((WasuDetailPlayerActivity)getActivity()).setScore(5);
			hasScore = true;
			Toast.makeText(getActivity(), "5分", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which is not overridden
		// by the Handler built in onCreateView.
		return false;
	}
	
}
