/*
 * Shows the items of one folder in a two-column pull-to-refresh grid and opens the player panel
 * when an item is tapped. The folder arrives in the intent extras; getData builds an XML request
 * for the current page and GetDataTask posts it over HTTP. The response text comes back through
 * mHandler to handleMessage on the main thread, where it is parsed and loaded into the adapter.
 * mPageIndex is shared by the refresh listeners, the request builder and both response paths: it
 * moves forward on pull-up and steps back when a page brings nothing, so the next pull-up asks for
 * the same page again.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.AssertListAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MyProgressDialog;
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

/**
 * 新闻点播列表
 */
public class NewsVideoListActivity extends RootActivity implements Handler.Callback {
    /**
     * Message code for a successful response; handleMessage ignores every other code.
     */
    private final static int GET_DATA_SUCCESS = 1;

    @ViewInject(R.id.top_name)
    private TextView mTopName;
    @ViewInject(R.id.live_back)
    private ImageView mBack;
    @ViewInject(R.id.live_search)
    private ImageView mSearch;
    @ViewInject(R.id.grid_series)
    private PullToRefreshGridView mGridSeries;

    private AssertListAdapter mAdapter = null;
    /**
     * Holds the most recently parsed page, not the whole list; it stays null until the first
     * non-empty response, which onPreExecute uses to show the progress dialog only on the initial
     * load.
     */
    private List<Content> mDatas;
    /**
     * One-based page number sent with each request. For example, at page 3 a pull-up makes it 4,
     * and if page 4 is empty or fails it returns to 3.
     */
    private int mPageIndex = 1;
    private Context mContext;
    private String mCid = null;
    private Handler mHandler;
    private Folder mFolder;
    /**
     * Set only when a CID extra is present; otherwise the adapter gets null.
     */
    private CategoryDO mCategoryType;
    private int mImageType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_video_list);
        ViewUtils.inject(this);

        // The handler is created on the thread running onCreate, so messages from the HTTP
        // callback are handled on the main looper.
        mHandler = new Handler(this);

        mContext = this;
        Bundle bd = getIntent().getExtras();
        // Without a DETAIL folder the activity finishes at once instead of loading anything.
        if (bd.containsKey("DETAIL")) {
            mFolder = (Folder) bd.getSerializable("DETAIL");
        }
        if (bd.containsKey("CID")) {
            mCid = bd.getString("CID");
            mCategoryType = Constants.getCategory(null, null, "yl");
        }

        if (mFolder != null) {
            mTopName.setText(mFolder.getName());
            initData();
            initEvent();
        } else {
            finish();
        }
    }

    private void initData() {
        mGridSeries.getRefreshableView().setNumColumns(2);
        // On first creation mDatas is null, so this takes the network path.
        if (mDatas != null) {
            mAdapter = new AssertListAdapter(getActivity(), mDatas, mCategoryType, mImageType);
            mGridSeries.setAdapter(mAdapter);
        } else {
            getData();
        }
    }

    private void initEvent() {
        mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Content item = (Content) mAdapter.getItem(position);
                Bundle bd = new Bundle();
                bd.putSerializable("DETAIL", item);
                bd.putString("FOLDER_CODE", mFolder.getCode());

                // The player gets a category built from the "dy" entry with its cid set to this
                // folder's code, alongside the tapped item.
                CategoryDO categoryDO = Tools.copyCategory(Constants.getCategory(null, null, "dy"));
                categoryDO.cid = mFolder.getCode();
                bd.putSerializable("DATA", categoryDO);
                bd.putString("SEARCH_FOLDER", mFolder.getCode());
                PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
            }
        });
        //下拉刷新设置为双向刷新
        mGridSeries.setMode(PullToRefreshBase.Mode.BOTH);
        mGridSeries.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull-down reloads from page one, which handleMessage then uses to replace the
                // list rather than append to it.
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                mPageIndex++;
                getData();
            }
        });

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
        // Requests page mPageIndex with twelve items for this folder code, leaving the other
        // filters empty.
        String request = RequestAndParserXml.requestFiler(mFolder.getCode(), "", "", "", 0, String.valueOf(mPageIndex), "12");
        GetDataTask getDataTask = new GetDataTask(request);
        AsyncTaskUtil.startTaskWithString(getDataTask);
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves panel key events unhandled here.
        return false;
    }

    @Override
    public int getPanelID() {
        return PanelInfo.ID_VIDEO_NEWS;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == GET_DATA_SUCCESS) {
            // The body is parsed into a fresh ContentListBean each time, so mDatas only ever holds
            // the newest page.
            String result = msg.obj.toString();
            if (result != null) {
                ContentListBean contentListBean = new ContentListBean();
                RequestAndParserXml.parserContentXml(result, contentListBean);
                mDatas = contentListBean.getContentList();
                if (mDatas != null && mDatas.size() > 0) {
                    // The first non-empty response creates the adapter with that page; later
                    // responses go through setData or addDatas.
                    if (mAdapter == null) {
                        mAdapter = new AssertListAdapter(
                                getActivity(),
                                mDatas,
                                mCategoryType, mImageType);
                        mGridSeries.setAdapter(mAdapter);
                    } else {
                        // The first page replaces the adapter's list and later pages are appended.
                        // An empty or unparsable page changes nothing, and mPageIndex steps back
                        // from the value the pull-up gave it.
                        if (mPageIndex <= 1) {
                            mAdapter.setData(mDatas);
                        } else {
                            mAdapter.addDatas(mDatas);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (mPageIndex > 1) {
                    mPageIndex--;
                }
            }
            // Runs for every success message, including empty pages, so the refresh indicator and
            // dialog are always dismissed.
            mGridSeries.onRefreshComplete();
            MyProgressDialog.closeDialog();
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }

    /**
     * Its background step only starts an asynchronous xUtils request; results return through the
     * request callbacks, not through onPostExecute.
     */
    class GetDataTask extends AsyncTask<String, Void, Void> {
        private String request;

        public GetDataTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pull refreshes rely on the grid's own indicator, so the dialog appears only while no
            // page has been loaded yet.
            if (getActivity() != null && mDatas == null) {
                MyProgressDialog.display(getActivity());
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            // The body is the raw XML string from RequestAndParserXml, declared as text/xml.
            requestParams.addHeader("Content-Type", "text/xml");
            try {
                // If the string cannot be encoded, the error is printed and the request goes out
                // without a body.
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // HttpUtils.send returns before the response arrives, so doInBackground finishes right
            // away.
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/video_catalog/catalog", requestParams, new RequestCallBack<Object>() {

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    Message msg = new Message();
                    // The response result goes in obj; handleMessage turns it back into text with
                    // toString.
                    msg.obj = responseInfo.result;
                    msg.what = GET_DATA_SUCCESS;
                    MyLog.i("result " + msg.obj.toString());
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    MyLog.i("request failed " + s);
                    // A failed pull-up steps the page back just as an empty page does, so retrying
                    // asks for the same page.
                    if (mPageIndex > 1) {
                        mPageIndex--;
                    }
                    mGridSeries.onRefreshComplete();
                    MyProgressDialog.closeDialog();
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
