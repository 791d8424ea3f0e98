/*
 * Builds the home screen: a looping banner header, a fixed footer, and sections that
 * MainFragmentAdapter builds from a map of catalog id to contents. Loading runs one request at a
 * time. requestData posts an XML query, and handleResult stores a non-empty result under its id,
 * advances mRequestIDIndex and requests the next id with a page size chosen by index. After the
 * twelfth id, initFragment fills the banner and installs the adapter, and the progress dialog and
 * refresh indicator are closed. Pull-down restarts the chain from the first id, and mData keeps
 * entries across runs.
 */
package com.nornezo.hdvideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.MainFragmentAdapter;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.LoopBanner;
import com.nornezo.hdvideo.components.MainFooterView;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MainFragment extends Fragment {
    private final String TAG = "MainFragment";

    private Context mContext;
    private PullToRefreshListView mListView = null;

    /**
     * Requested strictly in this order; the index decides the page size: index 0 asks for 5, index
     * 1 for 10, even indexes 2 to 10 for 1, and the remaining odd ones for 4.
     */
    private String[] mRequestIDs = new String[]{"1000776", "1000777", "1000784", "1000778", "1000785", "1000779", "1000786", "1000780", "1000787", "1000781", "1000788", "1000782"};
    /**
     * Only non-empty results are put, and the map is never cleared, so an id that fails on a
     * refresh keeps the contents from an earlier run.
     */
    private Map<String, List<Content>> mData = new HashMap<>();
    /**
     * Index into mRequestIDs of the request in flight; handleResult advances it and pull-down
     * resets it.
     */
    private int mRequestIDIndex = 0;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();

        return fragment;
    }

    private LoopBanner mLoopBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mLoopBanner = new LoopBanner(mContext);

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.main_fragment_ptrlv);
        // The banner is a list header, so it scrolls with the sections; the adapter is attached
        // later, in initFragment.
        mListView.getRefreshableView().addHeaderView(mLoopBanner, null, true);
        // 去除添加headerView造成的header下分割线
        mListView.getRefreshableView().setHeaderDividersEnabled(false);
        mListView.getRefreshableView().addFooterView(new MainFooterView(getActivity()));
        // 去除添加footerView造成的footerView上分割线
        mListView.getRefreshableView().setFooterDividersEnabled(false);

        // Pull-up is not enabled, and its handler below is empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarts the whole chain from the first id with page size 5, overwriting map
                // entries as fresh results arrive.
                mRequestIDIndex = 0;
                requestData(mRequestIDs[mRequestIDIndex], "1", "5");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays open until the chain completes in handleResult.
        MyProgressDialog.display(getActivity());
        requestData(mRequestIDs[mRequestIDIndex], "1", "5");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the banner every 3000 ms while visible; onPause stops it.
        mLoopBanner.startTurning(3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoopBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 请求数据
     * @param id 目录id
     * @param begin_id 请求的页数
     * @param pageSize 每页大小
     */
    private void requestData(final String id, String begin_id, String pageSize) {
        if(TextUtils.isEmpty(id)) {
            return;
        }

        try {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            // begin_id is the page number sent to the server, always "1" in this class.
            requestParams.setBodyEntity(new StringEntity(RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", id, "wasu", null, null, begin_id, pageSize, null)));
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/wasu_catalog/catalog", requestParams, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    if(responseInfo != null && responseInfo.result != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
                        handleResult(id, true, responseInfo.result.toString());
                    } else {
                        handleResult(id, false, null);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    handleResult(id, false, null);
                }
            });
        }catch(UnsupportedEncodingException e) {
            e.printStackTrace();
            // Treated like a failed request so the chain still advances to the next id.
            handleResult(id, false, null);
        }
    }

    /**
     * Stores one response, then either finishes the chain or requests the next id.
     */
    private void handleResult(String id, boolean success, String result) {
        // If the fragment has lost its activity the chain simply stops, with no further requests.
        if(getActivity() != null) {
            List<Content> contentList = null;
            if(success) {
                if(!TextUtils.isEmpty(result)) {
                    ContentListBean bean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(result, bean);
                    contentList = bean.getContentList();
                }
            }

            if(contentList != null && !contentList.isEmpty()) {
                // 请求成功
                mData.put(id, contentList);
            }

            // Advances whether or not this id succeeded, so one failure does not stall the rest.
            mRequestIDIndex += 1;
            // After index 11 is handled the index is 12, past the last id, so the results are
            // shown.
            if(mRequestIDIndex > mRequestIDs.length - 1) {
                // 请求结束
                // 初始化轮播图和栏目
                initFragment(mData);
                mListView.onRefreshComplete();
                MyProgressDialog.closeDialog();
            } else {
                String reqSize = "4";
                // Example: after the first id, index 1 asks for 10; index 2 asks for 1; index 3
                // asks for 4.
                if(mRequestIDIndex == 1) {
                    reqSize = "10";
                } else {
                    if(mRequestIDIndex == 2 || mRequestIDIndex == 4 || mRequestIDIndex == 6 || mRequestIDIndex == 8 || mRequestIDIndex == 10) {
                        reqSize = "1";
                    }
                }

                requestData(mRequestIDs[mRequestIDIndex], "1", reqSize);
            }
        }
    }


    /**
     * Shows the collected results; it is called only once all twelve ids have been tried.
     */
    private void initFragment(Map<String, List<Content>> map) {
        if(getActivity() == null) {
            Log.w(TAG, "MainFragment initFragment() getActivity is null");
            return;
        }

        // If every request failed the map is empty, and the list keeps whatever adapter it had.
        if(map == null || map.isEmpty()) {
            Log.w(TAG, "MainFragment initFragment() map is null or empty");
            return;
        }
        // The first id supplies the banner, trimmed to at most five items; a missing entry passes
        // null to setData.
        List<Content> bannerDatas = map.get("1000776");
        if(bannerDatas != null) {
            int size = Math.min(5, bannerDatas.size());
            bannerDatas = bannerDatas.subList(0, size);
        }
        mLoopBanner.setData(bannerDatas);
        // Restarts turning now that the banner has data, since onResume may have run before the
        // data arrived.
        mLoopBanner.startTurning(3000);

        // A new adapter is built for each completed chain and receives the whole map.
        MainFragmentAdapter adapter = new MainFragmentAdapter(getActivity());
        adapter.setRecommendData(map);

        mListView.setAdapter(adapter);
    }
}
