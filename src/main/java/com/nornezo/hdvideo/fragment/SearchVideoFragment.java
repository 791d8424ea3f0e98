/*
 * Shows a paged, pull-to-refresh grid of search results. The search type, keyword and category id
 * come from the arguments set in newInstance, and the category picks an image type that sets the
 * grid to two or three columns. getData builds an XML search request for the current page, and
 * volleyPost sends it through the shared Volley queue. The success listener passes the response
 * through a Handler to handleMessage, which parses it into Content items and then creates the
 * adapter, replaces its list or appends to it. Pulling down goes back to page 1, pulling up moves
 * to the next page, and a failed request steps the page back.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.AssertListAdapter;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.SimpleXmlRequest;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own Handler.Callback, so parsed results are applied on the thread that created
 * mHandler in onCreateView.
 */
public class SearchVideoFragment extends Fragment implements Handler.Callback {
	private static final String TAG = "AssertListFragment";
	private final static int GET_DATA_SUCCESS = 1;
	private final static int PAGE_SIZE = 18;

	private String mKeyWord = "";
	private String mType;
	private String mCid = null;
	/**
	 * 1-based page last requested; handleMessage reads it to decide whether a response replaces
	 * the list or is appended.
	 */
	private int mPageIndex = 1;

	/**
	 * Holds only the most recently parsed page, not the whole list the adapter shows.
	 */
	private List<Content> mDatas;
	private AssertListAdapter mAdapter = null;
	private Handler mHandler;
	private CategoryDO mCategoryType;
	/**
	 * A value of 1 gives a two-column grid, and any other value gives three columns.
	 */
	private int mImageType = 1;
	private View mEmptyView;
	private PullToRefreshGridView mGridSeries;

	public static SearchVideoFragment newInstance(String what, String cid,
			String key) {
		SearchVideoFragment f = new SearchVideoFragment();

		Bundle args = new Bundle();
		args.putString("TYPE", what);
		args.putString("CID", cid);
		args.putString("KEY_WORD", key);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_assert_list, null);
		mHandler = new Handler(this);
		mGridSeries = (PullToRefreshGridView) rootView
				.findViewById(R.id.grid_series);
		mEmptyView = rootView.findViewById(R.id.empty_view);
		if (getArguments() != null) {
			if (getArguments().containsKey("KEY_WORD"))
				mKeyWord = getArguments().getString("KEY_WORD");
			if (getArguments().containsKey("TYPE"))
				mType = getArguments().getString("TYPE");
			if (getArguments().containsKey("CID")) {
				mCid = getArguments().getString("CID");
				// The category only feeds the image type and the adapter, and if the lookup
				// returns null, mImageType stays at 1.
				mCategoryType = Constants.getCategory(null, mCid, null);
				if (mCategoryType != null) {
					mImageType = mCategoryType.show_list_type;
				}
			}
		}
		initData();
		initEvent();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case GET_DATA_SUCCESS:
			String result = msg.obj.toString();
			if (result != null) {
				ContentListBean bean = new ContentListBean();
				RequestAndParserXml.parserContentXml(result, bean);
				mDatas = bean.getContentList();
				// A page that parses to no items changes nothing, so an empty later page leaves
				// the grid as it was.
				if (mDatas != null && mDatas.size() > 0) {
					// The first non-empty response creates the adapter, whatever the page index.
					if (mAdapter == null) {
						mAdapter = new AssertListAdapter(getActivity(), mDatas,
								mCategoryType, mImageType);
						mGridSeries.setAdapter(mAdapter);
					} else {
						// first page replaces the list, later pages append
						if (mPageIndex <= 1)
							mAdapter.setData(mDatas);
						else
							mAdapter.addDatas(mDatas);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	private void initData() {
		mGridSeries.setEmptyView(mEmptyView);
		if (mImageType == 1)
			mGridSeries.getRefreshableView().setNumColumns(2);
		else
			mGridSeries.getRefreshableView().setNumColumns(3);
		// Fields outlive the view, so a rebuilt view reuses the last parsed page instead of
		// requesting it again.
		if (mDatas != null) {
			mAdapter = new AssertListAdapter(getActivity(), mDatas,
					mCategoryType, mImageType);
			mGridSeries.setAdapter(mAdapter);
		} else {
			getData();
		}
	}

	private void initEvent() {
		mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Content item = (Content) mAdapter.getItem(position);
				ActivityDetail.launch(item, null, 1, item.getFolder_code());
			}
		});

		// BOTH enables pull-down and pull-up, which drive the two listener callbacks below.
		mGridSeries.setMode(PullToRefreshBase.Mode.BOTH);
		mGridSeries
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						mPageIndex = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The page is advanced before the request is sent, and the error listener
						// undoes this, so a failed page 3 falls back to 2.
						++mPageIndex;
						getData();
					}

				});
	}

	/**
	 * Switches to another category on an existing view by resetting to page 1, recomputing the
	 * columns and emptying the adapter; it sends no request itself. It needs mGridSeries, so it
	 * may only be called after onCreateView.
	 */
	public void initFragment(String cid) {

		mCid = cid;
		mPageIndex = 1;
		mCategoryType = Constants.getCategory(null, mCid, null);
		mImageType = mCategoryType != null ? mCategoryType.show_list_type : 1;
		if (mImageType == 1)
			mGridSeries.getRefreshableView().setNumColumns(2);
		else
			mGridSeries.getRefreshableView().setNumColumns(3);
		if (mAdapter != null) {
			mAdapter.setImageType(mImageType);
			mAdapter.setData(new ArrayList<Content>());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending requests tagged with this fragment in volleyPost and drops queued
		// results, so handleMessage does not update a destroyed view.
		HttpDataClient.cancel(getActivity());
		Request.getInstance().getQueue().cancelAll(this);
		mHandler.removeMessages(GET_DATA_SUCCESS);
	}

	private void getData() {
		// The current page number is sent as a string, along with the type and keyword taken from
		// the arguments.
		String request = RequestAndParserXml.requestFactory("CONTENT_SEARCH",
				mType, mKeyWord, "", null, String.valueOf(mPageIndex), "12",
				null);
		MyLog.i("request " + request);
		volleyPost(request);
	}

	public void volleyPost(String request) {
		RequestQueue commentPostQueue = Request.getInstance().getQueue();
		SimpleXmlRequest<String> notifyPostXml = new SimpleXmlRequest<String>(
				Method.POST, "http://203.0.113.10:8080/video_catalog/catalog",
				request, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Parsing is left to handleMessage, and the raw response is only forwarded
						// here.
						Message msg = new Message();
						msg.obj = response;
						msg.what = GET_DATA_SUCCESS;
						MyLog.i("result " + msg.obj.toString());
						mHandler.sendMessage(msg);
						// Both listeners call onRefreshComplete, so the pull indicator stops
						// whether or not the request succeeds.
						mGridSeries.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mPageIndex > 1)
							--mPageIndex;
						mGridSeries.onRefreshComplete();
					}
				});
		// This tag is what cancelAll(this) in onDestroyView matches on.
		notifyPostXml.setTag(this);
		commentPostQueue.add(notifyPostXml);
	}

}
