/*
 * Renders one search result row whose layout and fields depend on the content type passed to the
 * constructor: movie, series, variety or short video. The type must be set before initView, which
 * inflates the matching layout and binds only that layout's views. The other view fields stay
 * null, so later code touches only views of the same type. For series and variety, setData starts
 * a background POST for the content detail, and the response comes back through mHandler as a
 * message with what 1, which handleMessage parses to reveal episode buttons. Taps become play or
 * episode callbacks on the SearchOnViewClickListener.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.SearchAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.utils.StringUtils;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.SeriesItem;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SearchResultItem extends LinearLayout implements View.OnClickListener, Handler.Callback {
    private SimpleDraweeView img;
    private TextView name, area, episode1, episode2, episode3, episode4, episode5, year, starring, director;
    private int type;
    private Content mContent;
    private RelativeLayout play;
    private SearchOnViewClickListener mListener;
    private Handler mHandler;

    /**
     * This constructor inflates nothing and leaves type at 0, the handler null and every view
     * field unset.
     */
    public SearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultItem(Context context, Content item, int what) {
        super(context);
        this.type = what;
        // The handler uses this view as its callback, so detail responses are handled by
        // handleMessage on the thread that built this view.
        mHandler = new Handler(this);
        initView(context);
        if (item != null) {
            setData(item);
        }
    }

    /**
     * The name is set for every type, but the other text fields only for types whose layout has
     * them. Movie gets labelled year, actors, director and country, and video gets raw country and
     * year values. The image is shown only when Tools.getImageUrl finds a matching file; the video
     * case passes the same three keys in a different order.
     */
    public void setData(Content data) {
        mContent = data;
        ImageFile imageFile = null;
        name.setText(data.getName());
        switch (type) {
            case SearchAdapter.TYPE_MOVIE:
                imageFile = Tools.getImageUrl(data.getImage_files(), "2", "3", "1");
                year.setText("年份：" + data.getProduced_year());
                starring.setText("主演：" + data.getActors());
                director.setText("导演：" + data.getDirector());
                area.setText("地区：" + data.getOriginal_country());
                break;
            case SearchAdapter.TYPE_SERIES:
                imageFile = Tools.getImageUrl(data.getImage_files(), "2", "3", "1");
                getContentDetail(data);
                break;
            case SearchAdapter.TYPE_VARIETY:
                imageFile = Tools.getImageUrl(data.getImage_files(), "2", "3", "1");
                getContentDetail(data);
                break;
            case SearchAdapter.TYPE_VIDEO:
                imageFile = Tools.getImageUrl(data.getImage_files(), "3", "2", "1");
                area.setText(data.getOriginal_country());
                year.setText(data.getProduced_year());
                break;
        }
        if (imageFile != null) {
            img.setImageURI(Uri.parse(imageFile.getUrl()));
        }
    }

    /**
     * Sends nothing when the content code is null or empty. A folder code longer than 8 characters
     * is cut to its first comma-separated part, so "12345678,87654321" becomes "12345678".
     */
    private void getContentDetail(Content content) {
        String code = content.getCode();
        String folderCode = content.getFolder_code();
        if (folderCode.length() > 8) {
            folderCode = StringUtils.splitStringBySymbol(folderCode, ",")[0];
        }
        if (code != null && code.length() > 0) {
            // The request string built here is the body of the POST that getContentDetailTask
            // sends as XML.
            String requestUrl = RequestAndParserXml.requestFactory("CONTENT_QUERY", code, "wasu", folderCode, null, null, null, null);
            getContentDetailTask urlTask = new getContentDetailTask(requestUrl);
            AsyncTaskUtil.startTaskWithString(urlTask);
        }
    }

    public void setOnSearchItemViewClickListener(SearchOnViewClickListener l) {
        mListener = l;
    }

    /**
     * Each branch binds only the views its layout contains. Movie listens only on the play area,
     * series on five episode buttons and play, and variety on two episode buttons and play. For
     * video the whole inflated view listens, which is this row since attachToRoot is true, so any
     * tap lands in onClick's default branch.
     */
    private void initView(Context context) {
        View convertView;
        switch (type) {
            case SearchAdapter.TYPE_MOVIE:
                convertView = LayoutInflater.from(context).inflate(R.layout.search_item_movie, this, true);
                img = (SimpleDraweeView) convertView.findViewById(R.id.search_content_img);
                name = (TextView) convertView.findViewById(R.id.search_content_name);
                year = (TextView) convertView.findViewById(R.id.search_content_detail_year);
                starring = (TextView) convertView.findViewById(R.id.search_content_detail_starring);
                director = (TextView) convertView.findViewById(R.id.search_content_detail_director);
                area = (TextView) convertView.findViewById(R.id.search_content_detail_area);
                play = (RelativeLayout) convertView.findViewById(R.id.search_play);
                play.setOnClickListener(this);
                break;
            case SearchAdapter.TYPE_SERIES:
                convertView = LayoutInflater.from(context).inflate(R.layout.search_item_series, this, true);
                img = (SimpleDraweeView) convertView.findViewById(R.id.search_content_img);
                name = (TextView) convertView.findViewById(R.id.search_content_name);
                play = (RelativeLayout) convertView.findViewById(R.id.search_play);
                episode1 = (TextView) convertView.findViewById(R.id.search_content_episode1);
                episode2 = (TextView) convertView.findViewById(R.id.search_content_episode2);
                episode3 = (TextView) convertView.findViewById(R.id.search_content_episode3);
                episode4 = (TextView) convertView.findViewById(R.id.search_content_episode4);
                episode5 = (TextView) convertView.findViewById(R.id.search_content_episode5);
                episode1.setOnClickListener(this);
                episode2.setOnClickListener(this);
                episode3.setOnClickListener(this);
                episode4.setOnClickListener(this);
                episode5.setOnClickListener(this);
                play.setOnClickListener(this);
                break;
            case SearchAdapter.TYPE_VARIETY:
                convertView = LayoutInflater.from(context).inflate(R.layout.search_item_variety, this, true);
                img = (SimpleDraweeView) convertView.findViewById(R.id.search_content_img);
                name = (TextView) convertView.findViewById(R.id.search_content_name);
                play = (RelativeLayout) convertView.findViewById(R.id.search_play);
                episode1 = (TextView) convertView.findViewById(R.id.search_content_episode1);
                episode2 = (TextView) convertView.findViewById(R.id.search_content_episode2);
                episode1.setOnClickListener(this);
                episode2.setOnClickListener(this);
                play.setOnClickListener(this);
                break;
            case SearchAdapter.TYPE_VIDEO:
                convertView = LayoutInflater.from(context).inflate(R.layout.search_item_video, this, true);
                img = (SimpleDraweeView) convertView.findViewById(R.id.search_content_img);
                name = (TextView) convertView.findViewById(R.id.search_content_name);
                area = (TextView) convertView.findViewById(R.id.search_content_detail_length);
                year = (TextView) convertView.findViewById(R.id.search_content_detail_date);
                convertView.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null){
            // Episode buttons map to numbers 1 to 5. search_play and any other id, including the
            // whole row for video, fall through to onPlayClick.
            switch (v.getId()) {
                case R.id.search_content_episode1:
                    mListener.onEpisodeClick(1, mContent);
                    break;
                case R.id.search_content_episode2:
                    mListener.onEpisodeClick(2, mContent);
                    break;
                case R.id.search_content_episode3:
                    mListener.onEpisodeClick(3, mContent);
                    break;
                case R.id.search_content_episode4:
                    mListener.onEpisodeClick(4, mContent);
                    break;
                case R.id.search_content_episode5:
                    mListener.onEpisodeClick(5, mContent);
                    break;
                case R.id.search_play:
                default:
                    mListener.onPlayClick(mContent);
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // what 1 is set only by the task's success callback. A failed request sends no message, so
        // the episode buttons keep the state the layout gives them.
        if (message.what == 1 && message.obj != null) {
            ContentDetail contentDetail = new ContentDetail();
            RequestAndParserXml.parserContentDetailXml(message.obj.toString(), contentDetail);
            int size = contentDetail.getSeriesItems().size();
            if (type == SearchAdapter.TYPE_SERIES) {
                // Series shows as many buttons as there are episodes, capped at five: 3 episodes
                // show buttons 1 to 3, and 12 show all five. Their text is left as the layout
                // defines it.
                switch (size){
                    case 0:
                        break;
                    case 1:
                        episode1.setVisibility(VISIBLE);
                        break;
                    case 2:
                        episode1.setVisibility(VISIBLE);
                        episode2.setVisibility(VISIBLE);
                        break;
                    case 3:
                        episode1.setVisibility(VISIBLE);
                        episode2.setVisibility(VISIBLE);
                        episode3.setVisibility(VISIBLE);
                        break;
                    case 4:
                        episode1.setVisibility(VISIBLE);
                        episode2.setVisibility(VISIBLE);
                        episode3.setVisibility(VISIBLE);
                        episode4.setVisibility(VISIBLE);
                        break;
                    default:
                        episode1.setVisibility(VISIBLE);
                        episode2.setVisibility(VISIBLE);
                        episode3.setVisibility(VISIBLE);
                        episode4.setVisibility(VISIBLE);
                        episode5.setVisibility(VISIBLE);
                        break;
                }
            } else if (type == SearchAdapter.TYPE_VARIETY) {
                // Variety shows at most two buttons and labels them with the names of the first
                // two series items. A single item shows and labels only the first button.
                switch (size){
                    case 0:
                        break;
                    case 1:
                        episode1.setVisibility(VISIBLE);
                        episode1.setText(contentDetail.getSeriesItems().get(0).getItem_name());
                        break;
                    default:
                        episode1.setVisibility(VISIBLE);
                        episode2.setVisibility(VISIBLE);
                        episode1.setText(contentDetail.getSeriesItems().get(0).getItem_name());
                        episode2.setText(contentDetail.getSeriesItems().get(1).getItem_name());
                        break;
                }
            }
        }
        // Returning false lets the Handler run its own handleMessage too, which for a plain
        // Handler does nothing.
        return false;
    }

    /**
     * Sends the detail request built by getContentDetail. The String params passed to execute are
     * ignored; the request stored by the constructor is used instead.
     */
    class getContentDetailTask extends AsyncTask<String, Void, Void> {
        private String request;

        public getContentDetailTask(String req) {
            this.request = req;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * HttpUtils.send queues the request and returns at once, so this method ends before the
         * response arrives. The result is delivered through the callback, not through
         * onPostExecute.
         */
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
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog",
                    requestParams,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            // Packs the raw response with what 1 so that handleMessage can tell it
                            // apart and parse it.
                            Message msg = new Message();
                            msg.obj = responseInfo.result;
                            msg.what = 1;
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
        }
    }

}
