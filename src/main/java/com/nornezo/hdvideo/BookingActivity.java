/*
 * Lists booked live programs from the local LiveProgramDO table, ordered by beginDate, PAGE_SIZE
 * rows per page. Bookings dated before today are deleted when the screen is created. Each onResume
 * reloads page 0 after a 500 ms delay. Pulling down resets to page 0, and pulling up appends the
 * next page. Tapping a program row copies its fields into a Content and opens ActivityDetail. A
 * TYPE_DISMISS message through the Handler callback ends the pull-to-refresh indicator.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.BookingAdapter;
import com.nornezo.hdvideo.bean.BookingData;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

@ContentView(R.layout.activity_booking)
public class BookingActivity extends RootActivity implements Handler.Callback{
	/**
	 * Rows per database page. The query offset is pageIndex * 30, so page 2 reads rows 60 to 89.
	 */
	public static final int PAGE_SIZE = 30;
    /**
     * TYPE_DATE rows are ignored on click. TYPE_DISMISS is the Handler message that finishes a
     * refresh.
     */
    public static final int TYPE_DATE = 0;
    public static final int TYPE_ITEMS = 1;
    public static final int TYPE_DISMISS = 4;
    
	@ViewInject(R.id.history_back) private RelativeLayout back;
	@ViewInject(R.id.empty_view) private LinearLayout mEmptyView;
	@ViewInject(R.id.booking_list) private PullToRefreshListView mBookingListView;
	private BookingAdapter mBookingAdapter;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	private int mPageIndex = 0;
	private DbUtils mDbUtils;
	private List<LiveProgramDO> mLiveProgramList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		mContext = this;
		mHandler = new Handler(this);
		mDbUtils = DataBaseHelper.getInstance(mContext);
		mInflater = LayoutInflater.from(mContext);
		// Runs before any load, so past bookings never reach the list.
		Tools.deleteBookingProgramBeforeToday(mContext);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Loads page 0. Whether the adapter replaces or appends rows is decided by
				// mPageIndex, not by this argument.
				initData(0);
			}
		});
		mBookingListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPageIndex = 0;
				initData(mPageIndex);
				// Sent as a message, so onRefreshComplete runs after this listener returns.
				mHandler.sendEmptyMessage(TYPE_DISMISS);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPageIndex++;
				initData(mPageIndex);
				mHandler.sendEmptyMessage(TYPE_DISMISS);
			}
		});
		mBookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BookingData data = (BookingData) parent.getAdapter().getItem(position);
				// Only non-date rows carry a LiveProgramDO to open.
				if (data.getType() != TYPE_DATE) {
					LiveProgramDO co = data.getLiveProgramDO();
					MyLog.i("position === " + position + " ## " + co.toString());
					Content content = new Content();
					content.setCode(co.code);
					content.setName(co.nameTVStation);
					content.setType(co.type);
					content.setTags(co.tags);
					content.setFolder_code(co.folderID);
					content.setThumbnail(co.thumbnail);
					ActivityDetail.launch(content, null, 1, co.folderID);
				}
			}
		});
		mBookingListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The list shows mEmptyView while its adapter is missing or empty.
		mBookingListView.setEmptyView(mEmptyView);
	}

	/**
	 * Queries one page from the database. On DbException, mLiveProgramList keeps its previous
	 * value. An empty result leaves the adapter untouched, so pulling past the last page changes
	 * nothing. The first non-empty result creates and attaches the adapter.
	 */
	private void initData(int pageIndex){        
        try{
        	mLiveProgramList = mDbUtils.findAll(Selector.from(LiveProgramDO.class)
        			.orderBy("beginDate").limit(PAGE_SIZE).offset(pageIndex * PAGE_SIZE));
        }catch (DbException e) {
			e.printStackTrace();
		}
        
		if (mLiveProgramList != null && mLiveProgramList.size() > 0) {
			if (mBookingAdapter == null) {
				mBookingAdapter = new BookingAdapter(mContext, mLiveProgramList, mInflater);
				mBookingListView.setAdapter(mBookingAdapter);
			} else {
				// Checks the field, not the pageIndex parameter: 0 replaces the data and higher
				// values append.
				if (mPageIndex <= 0) {
					mBookingAdapter.setData(mLiveProgramList);
				} else {
					mBookingAdapter.addData(mLiveProgramList);
				}
				mBookingAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// onCreate loads nothing itself, so this delayed call gives the first display its data.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPageIndex = 0;
				initData(0);
			}
		}, 500);
		super.onResume();
	}
	
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_Booking;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Other message codes are ignored, and false is returned for every message.
		if (msg.what == TYPE_DISMISS) {
			mBookingListView.onRefreshComplete();
		}
		return false;
	}
}
