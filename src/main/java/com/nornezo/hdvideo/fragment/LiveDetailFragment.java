/*
 * Shows a live channel's program schedule for today and the next six days, one day at a time, with
 * a row of day buttons above the list. newInstance stores the schedules in the arguments.
 * onActivityCreated splits them into seven per-day lists with formatData, initViews finds the list
 * and the button row, and initDatas hands the per-day lists to setData. setData adds one button
 * per day and a single adapter whose data is swapped when a button is tapped.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.LiveDetailAdapter;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 详细信息
 */
public class LiveDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LiveDetailFragment";

	private ListView live_detail_listview = null;//节目预告
	
	private LiveDetailAdapter mAdapter = null;
	String mCId;
	List<List<Schedule>> mScheduleList;
	ArrayList<Schedule>  mDetailData;
	int mType;

	//预告按钮
	private LinearLayout detailFilter = null;
	
	public static LiveDetailFragment newInstance(ArrayList<Schedule> obj, String cid, int type){
		LiveDetailFragment newFragment = new LiveDetailFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("CID", cid);
		bundle.putInt("TYPE", type);
		bundle.putSerializable("DETAIL", obj);
        newFragment.setArguments(bundle);
        return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_detail, null);
		return view;
	}
	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
      
        if(getArguments() !=  null){
        	if(getArguments().containsKey("CID")){
        	    mCId = getArguments().getString("CID");
	        }
	        // When DETAIL is missing or null, mScheduleList stays null and setData later does
	        // nothing, so no buttons or list appear.
	        if(getArguments().containsKey("DETAIL") && getArguments().getSerializable("DETAIL") != null){
	        	mDetailData = (ArrayList<Schedule>) getArguments().getSerializable("DETAIL");
				//转换数据
				formatData(mDetailData);
	        }
	        if(getArguments().containsKey("TYPE")){
	        	mType = getArguments().getInt("TYPE");
	        }
        }
        
        // initViews must come before initDatas, since setData writes into the list view and the
        // button row that initViews finds.
        initViews();
    	initDatas();
        initEvents();
    }

	//根据七天分类
	private void formatData(ArrayList<Schedule> list){
		//转换数据
		mScheduleList = new ArrayList<List<Schedule>>();
		// Index 0 of mScheduleList is today and index 6 is six days ahead; all seven lists are
		// added even when empty, so setData gets seven days from here.
		List<Schedule> day1 = new ArrayList<Schedule>();
		List<Schedule> day2 = new ArrayList<Schedule>();
		List<Schedule> day3 = new ArrayList<Schedule>();
		List<Schedule> day4 = new ArrayList<Schedule>();
		List<Schedule> day5 = new ArrayList<Schedule>();
		List<Schedule> day6 = new ArrayList<Schedule>();
		List<Schedule> day7 = new ArrayList<Schedule>();

		// Today and the next six days are keyed by calendar date, counted from currTime,
		// and compared as text with each schedule's begin date.
		long currTime = System.currentTimeMillis();
		String date1 = dayKey(currTime, 0);
		String date2 = dayKey(currTime, 1);
		String date3 = dayKey(currTime, 2);
		String date4 = dayKey(currTime, 3);
		String date5 = dayKey(currTime, 4);
		String date6 = dayKey(currTime, 5);
		String date7 = dayKey(currTime, 6);
		// Each schedule goes to the first day whose key equals its begin date, and a schedule
		// outside the seven days is dropped. Each begin date must be non-null, since equals is
		// called on it.
		for(int i=0;i<list.size();i++){
			String date = list.get(i).getBegin_date();
			if(date.equals(date1)){
				day1.add(list.get(i));
			}else if(date.equals(date2)){
				day2.add(list.get(i));
			}else if(date.equals(date3)){
				day3.add(list.get(i));
			}else if(date.equals(date4)){
				day4.add(list.get(i));
			}else if(date.equals(date5)){
				day5.add(list.get(i));
			}else if(date.equals(date6)){
				day6.add(list.get(i));
			}else if(date.equals(date7)){
				day7.add(list.get(i));
			}
		}
		mScheduleList.add(day1);
		mScheduleList.add(day2);
		mScheduleList.add(day3);
		mScheduleList.add(day4);
		mScheduleList.add(day5);
		mScheduleList.add(day6);
		mScheduleList.add(day7);
	}

	/**
	 * Moves base by offset calendar days and formats the result with TimeTools.getDateLong. The
	 * round trip through an int drops any leading zeros. The formatted text must be all digits, or
	 * parseInt throws NumberFormatException.
	 */
	private static String dayKey(long base, int offset){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(base);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return String.valueOf(Integer.parseInt(TimeTools.getDateLong(c.getTimeInMillis())));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initViews() {
		live_detail_listview = (ListView) getView().findViewById(R.id.live_detail_listview);
		detailFilter = (LinearLayout) getView().findViewById(R.id.detail_filter);

	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		setData(mScheduleList,mCId,mType);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();	
	}
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void setData(Object obj, String cid, int type){
		super.setData(obj, cid, type);
		// Does nothing when detached, when obj is null or when the list is empty. The labels come
		// from TimeTools.getTimeList(leng), which must return at least leng entries.
		if(getActivity() != null && obj != null){
			final List<List<Schedule>> list = (List<List<Schedule>>) obj;
			if(list!=null && list.size()>0){
				int leng = list.size();
				//处理日期
				List<String> strs = TimeTools.getTimeList(leng);
				//放数据
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Tools.dip2px(MyApplication.context, 80), LinearLayout.LayoutParams.MATCH_PARENT);
				for(int i =0;i<leng;i++){
					final Button bt = new Button(getActivity());
					bt.setText(strs.get(i));
					if(i==0){
						bt.setBackgroundResource(R.drawable.detail_select_bg);
					}else {
						bt.setBackgroundResource(R.drawable.detail_no_select_bg);
					}
					bt.setTextColor(getResources().getColor(R.color.text_series));
					bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					bt.setLayoutParams(param);
					// The tag holds the day index, which the click handler later uses to pick that
					// day's list.
					bt.setTag(i);
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Button b = (Button)v;
							// Every button in the row is reset to unselected and then the tapped
							// one is highlighted, so only one shows as selected. Every child of
							// the row must be a Button for the cast.
							LinearLayout ll = (LinearLayout)b.getParent();
							int len = ll.getChildCount();
							//设置
							for(int i=0;i<len;i++){
								Button btt =(Button) ll.getChildAt(i);
								btt.setBackgroundResource(R.drawable.detail_no_select_bg);
							}
							bt.setBackgroundResource(R.drawable.detail_select_bg);
							int tag = (Integer) v.getTag();
							if(mAdapter!=null){
								mAdapter.setId(tag);
								mAdapter.setData(list.get(tag));
								mAdapter.notifyDataSetChanged();
							}
							// Today (tag 0) scrolls to the adapter's play position; the other days
							// start at the top.
							if(tag == 0){
								live_detail_listview.setSelection(mAdapter.getPlayPosition());
							}else {
								live_detail_listview.setSelection(0);
							}
						}
					});
					detailFilter.addView(bt);
				}
			
				// Adapter
				if(mAdapter==null){
					mAdapter = new LiveDetailAdapter(getActivity(), list.get(0), TimeTools.getTimeStr(System.currentTimeMillis()));
				}
				live_detail_listview.setAdapter(mAdapter);
				live_detail_listview.setSelection(mAdapter.getPlayPosition());
			}

		}
	}
}
