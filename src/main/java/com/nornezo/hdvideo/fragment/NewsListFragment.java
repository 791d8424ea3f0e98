/*
 * Lists the contents of one folder, passed in through the arguments, three items per page. getData
 * builds an XML query for mPageIndex and hands it to getTask, whose request posts successful
 * replies to mHandler. handleMessage then parses them into the adapter, replacing the rows for
 * page one and appending them for later pages. Pull-down resets mPageIndex to 1, pull-up
 * increments it before asking, and a failed or empty later page steps it back. Tapping an item
 * pushes either a player panel or a news detail panel, depending on the item's type.
 */
package com.nornezo.hdvideo.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.nornezo.hdvideo.adapter.NewsListAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class NewsListFragment extends Fragment implements Handler.Callback {
    private Folder mFolder;
    private PullToRefreshListView mListSeries;
    private Handler mHandler;
    private static final int GET_DATA_SUCCESS = 1;
    /**
     * Page the next getData asks for. Pull-up raises it before the request, and it drops back by
     * one when that page fails or comes back empty.
     */
    private int mPageIndex = 1;

    private NewsListAdapter mAdapter;
    /**
     * Holds only the rows of the latest reply, not the whole list shown.
     */
    private List<Content> mData;
    private View mEmptyView;
    private Context mContext;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param data folder whose contents are listed
     * @return A new instance of fragment NewsListFragment.
     */
    public static NewsListFragment newInstance(Folder data) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("DATA", data);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container the fragment returns no view, and none of the fields below are set up.
        if (container != null) {
            // The handler is created in onCreateView on the UI thread, so handleMessage runs there
            // too.
            mHandler = new Handler(this);
            mContext = getActivity();
            view = inflater.inflate(R.layout.fragment_news_list, null);
            mListSeries = (PullToRefreshListView) view.findViewById(R.id.list_series);
            mEmptyView = view.findViewById(R.id.empty_view);

            // mFolder must be set here, because getData and the click handler both read its code.
            if (getArguments() != null && getArguments().containsKey("DATA")) {
                mFolder = (Folder) getArguments().getSerializable("DATA");
            }
            initData();
            initEvent();
        }
        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only successful replies are posted. A failure sends no message, so the list keeps its
        // current data; the failure callback steps a pulled-up page index back.
        if (msg.what == GET_DATA_SUCCESS) {
            String result = msg.obj.toString();
            if (result != null) {
                ContentListBean contentListBean = new ContentListBean();
                RequestAndParserXml.parserContentXml(result, contentListBean);
                mData = contentListBean.getContentList();

                // An empty or unparsable reply leaves the list as it was, and a pulled-up page index
                // steps back. The empty view set in initEvent shows while the adapter has no rows.
                if (mData != null && mData.size() > 0) {

                    // The first non-empty reply creates the adapter and hands it the parsed list.
                    if (mAdapter == null) {
                        mAdapter = new NewsListAdapter(mContext, false, mData);
                        mListSeries.setAdapter(mAdapter);
                    } else {
                        if (mPageIndex <= 1) {
                            mAdapter.setData(mData);
                        } else {
                            mAdapter.addData(mData);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (mPageIndex > 1) {
                    mPageIndex--;
                }
            }
            // Runs for any success message, whether or not rows were added.
            mListSeries.onRefreshComplete();
        }
        return false;
    }

    private void initData() {
        // The pages already loaded into this instance are shown again when the view is recreated,
        // without a new request.
        if (mAdapter != null) {
            mListSeries.setAdapter(mAdapter);
        } else {
            getData();
        }
    }

    private void getData() {
        String requestXml = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", mFolder.getCode(), "wasu",
                null, null, String.valueOf(mPageIndex), "3", null);
        getTask get = new getTask(requestXml);
        AsyncTaskUtil.startTaskWithString(get);

    }


    private void initEvent() {

        mListSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bundle built here carries the item and the folder code to whichever panel
                // opens.
                Content item = (Content) parent.getAdapter().getItem(position);
                Bundle bd = new Bundle();
                bd.putSerializable("DETAIL", item);
                bd.putString("FOLDER_CODE", mFolder.getCode());
                // Items whose type is the news category open the player panel. It gets a category
                // whose cid is set to this folder code, plus the search folder and the
                // news-with-video flag. Any other type opens the news detail panel.
                if (item.getType().equals("新闻/资讯")) {
                    CategoryDO categoryDO = Tools.copyCategory(Constants.getCategory(null, null, "dy"));
                    categoryDO.cid = NewsListFragment.this.mFolder.getCode();
                    bd.putSerializable("DATA", categoryDO);
                    bd.putString("SEARCH_FOLDER", mFolder.getCode());
                    bd.putBoolean("NEWS_WITH_VIDEO", true);
                    PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                } else {
                    PanelManage.getInstance().PushView(PanelInfo.ID_NEWS_DETAIL, bd);
                }
            }
        });

        mListSeries.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex++;
                getData();
            }
        });

        // The list shows this view while its adapter is missing or has no rows.
        mListSeries.setEmptyView(mEmptyView);
    }

    /**
     * Starts the request off the UI thread. send returns without waiting, so the refresh ends when
     * the reply or the failure arrives.
     */
    class getTask extends AsyncTask<String, Void, Void> {
        /**
         * The full XML query, built by getData before the task starts.
         */
        private String request;

        public getTask(String req) {
            request = req;
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            try {
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog", requestParams,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            Message msg = new Message();
                            // The raw reply body goes to handleMessage, which turns it into a
                            // String and parses it.
                            msg.obj = responseInfo.result;
                            msg.what = GET_DATA_SUCCESS;
                            MyLog.i("result " + msg.obj.toString());
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Undoes the increment from a pull-up, so the same page is asked for
                            // again next time; page 1 stays at 1.
                            if (mPageIndex > 1) {
                                mPageIndex--;
                            }
                            // Ends the pull indicator directly, since on failure no message
                            // reaches handleMessage to end it.
                            mListSeries.onRefreshComplete();
                        }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


}
