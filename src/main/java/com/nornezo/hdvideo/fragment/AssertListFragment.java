/*
 * Shows a paged grid of content items for one category or folder, fetched as XML from a catalog
 * server. Arguments from either factory method set the sort, folder and category, and the
 * category's list type picks two or three grid columns before the first request. getData stores
 * the filters and builds a request for page mPageIndex with 12 items per page, volleyPost sends
 * it, and the reply goes through mHandler to handleMessage, which parses it and then replaces or
 * extends the adapter's items. Pull-down resets the page to 1 and pull-up advances it, and both
 * reuse the last stored filters. A tap opens the player panel with the item and its context.
 */
package com.nornezo.hdvideo.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.AssertListAdapter;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.SimpleXmlRequest;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class AssertListFragment extends Fragment implements Handler.Callback {
    private static final String TAG = "AssertListFragment";
    PullToRefreshGridView mGridSeries;
    List<Content> mDatas;
    Handler mHandler;
    Folder mFolder;
    /**
     * Sort order passed into the request, left at 0 when the fragment is built from a Folder,
     * since that factory stores no SORT.
     */
    int mSort = 0;
    String mCid = null;
    View mEmptyView;
    /**
     * One-based page number sent with each request; pull-up raises it before sending and it is
     * stepped back when a later page fails or comes back empty.
     */
    int mPageIndex = 1;
    AssertListAdapter mAdapter = null;
    /**
     * A value of 1 gives a two-column grid; any other value gives three columns.
     */
    int mImageType = 1;

    private Context mContext;


    /**
     * Last filters passed to getData, kept so that pull-to-refresh repeats the same query.
     */
    String mArea;
    String mYear;
    String mType;

    CategoryDO mCategoryType;

    private static final int GET_DATA_SUCCESS = 1;


    /**
     * Builds a fragment for a category id with an explicit sort; no folder is stored, so requests
     * use the cid.
     */
    public static AssertListFragment newInstance(String cid, int sort) {
        AssertListFragment fragment = new AssertListFragment();
        Bundle args = new Bundle();
        args.putString("CID", cid);
        args.putInt("SORT", sort);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for a folder; the folder's code is what requests use, while the cid still
     * selects the category and image type.
     */
    public static AssertListFragment newInstance(Folder data, String cid) {
        AssertListFragment fragment = new AssertListFragment();
        Bundle args = new Bundle();
        args.putSerializable("DATA", data);
        args.putString("CID", cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assert_list, null);

        mHandler = new Handler(this);

        mContext = getActivity();

        mGridSeries = (PullToRefreshGridView) view.findViewById(R.id.grid_series);
        mEmptyView = view.findViewById(R.id.empty_view);

        // The arguments must be read before initData, because the column count and the first
        // request depend on mImageType, mFolder, mCid and mSort.
        if (getArguments() != null) {
            if (getArguments().containsKey("SORT"))
                mSort = getArguments().getInt("SORT");
            if (getArguments().containsKey("DATA"))
                mFolder = (Folder) getArguments().getSerializable("DATA");
            if (getArguments().containsKey("CID")) {
                mCid = getArguments().getString("CID");
                mCategoryType = Constants.getCategory(null, mCid, null);
                mImageType = mCategoryType.show_list_type;
                // Items in this one named folder always use image type 1, whatever the category
                // says.
                if (mFolder != null && "动漫资讯".equals(mFolder.getName()))
                    mImageType = 1;
            }
        }

        initData();

        initEvent();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message object is the raw XML text from either network path; it is parsed into a
        // fresh bean each time, so mDatas holds only the latest page.
        if (msg.what == GET_DATA_SUCCESS) {
            String result = msg.obj.toString();
            if (result != null) {
                ContentListBean contentListBean = new ContentListBean();
                RequestAndParserXml.parserContentXml(result, contentListBean);
                mDatas = contentListBean.getContentList();
                // An empty or missing list leaves the adapter untouched, so the grid keeps what it
                // already shows, and a pulled-up page index steps back.
                if (mDatas != null && mDatas.size() > 0) {
                    // The first non-empty reply creates the adapter whatever the page; after that,
                    // page 1 replaces the items and later pages append, e.g. page 2 adds up to 12
                    // items after the first 12.
                    if (mAdapter == null) {
                        mAdapter = new AssertListAdapter(getActivity(), mDatas, mCategoryType, mImageType);
                        mGridSeries.setAdapter(mAdapter);
                    } else {
                        if (mPageIndex <= 1)
                            mAdapter.setData(mDatas);
                        else
                            mAdapter.addDatas(mDatas);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (mPageIndex > 1) {
                    mPageIndex--;
                }
            }
        }
        // Returning false lets the Handler fall through to its own handleMessage as well.
        return false;
    }

    private void initData() {
        mGridSeries.setEmptyView(mEmptyView);

        // Two columns for image type 1, three for any other type.
        if (mImageType == 1)
            mGridSeries.getRefreshableView().setNumColumns(2);
        else
            mGridSeries.getRefreshableView().setNumColumns(3);


        // A list kept from an earlier view is reused without a request; otherwise page 1 is
        // fetched with empty filters.
        if (mDatas != null) {
            mAdapter = new AssertListAdapter(getActivity(), mDatas, mCategoryType, mImageType);
            mGridSeries.setAdapter(mAdapter);
        } else {
            getData("", "", "");
        }
    }

    private void initEvent() {
        mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item comes from the adapter, so it matches the list currently shown,
                // including appended pages.
                Content item = (Content) mAdapter.getItem(position);
                Bundle bd = new Bundle();
                bd.putString("code", item.getCode());
                if (mFolder != null) {
                    bd.putSerializable("FOLDER", mFolder);
                    // For the same named folder, the folder code is also passed so the player
                    // panel can search within it.
                    if (mFolder.getName().equals("动漫资讯"))
                        bd.putString("SEARCH_FOLDER", mFolder.getCode());
                }
                bd.putString("cid", mCid);
                // The category is looked up again here so the panel gets its own copy of the
                // current cid's category.
                if (mCid != null)
                    bd.putSerializable("DATA", Constants.getCategory(null, mCid, null));
                bd.putSerializable("DETAIL", item);
                PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
            }
        });

        mGridSeries.setMode(PullToRefreshBase.Mode.BOTH);
        mGridSeries.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Refresh always starts again from the first page, and handleMessage then replaces
                // the adapter's items.
                mPageIndex = 1;

                getData(mArea, mYear, mType);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Example: with page 2 shown, pulling up asks for page 3; if the reply is empty or
                // fails, the index goes back to 2.
                mPageIndex++;

                getData(mArea, mYear, mType);

            }
        });
    }

    /**
     * Switches to another category: updates image type and columns and clears the grid, but sends
     * no request and starts again at page 1.
     */
    public void initFragment(String cid) {
        mCid = cid;
        mPageIndex = 1;

        mCategoryType = Constants.getCategory(null, mCid, null);

        // Unlike onCreateView, the special folder name is not checked here, so the category's list
        // type always applies.
        mImageType = mCategoryType.show_list_type;

        if (mImageType == 1)
            mGridSeries.getRefreshableView().setNumColumns(2);
        else
            mGridSeries.getRefreshableView().setNumColumns(3);

        if (mAdapter != null) {
            mAdapter.setImageType(mImageType);
            // The adapter is emptied, but mDatas and the stored filters are kept; the caller has
            // to call getData to load the new category.
            mAdapter.setData(new ArrayList<Content>());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests made through HttpDataClient for this activity are cancelled once the
        // view is gone.
        HttpDataClient.cancel(getActivity());
    }

    public void getData(String area, String year, String type) {

        String requestXml;

        mArea = area;
        mYear = year;
        mType = type;
        // A folder takes priority over the category id as the target of the query; the page size
        // is fixed at 12.
        if (mFolder != null)
            requestXml = RequestAndParserXml.requestFiler(mFolder.getCode(), mArea, mType, mYear, mSort, String.valueOf(mPageIndex), "12");
        else
            requestXml = RequestAndParserXml.requestFiler(mCid, mArea, mType, mYear, mSort, String.valueOf(mPageIndex), "12");

        MyLog.i("request " + requestXml);

        volleyPost(requestXml);

    }

    /**
     * Posts the XML body and, on success, passes the response text to the handler and stops the
     * pull-to-refresh spinner.
     */
    public void volleyPost(String req) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Request.getInstance().getQueue();
        String url = "http://203.0.113.10:8080/video_catalog/catalog";

        // Request an XML string response from the provided URL (method 1 = POST).
        SimpleXmlRequest<String> simpleRequest = new SimpleXmlRequest<String>(1,
                url, req,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is sent through mHandler so that parsing and adapter updates
                        // happen on the handler's thread.
                        Message msg = new Message();
                        msg.obj = response;
                        msg.what = GET_DATA_SUCCESS;
                        MyLog.i("result " + msg.obj.toString());
                        mHandler.sendMessage(msg);
                        // The spinner is stopped right after the message is queued, before
                        // handleMessage has updated the grid.
                        mGridSeries.onRefreshComplete();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the spinner is stopped and the current items stay as they are.
                // A failed next page is asked for again on the following pull up.
                if (mPageIndex > 1)
                    mPageIndex--;
                mGridSeries.onRefreshComplete();
            }
        });
        // Add the request to the RequestQueue.
        queue.add(simpleRequest);
    }

    /**
     * Another way to post the same request using xUtils; it shows a progress dialog while nothing
     * is loaded yet and sends results through the same handler message.
     */
    class getTask extends AsyncTask<String, Void, Void> {
        private String request;

        public getTask(String req) {
            request = req;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog appears only before the first data arrives, so later pages load without
            // it.
            if (getActivity() != null && mDatas == null)
                MyProgressDialog.display(getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "text/xml");
            try {
                // The body is the XML request text, sent with a text/xml content type.
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/video_catalog/catalog", requestParams, new RequestCallBack<Object>() {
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
                }
            });


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs once doInBackground returns, stopping the spinner and closing the dialog opened
            // in onPreExecute.
            mGridSeries.onRefreshComplete();
            MyProgressDialog.closeDialog();
        }
    }
}
