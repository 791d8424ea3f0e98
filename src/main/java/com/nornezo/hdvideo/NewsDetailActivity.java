/*
 * Shows one content item: its title comes from the Content passed in the intent, and an image and
 * description are fetched from the catalog service. onCreate builds a CONTENT_QUERY request from
 * the item's code and the optional folder code, then runs getTask, which posts it over HTTP. On
 * success the response goes to mHandler, and handleMessage parses it into a ContentDetail on the
 * main thread and fills the views. A failed request sends no message, so the image and body keep
 * their layout defaults. The search and back buttons navigate through PanelManage.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class NewsDetailActivity extends RootActivity implements Handler.Callback {

    /**
     * The only message code, sent by the success callback and matched in handleMessage.
     */
    private static final int GET_DATA_SUCCESS = 1;
    private TextView mTopName;
    private ImageView mBack;
    private ImageView mSearch;
    private Content mData;
    private TextView mNews;
    private SimpleDraweeView mNewsImg;
    private Context mContext;
    private Handler mHandler;
    /**
     * Stays null when the intent has no FOLDER_CODE extra, and is then passed as null into the
     * request.
     */
    private String mFolderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        mHandler = new Handler(this);
        mContext = this;

        mNewsImg = (SimpleDraweeView) findViewById(R.id.news_img);
        mNews = (TextView) findViewById(R.id.news_body);
        mTopName = (TextView) findViewById(R.id.top_name);
        mBack = (ImageView) findViewById(R.id.live_back);
        mSearch = (ImageView) findViewById(R.id.live_search);

        // The intent is expected to carry extras; getExtras is used without a null check.
        Bundle bd = getIntent().getExtras();
        if (bd.containsKey("FOLDER_CODE")) {
            mFolderCode = bd.getString("FOLDER_CODE");
        }
        if (bd.containsKey("DETAIL")) {
            // When DETAIL is missing or null, no request is sent and the title stays empty.
            mData = (Content) bd.getSerializable("DETAIL");
            if (mData != null) {

                // Limits the title to one line of about 10 ems, with long names cut off by an
                // ellipsis at the end.
                mTopName.setMaxEms(10);
                mTopName.setSingleLine();
                mTopName.setEllipsize(TextUtils.TruncateAt.END);
                mTopName.setText(mData.getName());

                // Builds the request XML from the query type, the item code, the fixed "wasu"
                // string and the folder code, with the remaining parameters left null.
                String requestDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mData.getCode(), "wasu", mFolderCode, null, null, null, null);
                getTask task = new getTask(requestDetail);
                AsyncTaskUtil.startTaskWithString(task);
            }
        }

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves by popping the current panel through PanelManage instead of calling
                // finish().
                PanelManage.getInstance().PopView(null);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_DATA_SUCCESS:
                String result = msg.obj.toString();
                if (result != null) {
                    // parse the content detail xml string to a content detail object
                    ContentDetail localObj = new ContentDetail();
                    // The parser fills localObj in place rather than returning a new object.
                    RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), localObj);

                    if (localObj.getImageFiles() != null && localObj.getImageFiles().size() > 0) {
                        // Only the first image is used. The size suffix is appended with "&", so
                        // the URL is expected to already hold a query string; for example,
                        // ".../img?id=5" becomes ".../img?id=5&screenKey=600*400".
                        String imgUri = localObj.getImageFiles().get(0).getUrl() + "&screenKey=600*400";
                        // The image view is made visible only when an image exists; otherwise it
                        // keeps its layout visibility.
                        mNewsImg.setVisibility(View.VISIBLE);
                        mNewsImg.setImageURI(Uri.parse(imgUri));
                    }
                    // A null or empty description leaves the body text as it was.
                    if (localObj.getDescription() != null && !localObj.getDescription().equals("")) {
                        mNews.setText(localObj.getDescription());
                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; the plain Handler
        // built in onCreate does nothing there.
        return false;
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getPanelID() {
        // This panel id is what NewsListActivity pushes for items that open as text details.
        return PanelInfo.ID_NEWS_DETAIL;
    }

    /**
     * Holds the request XML in a field; the execute arguments are not read.
     */
    class getTask extends AsyncTask<String, Void, Void> {
        private String request;

        public getTask(String req) {
            this.request = req;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyProgressDialog.display(mContext);
            MyProgressDialog.closeDialog();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Creates a fresh HttpUtils for each request instead of using Constants.httpUtils.
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            try {
                // The request XML becomes the POST body. If StringEntity throws, the exception is
                // only printed and the request is sent without a body.
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // send queues the request and returns at once. The reply reaches the main thread
            // through mHandler, which was created in onCreate.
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

                }
            });
            // Returns as soon as the request is queued, before any reply.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
