/*
 * Shows a paged, pull-to-refresh list of the content items in one folder and opens the chosen
 * item. onCreate reads the Folder from the intent and decides whether rows show images. initView
 * then requests page 1 through getData, which builds a RELATIVE_CONTENT_QUERY for mPageIndex with
 * 12 items per page and runs getTask. Its HTTP callbacks post GET_DATA_SUCCESS or GET_DATA_FAILED
 * to mHandler. handleMessage parses the reply on the main thread, replaces or appends the adapter
 * rows, and ends the refresh.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class NewsListActivity extends RootActivity implements Handler.Callback {

    /**
     * Message codes posted by getTask's callbacks and matched in handleMessage.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private static final int GET_DATA_FAILED = 2;
    /**
     * These view fields are filled by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.top_name)
    private TextView mTopName;
    @ViewInject(R.id.live_back)
    private ImageView mBack;
    @ViewInject(R.id.live_search)
    private ImageView mSearch;
    @ViewInject(R.id.list_series)
    private PullToRefreshListView mListSeries;
    @ViewInject(R.id.empty_view)
    private View mEmptyView;
    private NewsListAdapter mAdapter;

    /**
     * The 1-based page of the latest request. It never drops below 1, because handleMessage
     * decrements it only when it is greater than 1.
     */
    private int mPageIndex = 1;
    /**
     * Holds only the most recently parsed page, not the whole list; the adapter keeps the
     * accumulated rows.
     */
    private List<Content> mData;
    private Folder mFolder;
    private Handler mHandler;
    private Context mContext;
    /**
     * Chosen once in onCreate from the folder code. It is passed to the adapter and decides in the
     * click handler which panel opens.
     */
    private boolean mHasImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        // Must run before mTopName is used below, since it is what assigns the annotated view
        // fields.
        ViewUtils.inject(this);

        mHandler = new Handler(this);
        mContext = this;

        Bundle bd = getIntent().getExtras();
        // Without a DETAIL folder the activity finishes before initView, so no request is sent.
        if (bd.containsKey("DETAIL")) {
            mFolder = (Folder) bd.getSerializable("DETAIL");
            if (mFolder != null) {
                // Two specific folder codes switch the list to image rows; every other folder gets
                // text rows.
                if ("1000543".equals(mFolder.getCode()) || "1000544".equals(mFolder.getCode())) {
                    mHasImg = true;
                } else {
                    mHasImg = false;
                }
                mTopName.setText(mFolder.getName());
                initView();
                initEvent();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initView() {
        // From onCreate no reply has arrived yet, so mData is still null and this sends page 1;
        // the adapter is created later in handleMessage.
        if (mData != null) {
            mAdapter = new NewsListAdapter(mContext, mHasImg, mData);
            mListSeries.setAdapter(mAdapter);
        } else {
            getData();
        }

    }

    private void initEvent() {
        mListSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks one of three routes. Image folders open the player. Items whose type is
                // "新闻/资讯" open the player with NEWS_WITH_VIDEO set. Every other item opens the
                // news detail panel, which receives the folder code as FOLDER_CODE.
                final Content item = (Content) parent.getAdapter().getItem(position);
                Bundle bd = new Bundle();
                bd.putSerializable("DETAIL", item);
                bd.putString("FOLDER_CODE", mFolder.getCode());
                if (mHasImg) {
                    CategoryDO categoryDO = Tools.copyCategory(Constants.getCategory(null, null, "dy"));
                    // The category's cid and SEARCH_FOLDER both carry this folder's code to the
                    // player.
                    categoryDO.cid = mFolder.getCode();
                    bd.putSerializable("DATA", categoryDO);
                    bd.putString("SEARCH_FOLDER", mFolder.getCode());
                    PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
                } else if (item.getType().equals("新闻/资讯")) {
                    CategoryDO categoryDO = Tools.copyCategory(Constants.getCategory(null, null, "dy"));
                    categoryDO.cid = mFolder.getCode();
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
                // Resetting to page 1 makes handleMessage replace the rows through setData instead
                // of appending them.
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The index is advanced before the request is sent, and handleMessage steps it
                // back on failure. For example, with pages 1 and 2 shown, a pull asks for page 3;
                // if that fails, mPageIndex returns to 2, so the next pull asks for page 3 again.
                mPageIndex++;
                getData();
            }
        });
        // The list shows mEmptyView whenever its adapter has no rows, including before the first
        // reply arrives.
        mListSeries.setEmptyView(mEmptyView);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PopView(null);
            }
        });
    }

    private void getData() {
        // Requests page mPageIndex, sent as a string, with a page size of "12" for this folder's
        // code.
        String requestXml = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", mFolder.getCode(), "wasu", null, null, String.valueOf(mPageIndex), "12", null);
        getTask get = new getTask(requestXml);
        AsyncTaskUtil.startTaskWithString(get);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_DATA_SUCCESS:
                String result = msg.obj.toString();
                if (result != null) {
                    // parse the content list xml string to a content list object
                    ContentListBean contentListBean = new ContentListBean();
                    // The parser fills contentListBean in place; getContentList may then be null
                    // or empty.
                    RequestAndParserXml.parserContentXml(result, contentListBean);
                    mData = contentListBean.getContentList();

                    // A null or empty page changes nothing, so the rows already shown stay, and a
                    // pulled-up page index steps back.
                    if (mData != null && mData.size() > 0) {
                        // The first non-empty reply creates the adapter, and later replies reuse
                        // it.
                        if (mAdapter == null) {
                            mAdapter = new NewsListAdapter(mContext, mHasImg, mData);
                            mListSeries.setAdapter(mAdapter);
                        } else {
                            // Page 1 replaces the rows and later pages append. For example, after
                            // page 1 shows 12 rows, page 2 adds up to 12 more below them.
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
                // Called on every success path, including an empty page, so the pull indicator
                // always stops.
                mListSeries.onRefreshComplete();
                break;
            case GET_DATA_FAILED:
                // Undoes the increment from a pull-up, so the same page is asked for again next
                // time.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                mListSeries.onRefreshComplete();
                break;
        }
        return false;
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getPanelID() {
        // The panel id this list registers with PanelManage.
        return PanelInfo.ID_ALL_TEXT_NEWS;
    }

    /**
     * Queues one list request. The reply or a failure reaches handleMessage through mHandler.
     */
    class getTask extends AsyncTask<String, Void, Void> {
        private String request;

        public getTask(String req) {
            this.request = req;
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Creates a fresh HttpUtils for each request instead of using Constants.httpUtils. If
            // StringEntity throws, the request is sent without a body.
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            try {
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/media_catalog/catalog", requestParams, new RequestCallBack<Object>() {

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    Message msg = new Message();
                    msg.obj = responseInfo.result;
                    msg.what = GET_DATA_SUCCESS;
                    MyLog.i("result " + msg.obj.toString());
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // The failure message carries no obj; the GET_DATA_FAILED branch does not read
                    // one.
                    Message msg = new Message();
                    msg.what = GET_DATA_FAILED;
                    mHandler.sendMessage(msg);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs once doInBackground returns, which is as soon as the request is queued. The
            // list data itself arrives later through the callback, and handleMessage then ends
            // the refresh.
        }
    }
}
