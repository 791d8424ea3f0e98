/*
 * Shows the detail screen for one content item, with base information, a series list and a row of
 * recommendations fetched from a catalog server. newInstance packs the detail and a folder ID into
 * the arguments, and onActivityCreated reads them back once the views exist. It fills the info and
 * series layouts directly, then posts an XML query for that folder. The asynchronous response goes
 * from the requestData callback to processResult, which dispatches by request type to
 * processRecommend. The host activity must implement OnFragmentInteractionListener, which is
 * captured in onAttach and handed to the series layout.
 */
package com.nornezo.hdvideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.DetailBaseInfoLayout;
import com.nornezo.hdvideo.components.DetailRecommendLayout;
import com.nornezo.hdvideo.components.DetailSeriesLayout;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class DetailFragment extends Fragment {

	/**
	 * Bundle keys shared by newInstance and onActivityCreated, so both sides must use the same
	 * strings.
	 */
	private static final String ARG_CONTENT_DETAIL = "contentDetail";
	private static final String ARG_FOLDER_ID = "folderID";

	/**
	 * Host activity, set in onAttach and cleared in onDetach, so it is null while the fragment is
	 * detached.
	 */
	private OnFragmentInteractionListener mListener;

	private DetailBaseInfoLayout mBaseInfoLayout;
	private DetailSeriesLayout mSeriesLayout;
	private DetailRecommendLayout mRecommendLayout;

	private ContentDetail mContentDetail;
	private String mFolderID;

	/**
	 * Arguments travel in a Bundle so they are still there when the system recreates the fragment
	 * through the empty constructor.
	 */
	public static DetailFragment newInstance(ContentDetail contentDetail,
			String folderID) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CONTENT_DETAIL, contentDetail);
		args.putString(ARG_FOLDER_ID, folderID);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The system needs a public no-argument constructor to recreate the fragment; callers supply
	 * data through newInstance instead.
	 */
	public DetailFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without the interface fails at attach time with a message naming the activity,
		// not later at the first callback.
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail, container, false);
		mBaseInfoLayout = (DetailBaseInfoLayout) view
				.findViewById(R.id.detail_fragment_base_info_layout);

		mSeriesLayout = (DetailSeriesLayout) view
				.findViewById(R.id.detail_fragment_series_layout);
		// Relies on onAttach running before onCreateView, so mListener is already set when the
		// series layout receives it.
		mSeriesLayout.setFragmentInteractionListener(mListener);

		mRecommendLayout = (DetailRecommendLayout) view
				.findViewById(R.id.detail_fragment_recommend_layout);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the layouts already exist; without arguments nothing is
		// filled and no request is sent.
		if (getArguments() != null) {
			mContentDetail = (ContentDetail) getArguments().getSerializable(
					ARG_CONTENT_DETAIL);
			mFolderID = getArguments().getString(ARG_FOLDER_ID);
			updateInfoAndSeries(mContentDetail);
			requestRecommendData(mFolderID);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Callbacks the host supplies; the series layout receives them in onCreateView.
	 */
	public interface OnFragmentInteractionListener {
		public void showVarietyLayout();

		public int getCurrentPlaySeriesIndex();

		public void playSeries(int series);
	}

	/**
	 * A null detail leaves both layouts as they were inflated.
	 */
	private void updateInfoAndSeries(ContentDetail contentDetail) {
		if (contentDetail != null) {
			mBaseInfoLayout.setData(contentDetail);
			mSeriesLayout.setData(contentDetail);
		}
	}

	/**
	 * Forwards to the series layout, so it may only be called after onCreateView has set
	 * mSeriesLayout.
	 */
	public void updateCurrentPlaySeriesIndex(int playSeriesIndex) {
		mSeriesLayout.updateCurrentPlaySeriesIndex(playSeriesIndex);
	}

	/**
	 * An empty or null folder ID sends no request, and the recommend layout is never made visible.
	 */
	private void requestRecommendData(String folderID) {
		if (!TextUtils.isEmpty(folderID)) {
			String request = RequestAndParserXml.requestFiler(folderID, "", "",
					"", 0, "1", "5");
			requestData(request, TYPE_RECOMMEND_DATA);
		}
	}

	/**
	 * Request type tag carried into the callback so processResult can pick the handler for the
	 * response.
	 */
	private final int TYPE_RECOMMEND_DATA = 1;

	/**
	 * The XML string is posted as the body with an XML content type, and the result arrives later
	 * in the callback. An encoding error from building the entity is reported as a failure, just
	 * like a network error.
	 */
	private void requestData(String xml, final int type) {
		if (!TextUtils.isEmpty(xml)) {
			try {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addHeader("Content-Type", "application/xml");
				StringEntity stringEntity = new StringEntity(xml);
				params.setBodyEntity(stringEntity);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:8080/wasu_catalog/catalog",
						params, new RequestCallBack<Object>() {

							@Override
							public void onSuccess(
									ResponseInfo<Object> responseInfo) {
								// A null response, a null result or empty result text all count as
								// failure.
								if (responseInfo == null
										|| responseInfo.result == null
										|| TextUtils.isEmpty(responseInfo.result
												.toString())) {
									processResult(type, false, null);
								} else {
									processResult(type, true,
											responseInfo.result.toString());
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								processResult(type, false, null);
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				processResult(type, false, null);
			}
		}
	}

	private void processResult(int type, boolean ok, String response) {
		// A response can arrive after the fragment has detached; it is dropped so no view is
		// updated without an activity.
		if (getActivity() == null) {
			return;
		}

		switch (type) {
		case TYPE_RECOMMEND_DATA:
			processRecommend(ok, response);
			break;
		}
	}

	private void processRecommend(boolean ok, String response) {
		// Failed or empty responses leave the recommend layout hidden or unchanged.
		if (!ok || TextUtils.isEmpty(response)) {
			return;
		}
		ContentListBean bean = new ContentListBean();
		RequestAndParserXml.parserContentXml(response, bean);
		List<Content> recommendList = bean.getContentList();
		// With no detail the code is null, so no entry matches and nothing is removed.
		String code = mContentDetail != null ? mContentDetail.getCode() : null;
		// Leave the content being shown out of its own recommendations
		Content tempContent = null;
		for (Content content : recommendList) {
			if (code != null && code.equals(content.getCode())) {
				tempContent = content;
				break;
			}
		}
		if (null != tempContent) {
			recommendList.remove(tempContent);
		}
		// At most one more entry is dropped here: five results without the current item become
		// four, while five results that contained it already shrank to four above.
		int size = recommendList.size();
		if (size > 4) {
			recommendList.remove(4);
		}
		// The layout is shown only once a parsed list is ready.
		mRecommendLayout.setVisibility(View.VISIBLE);
		mRecommendLayout.setData(recommendList);
	}
}
