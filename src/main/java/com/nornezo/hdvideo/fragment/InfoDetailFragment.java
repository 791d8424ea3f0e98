/*
 * Shows one video's details and its related videos inside the detail player activity, and lets the
 * user rate it once by tapping one of five star images. newInstance packs the category, content
 * id, type, detail and related list into the arguments. onActivityCreated reads them back, then
 * runs initViews, initEvents and initDatas in that order, because the later two use the views the
 * first one looks up. Detail text and ratings are applied through a Handler on this fragment:
 * message codes 1 to 5 are star ratings, and SET_INFO fills the text fields. Related-item taps and
 * ratings go to the host, which must be a WasuDetailPlayerActivity.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.WasuDetailPlayerActivity;
import com.nornezo.hdvideo.adapter.InfoRelatedAdapter;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.model.RelatedListDO;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;

import java.util.List;

/**
 * 详细信息
 */
public class InfoDetailFragment extends BaseFragment implements View.OnClickListener, Handler.Callback{
	private static final String TAG = "InfoDetailFragment";

	/**
	 * Kept apart from 1 to 5, which handleMessage reads as star ratings, so a detail refresh is
	 * never taken for a rating.
	 */
	private static final int SET_INFO = 10;

	ListView listview;

	//标题
	TextView tvFilmName;
	//评分
	TextView tvFilmScore;
	//影片播放量
	TextView tvFilmHits;
	//影片播放时长
	TextView tvFilmPlayLength;
	//影片发布时间
	TextView tvFilmPublishTime;
	//评分按钮
	ImageView mark1,mark2,mark3,mark4,mark5;
	//相关视频
	TextView tv_empty_title,tv_empty_msg;
	
	private ContentDetail mDetailData = null;
	private LayoutInflater mInflater = null;


    String mCId;
	int mType;			//1 详情数据，2相关视频
    
    CategoryDO mCategoryType = null;



	//相关视频
	List<Content> mRelatedList;

	InfoRelatedAdapter mAdapter;
	Handler handler;
	int mRedian = 0;
	/**
	 * Becomes true once a rating message has been handled; onClick checks it so later star taps
	 * send nothing.
	 */
	boolean hasScore = false;
	
	/**
	 * The detail and the related list are stored only when non-null, so onActivityCreated's
	 * containsKey checks leave mDetailData and mRelatedList null when they were not given.
	 */
	public static InfoDetailFragment newInstance(CategoryDO c, ContentDetail obj, RelatedListDO objList, String cid, int type){
		InfoDetailFragment newFragment = new InfoDetailFragment();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("DATA", c);
		bundle.putString("CID", cid);
		bundle.putInt("TYPE", type);
		if(obj != null){
			bundle.putSerializable("DETAIL", obj);
		}
		if(objList != null){
			bundle.putSerializable("DETAILLIST", objList);
		}
        newFragment.setArguments(bundle);
        return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_detail, null);
		mInflater = inflater;
		// Created here, before onActivityCreated, because setData with type 1 posts SET_INFO to
		// it; built on the main thread, so handleMessage also runs there and may touch the views.
		handler = new Handler(this);
		return view;
	}
	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);
        
        if(getArguments() !=  null){
        	if(getArguments().containsKey("DATA")){
        	    mCategoryType = (CategoryDO) getArguments().getSerializable("DATA");
        	}
        	if(getArguments().containsKey("CID")){
        	    mCId = getArguments().getString("CID");
	        }
	        if(getArguments().containsKey("DETAIL")){
	        	mDetailData = (ContentDetail) getArguments().getSerializable("DETAIL");
	        }
	        if(getArguments().containsKey("TYPE")){
	        	mType = getArguments().getInt("TYPE");
	        }
	        if(getArguments().containsKey("DETAILLIST")){
	        	RelatedListDO relatedListDO = (RelatedListDO) getArguments().getSerializable("DETAILLIST");
	        	// The related list is taken only when the wrapper and its datas are both non-null;
	        	// otherwise mRelatedList stays null and initDatas skips the list.
	        	if(relatedListDO != null && relatedListDO.datas!=null){
	        		mRelatedList = relatedListDO.datas;
				}
	        }
        }
        
        initViews();
        initEvents();
    	initDatas();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// getView returns the view built in onCreateView, so these lookups only work after that
		// has run; when it is null, every view field stays null.
		View descView = getView();
		if(descView != null){
			tvFilmName = (TextView) descView.findViewById(R.id.film_detail_filmname);
			tvFilmScore = (TextView) descView.findViewById(R.id.film_detail_score);
			tvFilmHits = (TextView) descView.findViewById(R.id.film_detail_filmhits);
			tvFilmPlayLength = (TextView) descView.findViewById(R.id.film_detail_filmPlayLength);
			tvFilmPublishTime = (TextView) descView.findViewById(R.id.film_detail_filmPublishTime);

			mark1 = (ImageView) descView.findViewById(R.id.mark1);
			mark2 = (ImageView) descView.findViewById(R.id.mark2);
			mark3 = (ImageView) descView.findViewById(R.id.mark3);
			mark4 = (ImageView) descView.findViewById(R.id.mark4);
			mark5 = (ImageView) descView.findViewById(R.id.mark5);
			listview = (ListView) descView.findViewById(R.id.listview_info);
		}	
	}
	@Override
	protected void initActionBar() {
		super.initActionBar();
	}
	@Override
	protected void initDatas() {
		super.initDatas();
		// Each argument that was given is pushed through setData, with type 1 for the detail, type
		// 2 for the related list, and an empty cid.
		if(mDetailData != null){
			setData(mDetailData, "", 1);
		}
		if(mRelatedList != null){
			setData(mRelatedList, "", 2);
		}
	
	}
	@Override
	protected void initEvents() {
		super.initEvents();
		mark1.setOnClickListener(this);
		mark2.setOnClickListener(this);
		mark3.setOnClickListener(this);
		mark4.setOnClickListener(this);
		mark5.setOnClickListener(this);
	}
	
	@Override
	public void setData(Object obj, String cid, int type){
		super.setData(obj, cid, type);

		if(obj != null && getActivity() != null){
			if(type == 1){
				mDetailData = (ContentDetail) obj;

				handler.sendEmptyMessage(SET_INFO);
			}else if(type == 2){
		    	mRelatedList = (List<Content>) obj;

				mAdapter = new InfoRelatedAdapter(mInflater, mRelatedList);
				listview.setAdapter(mAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						((WasuDetailPlayerActivity) getActivity()).setRelatedDetail((Content) mAdapter.getItem(position));
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each star sends its own score as the message code, for example tapping mark3 sends 3;
		// nothing is sent once hasScore is set.
		switch (v.getId()) {
			case R.id.mark1://1分
				if (!hasScore)
					handler.sendEmptyMessage(1);
				break;
			case R.id.mark2://2分
				if (!hasScore)
				    handler.sendEmptyMessage(2);
				break;
			case R.id.mark3://3分
				if (!hasScore)
					handler.sendEmptyMessage(3);
				break;
			case R.id.mark4://4分
				if (!hasScore)
					handler.sendEmptyMessage(4);
				break;
			case R.id.mark5://5分
				if (!hasScore)
					handler.sendEmptyMessage(5);
				break;

			default:
				break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A rating of n marks stars 1 through n as pressed. For 3, mark1 to mark3 change
		// background, the host gets setScore(3), hasScore turns true and a toast shows the score.
		switch (msg.what) {
			case 1:
				mark1.setBackgroundResource(R.drawable.mark_press);
				((WasuDetailPlayerActivity) getActivity()).setScore(1);
				hasScore = true;
				Toast.makeText(getActivity(),"1分",Toast.LENGTH_SHORT).show();
				break;
			case 2:
				mark1.setBackgroundResource(R.drawable.mark_press);
				mark2.setBackgroundResource(R.drawable.mark_press);
				((WasuDetailPlayerActivity) getActivity()).setScore(2);
				hasScore = true;
				Toast.makeText(getActivity(),"2分",Toast.LENGTH_SHORT).show();
				break;
			case 3:
				mark1.setBackgroundResource(R.drawable.mark_press);
				mark2.setBackgroundResource(R.drawable.mark_press);
				mark3.setBackgroundResource(R.drawable.mark_press);
				((WasuDetailPlayerActivity) getActivity()).setScore(3);
				hasScore = true;
				Toast.makeText(getActivity(),"3分",Toast.LENGTH_SHORT).show();
				break;
			case 4:
				mark1.setBackgroundResource(R.drawable.mark_press);
				mark2.setBackgroundResource(R.drawable.mark_press);
				mark3.setBackgroundResource(R.drawable.mark_press);
				mark4.setBackgroundResource(R.drawable.mark_press);
				((WasuDetailPlayerActivity) getActivity()).setScore(4);
				hasScore = true;
				Toast.makeText(getActivity(),"4分",Toast.LENGTH_SHORT).show();
				break;
			case 5:
				mark1.setBackgroundResource(R.drawable.mark_press);
				mark2.setBackgroundResource(R.drawable.mark_press);
				mark3.setBackgroundResource(R.drawable.mark_press);
				mark4.setBackgroundResource(R.drawable.mark_press);
				mark5.setBackgroundResource(R.drawable.mark_press);
				((WasuDetailPlayerActivity) getActivity()).setScore(5);
				hasScore = true;
				Toast.makeText(getActivity(),"5分",Toast.LENGTH_SHORT).show();
				break;

			// Each text field is set only when its value is non-empty, so otherwise the layout's
			// own text stays; the play length comes from the first media file only.
			case SET_INFO:
				if(!TextUtils.isEmpty(mDetailData.getName())){
					tvFilmName.setText(mDetailData.getName());
				}
				if(!TextUtils.isEmpty(mDetailData.getScore())){
					tvFilmScore.setText("评分 : " + mDetailData.getScore()+"分");
				}
				if(!TextUtils.isEmpty(mDetailData.getCount())){
					tvFilmHits.setText("播放量 : "+ mDetailData.getCount()+"次");
				}
				if(mDetailData.getMediaFiles()!=null && mDetailData.getMediaFiles().size()>0){
					tvFilmPlayLength.setText("视频时长 : "+ TimeTools.playLength2Time(mDetailData.getMediaFiles().get(0)));
				}
				if(!TextUtils.isEmpty(mDetailData.getPublish_time())){
					tvFilmPublishTime.setText("发布时间 : " + mDetailData.getPublish_time());
				}
				break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
}
