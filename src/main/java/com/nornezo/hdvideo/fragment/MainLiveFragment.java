/*
 * Shows a paged list of live items for one fixed folder code, fetched by posting an XML catalog
 * query and parsing the XML reply. The first load starts in onActivityCreated, pull-down reloads
 * page one and pull-up asks for mCurrentPage. Every path through requestData ends in
 * processResult, which fills the adapter and then ends the refresh. mCurrentPage and mTotalPage
 * are shared by all these paths: the page count comes only from a first-page reply, and once the
 * next page passes it a footer row is added and further pull-ups end without a request. Tapping a
 * row opens the detail screen for its Content.
 */
package com.nornezo.hdvideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MainFooterView;
import com.nornezo.hdvideo.components.MainLiveItem;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MainLiveFragment extends Fragment {
    private final String TAG = "MainLiveFragment";
    /**
     * Page size sent with each query, so every request here asks for 20 rows.
     */
    private final int DEFAULT_PAGE_SIZE = 20;
    private PullToRefreshListView mListView = null;
    private LiveItemAdapter mAdapter;
    private MainFooterView mFootView;
    /**
     * Next page to request, starting at 1; it advances after each successful reply, so after pages
     * 1 and 2 have loaded it holds 3.
     */
    private int mCurrentPage = 1;
    /**
     * Starts at 1 so the first request for page 1 passes the page check in requestData; a
     * first-page reply replaces it with the server's page count.
     */
    private int mTotalPage = 1;

    public MainLiveFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MainLiveFragment.
     */
    public static MainLiveFragment newInstance() {
        MainLiveFragment fragment = new MainLiveFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_live, container, false);

        mAdapter = new LiveItemAdapter();
        mListView = (PullToRefreshListView) view.findViewById(R.id.main_live_fragment_ptrlv);
        // BOTH enables pulling from the top and from the bottom, matching the two callbacks of the
        // listener below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下啦刷新，将脚布局去除，将页码重置为1
                mListView.getRefreshableView().removeFooterView(mFootView);
                mCurrentPage = 1;
                requestData("1000678", mCurrentPage, DEFAULT_PAGE_SIZE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests mCurrentPage as it stands: it already points past the last loaded page,
                // so no increment is needed here.
                requestData("1000678", mCurrentPage, DEFAULT_PAGE_SIZE);
            }
        });
        mListView.setAdapter(mAdapter);
        // 设置Item点击监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 脚布局没有对应的数据
                if (!(view instanceof MainLiveItem)) {
                    return;
                }
                // Subtracts one to map the click position to the adapter index, so position 1
                // reads item 0; the instanceof check above leaves out the footer row, which has no
                // item.
                Content content = (Content) mAdapter.getItem(position - 1);
                // 启动详情界面
                ActivityDetail.launch(content, ((MainLiveItem) view).getSchedule(), 1, Tools.getFolderCode(content));
            }
        });

        // 初始化脚布局
        mFootView = new MainFooterView(getActivity());
        // The footer is built here but only attached to the list once the last page has loaded, in
        // processLiveDataResult.
        mFootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,getResources()
                .getDimensionPixelOffset(R.dimen.common_measure_50dp)));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load of page 1, made after onCreateView has set up the list and adapter that the
        // result handling uses.
        requestData("1000678", mCurrentPage, DEFAULT_PAGE_SIZE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 请求数据
     *
     * @param folderID 文件夹CODE
     * @param page 页码
     * @param pageSize 每页显示数量
     */
    private void requestData(final String folderID, int page, int pageSize) {

        // Covers both an empty folder code and a request past the end, and still goes through
        // processResult so the pull-up refresh ends. With mTotalPage 3 and mCurrentPage 4, a
        // pull-up lands here.
        if (TextUtils.isEmpty(folderID) || page > mTotalPage) {

            processResult(folderID, false, null);
            return;
        }

        try {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            // StringEntity can throw UnsupportedEncodingException while encoding the query text;
            // the catch below reports that as a failed request.
            requestParams.setBodyEntity(new StringEntity(RequestAndParserXml.requestFactory(
                    "RELATIVE_CONTENT_QUERY", folderID, "wasu", null, null, String.valueOf(page), String
                    .valueOf(pageSize), null)));

            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog", requestParams,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            // A reply with no result is treated the same as onFailure.
                            if (responseInfo != null && responseInfo.result != null) {
                                processResult(folderID, true, responseInfo.result.toString());
                            } else {
                                processResult(folderID, false, null);
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            processResult(folderID, false, null);

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            processResult(folderID, false, null);
        }

    }

    /**
     * 处理结果
     *
     * @param folderID 文件夹ID
     * @param source 数据源，成功则为true，失败为false
     * @param result 如果成功，则为XML
     */
    private void processResult(String folderID, boolean source, String result) {
        // Once the fragment is detached the result is dropped, and the refresh indicator is not
        // reset here.
        if (getActivity() == null) {
            return;
        }

        // 判断文件夹类型，然后处理数据
        if ("1000678".equals(folderID)) {
            // Only this folder code is handled; for any other code only the refresh below ends.
            processLiveDataResult(source, result);
        }

        // Posted to the list so onRefreshComplete runs on its UI thread after the current callback
        // returns, for successes and failures alike.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * 处理直播的结果
     *
     * @param source 数据源，成功则为true，失败为false
     * @param result 如果成功，则为XML
     */
    private void processLiveDataResult(boolean source, String result) {
        // Failures and empty replies change nothing, including the page counter.
        if (source && !TextUtils.isEmpty(result)) {
            ContentListBean contentListBean = new ContentListBean();
            RequestAndParserXml.parserContentXml(result,contentListBean);
            List<Content> val = contentListBean.getContentList();
            if(val==null || val.isEmpty()){
                Log.w(TAG, " processLiveDataResult() fail");
            }else{
                // The total page count is read only from a first-page reply; later pages keep the
                // value it set.
                if (mCurrentPage == 1) {
                    mTotalPage = contentListBean.getTotal_page();
                    mAdapter.setData(val);
                } else {
                    mAdapter.addData(val);
                }
                mAdapter.notifyDataSetChanged();
            }
            // Advances even when the parsed list was empty, so the next pull-up asks for the
            // following page.
            mCurrentPage += 1;
            // Trace with 3 total pages: loading page 3 leaves mCurrentPage at 4, the footer
            // appears, and the next pull-up stops in requestData.
            if (mCurrentPage > mTotalPage) {
                mListView.getRefreshableView().addFooterView(mFootView);
                mListView.getRefreshableView().setFooterDividersEnabled(false);
            }
        }
    }

    /**
     * 直播的适配器
     */
    class LiveItemAdapter extends BaseAdapter {
        /**
         * Null until the first setData, and getCount treats null as no rows. setData keeps the
         * given list itself, so addData appends into the list handed over by the parser.
         */
        private List<Content> mData;

        public void setData(List<Content> datas) {
            mData = datas;
        }

        public void addData(List<Content> datas) {
            if (datas == null) {
                mData = datas;
            } else {
                mData.addAll(datas);
            }
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // New rows are built only when there is no view to reuse; reused rows keep their
                // background and size and only get new data.
                convertView = new MainLiveItem(getActivity());

                convertView.setBackgroundResource(R.color.main_live_item_bg_color_normal);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelOffset(R.dimen.common_measure_113dp)));
            }

            ((MainLiveItem) convertView).setData(mData.get(position));

            return convertView;
        }
    }
}
