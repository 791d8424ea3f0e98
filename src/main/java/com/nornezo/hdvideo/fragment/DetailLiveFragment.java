/*
 * Shows the live channel being watched and its current program, with a list of other channels from
 * the same folder that can be opened. newInstance stores the detail, schedule and folder ID.
 * onActivityCreated fills the station and program text, remembers the channel code and posts an
 * XML relative-content query. The response goes from the doRequest callback to processResult,
 * which handles only two folder IDs, and then processLiveDataResult parses the list, removes the
 * current channel and passes the rest to LAdapter. Tapping a row launches the detail activity for
 * that channel with the schedule held by the row.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.DetailLiveItem;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Schedule;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class DetailLiveFragment extends Fragment {

	/**
	 * Bundle keys written by newInstance and read back in onActivityCreated.
	 */
	private static final String ARG_CONTENT_DETAIL = "contentDetail";
	private static final String ARG_SCHEDULE = "schedule";
	private static final String ARG_FOLDER_ID = "folderID";

	private ListView mListView;
	private LAdapter mAdapter;

	private String mFolderID;

	private TextView mStationNameTV;
	private TextView mProgramTV;
	/**
	 * Code of the channel on screen, used to drop it from the list; it stays null if the detail
	 * argument was null.
	 */
	private String mCode;

	public DetailLiveFragment() {
	}

	public static DetailLiveFragment newInstance(ContentDetail contentDetail,
			Schedule schedule, String folderID) {
		DetailLiveFragment fragment = new DetailLiveFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FOLDER_ID, folderID);
		args.putSerializable(ARG_CONTENT_DETAIL, contentDetail);
		args.putSerializable(ARG_SCHEDULE, schedule);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_live, container,
				false);
		mStationNameTV = (TextView) view
				.findViewById(R.id.live_current_station_tv);
		mProgramTV = (TextView) view.findViewById(R.id.live_current_program_tv);
		// The adapter is created empty before any response arrives, so the list shows no rows
		// until data is set.
		mAdapter = new LAdapter();
		mListView = (ListView) view.findViewById(R.id.detail_live_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row view is a DetailLiveItem built by LAdapter.getView, so the cast yields
				// that row's schedule; Tools.getFolderCode derives the folder argument from the
				// tapped content.
				Content content = (Content) mAdapter.getItem(position);
				ActivityDetail.launch(content,
						((DetailLiveItem) view).getSchedule(), 1,
						Tools.getFolderCode(content));
			}
		});
		mListView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views exist by now; a null schedule leaves the program text as it was inflated.
		if (getArguments() != null) {
			ContentDetail contentDetail = (ContentDetail) getArguments()
					.getSerializable(ARG_CONTENT_DETAIL);
			if (contentDetail != null) {
				mStationNameTV.setText(contentDetail.getName());
				mCode = contentDetail.getCode();
			}
			updateProgramTV((Schedule) getArguments().getSerializable(
					ARG_SCHEDULE));
			mFolderID = getArguments().getString(ARG_FOLDER_ID);
			requestData(mFolderID);
		}
	}

	/**
	 * Public so the host can refresh the program text later; it needs mProgramTV, which
	 * onCreateView sets.
	 */
	public void updateProgramTV(Schedule schedule) {
		if (schedule != null) {
			mProgramTV.setText(schedule.getName());
		}
	}

	/**
	 * An empty or null folder ID sends no request, so the list stays empty.
	 */
	private void requestData(String folderID) {
		if (!TextUtils.isEmpty(folderID)) {
			String request = RequestAndParserXml.requestFactory(
					"RELATIVE_CONTENT_QUERY", folderID, "wasu", null, null,
					"1", "20", null);
			doRequest(request, folderID);
		}
	}

	/**
	 * The url parameter holds the XML request body, not an address. folderID is captured so the
	 * callback can route the response by folder.
	 */
	private void doRequest(String url, final String folderID) {
		try {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/xml");
			StringEntity stringEntity = new StringEntity(url);
			params.setBodyEntity(stringEntity);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8080/wasu_catalog/catalog", params,
					new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							// Unlike the recommendation request, an empty result string counts as
							// success here; processLiveDataResult then rejects it as empty.
							if (responseInfo == null
									|| responseInfo.result == null) {
								processResult(folderID, false, null);
							} else {
								processResult(folderID, true,
										responseInfo.result.toString());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							processResult(folderID, false, null);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processResult(folderID, false, null);
		}
	}

	private void processResult(String folderID, boolean ok, String response) {
		// Responses that arrive after the fragment has detached are dropped.
		if (getActivity() == null) {
			return;
		}

		// Only the live channel folders are handled here
		if ("1000678".equals(folderID)
				|| "1000777".equals(folderID)) {
			processLiveDataResult(ok, response);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void processLiveDataResult(boolean ok, String response) {
		if (!ok || TextUtils.isEmpty(response)) {
			return;
		}
		ContentListBean listBean = new ContentListBean();
		RequestAndParserXml.parserContentXml(response, listBean);
		List<Content> contentList = listBean.getContentList();
		// An empty or unparsed list logs a warning and keeps whatever the adapter already shows.
		if (contentList == null || contentList.isEmpty()) {
			Log.w("MainLiveFragment", " processResult() fail");
			return;
		}
		// Removes only the first entry whose code equals mCode; when mCode is null, nothing
		// matches.
		Content tempContent = null;
		for (Content content : contentList) {
			boolean equals = content.getCode().equals(mCode);
			if (equals) {
				tempContent = content;
				break;
			}
		}
		if (tempContent != null) {
			contentList.remove(tempContent);
		}
		// The adapter keeps this list itself, and notifyDataSetChanged makes the ListView rebuild
		// its rows.
		mAdapter.setData(contentList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the channel contents; each row is a DetailLiveItem, reused through convertView.
	 */
	class LAdapter extends BaseAdapter {

		private List<Content> mData;

		public void setData(List<Content> list) {
			mData = list;
		}

		@Override
		public int getCount() {
			// Null data means zero rows, which keeps the list blank before the first response.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the ID, so IDs only hold while the list is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; new ones are built with the activity as context.
			if (convertView == null) {
				convertView = new DetailLiveItem(getActivity());
			}
			DetailLiveItem liveItem = (DetailLiveItem) convertView;
			liveItem.setData(mData.get(position));
			return convertView;
		}
	}
}
