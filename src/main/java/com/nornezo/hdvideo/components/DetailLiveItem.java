/*
 * Shows one live TV channel as a row: its logo, its name and the program airing now, fetched from
 * a schedule service. setData clears the row, fills the logo and name from a Content, stores the
 * channel tag on the program text view and posts an XML schedule query. The asynchronous reply
 * comes back through handleProgramResult, which uses that stored tag to drop replies meant for an
 * earlier channel, then picks the current program and shows its name and start time. getSchedule
 * returns that chosen program, or null until a reply has been applied.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Schedule;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

/**
 * 详情页 直播频道项
 */

public class DetailLiveItem extends LinearLayout {
    private final String TAG = "MainLiveItem";
    private SimpleDraweeView mStationImgV; //电视台标图片
    private TextView mProgramTV; //现在直播频道节目名
    private TextView mStationTV;
    private Content mContent; // 频道
    private Schedule mSchedule; // 节目单

    public DetailLiveItem(Context context) {
        super(context);
        initLayout(context);
    }

    public DetailLiveItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DetailLiveItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int height = getResources().getDimensionPixelOffset(R.dimen.common_measure_85dp);
        // AbsListView.LayoutParams with a fixed 85 dp height, so the row is sized for use as an
        // item in a list or grid adapter.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_detail_live, this, true);
        mStationImgV = (SimpleDraweeView) rootView.findViewById(R.id.detail_live_logo_imgv);
        mProgramTV = (TextView) rootView.findViewById(R.id.detail_live_program_tv);
        mStationTV = (TextView) rootView.findViewById(R.id.detail_live_station_tv);
    }

    public void setData(Content content) {
        reset();
        if(content != null) {
            mContent = content;
            // The channel tag also marks which channel this row currently shows;
            // handleProgramResult compares each reply against it.
            mProgramTV.setTag(mContent.getTags());
            mStationImgV.setImageURI(Uri.parse(content.getThumbnail()));
            mStationTV.setText(mContent.getName());
            requestLiveProgram(content, 1);
        }
    }

    /**
     * Clears every field, including the tag, so a reply still in flight for the previous channel
     * no longer matches and is ignored.
     */
    private void reset(){
        mContent = null;
        mStationImgV.setImageURI(Uri.parse(""));
        mProgramTV.setText("");
        mProgramTV.setTag(null);
        mStationTV.setText("");
        mSchedule = null;
    }

    public Schedule getSchedule(){
        return mSchedule;
    }

    private void requestLiveProgram(Content content, int dateOffset) {

        if(content != null){
            // Captured as final so the callbacks can report which channel the reply belongs to.
            final String tag = content.getTags(); //频道编号

            long time = System.currentTimeMillis();
            // The offset is added in calendar days, and that date is sent as the query date.
            String dateStr = TimeTools.getDateLong(time + dateOffset * 24L * 60 * 60 * 1000);
            String req = RequestAndParserXml.requestFactory("CHANNEL_SCHEDULE_QUERY", tag,
                    null, null, dateStr,
                    null, null, null);
            try {
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addHeader("Content-Type", "application/xml");
                params.setBodyEntity(new StringEntity(req));
                // The request is a POST with the XML from requestFactory as its body. Success with
                // a null result, a failure and an encoding error all end in handleProgramResult
                // with success false, which only logs.
                http.send(HttpRequest.HttpMethod.POST,
                        "http://203.0.113.10:8080/catalog_service/catalog",
                        params, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {

                                if (responseInfo != null && responseInfo.result != null) {
                                    handleProgramResult(true, responseInfo.result.toString(), tag);
                                }else{
                                    handleProgramResult(false, null, tag);

                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                handleProgramResult(false, null, tag);
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                handleProgramResult(false, null, tag);
            }
        }
    }

    private void handleProgramResult(boolean success, String result, String tag) {
        if(success && !TextUtils.isEmpty(result)){
            // Replies whose tag no longer equals the row's current tag are dropped silently; after
            // reset the tag is null, so equals returns false.
            if(tag.equals(mProgramTV.getTag())) {

                ArrayList<Schedule> list = new ArrayList<Schedule>();
                RequestAndParserXml.parserSchedualXml(result, list);

                if(!list.isEmpty()){
                    Schedule schedule = null;
                    int size = list.size();
                    // Builds a comparable clock key: a time string such as 14:05 loses its colon
                    // and gains seconds, giving 140500, which is compared as text against each
                    // program's begin time.
                    String endTime = TimeTools.getTimeStr(System.currentTimeMillis());
                    endTime = endTime.replace(":","");
                    endTime += "00";
                    int index = 0;
                    // 找出当前时间所处的节目，找不到时取最后一个
                    for (int i = 0 ;i < size ; i++){
                        schedule = list.get(i);
                        String beginTime = schedule.getBegin_time();
                        if(i == size-1){
                            index = i;
                        }else{
                            Schedule nextschedule = list.get(i+1);
                            String nextBeginTime = nextschedule.getBegin_time();
                            // Picks the first program whose begin time is at or before now and
                            // whose successor begins at or after now. With begin times 120000,
                            // 133000 and 150000 and now at 140500, index becomes 1. If no pair
                            // brackets now, the loop reaches the last entry and picks it.
                            if(endTime.compareTo(beginTime) >=0 && nextBeginTime.compareTo(endTime) >=0){
                                index = i;
                                break;
                            }
                        }

                    }

                    mSchedule = list.get(index);

                    String time = mSchedule.getBegin_time();
                    // Begin times are read as HHmm from their first four characters, so 133000
                    // shows as 13:30 after the channel name.
                    String hour = time.substring(0,2);
                    String min = time.substring(2,4);
                    mProgramTV.setText(mSchedule.getName());
                    mStationTV.setText(mContent.getName() + "   " + hour + ":" + min);

                }else{
                    Log.w(TAG, TAG + " handleProgramResult() schedules is empty");
                }
            }
        }else{
            Log.w(TAG, TAG + " handleProgramResult() request data fail");
        }
    }

}
