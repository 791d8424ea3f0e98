/*
 * Shows one channel as a row with a logo, a name line and a program line. setData clears the row,
 * keeps the Content, tags the name view with its channel code and POSTs a schedule query. The
 * callback passes the response to handleProgramResult, which drops it unless the code still
 * matches the tag and picks the entry airing now. It stores that entry in mSchedule for
 * getSchedule, then writes the channel name with the entry's date and start time, plus the program
 * name.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class MainLiveItem extends LinearLayout {

    private final String TAG = "MainLiveItem";

    private SimpleDraweeView mTVLogoImgV;

    private TextView mNameTV;

    private TextView mProgramTV;

    /**
     * Schedule entry last chosen as now playing by handleProgramResult; it stays null until a
     * response has been handled.
     */
    private Schedule mSchedule;

    /**
     * Content on show; reset sets it to null and setData replaces it, and handleProgramResult
     * reads its name.
     */
    private Content mContent;

    public MainLiveItem(Context context) {
        super(context);
        initLayout(context);
    }

    public MainLiveItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MainLiveItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_main_live_item, this, true);
        mTVLogoImgV = (SimpleDraweeView) findViewById(R.id.live_item_tv_logo_imgv);
        mNameTV = (TextView) findViewById(R.id.live_name_tv);
        mProgramTV = (TextView) findViewById(R.id.live_item_program_tv);
    }

    public void setData(Content content) {
        reset();
        if (content != null) {
            mContent = content;

            // handleProgramResult checks this tag, so a response for a channel no longer shown is
            // dropped.
            mNameTV.setTag(mContent.getTags());
            mTVLogoImgV.setImageURI(Uri.parse(content.getThumbnail()));

            // 查询节目单
            requestLiveProgram(content, 1);
        }
    }

    private void reset() {
        mContent = null;

        mNameTV.setText("");
        mNameTV.setTag(null);
        mProgramTV.setText("");
        mTVLogoImgV.setImageURI(Uri.parse(""));
    }

    public Schedule getSchedule() {
        return mSchedule;
    }

    private void requestLiveProgram(Content content, int day) {
        if (content == null) {
            return;
        }
        // 计算CODE
        final String code = content.getTags();
        // The query date is day whole 24-hour periods after now; setData passes 1, so this gives
        // the date 24 hours from now.
        String date = TimeTools.getDateLong(System.currentTimeMillis() + day * 24L * 60 * 60 * 1000);
        String requestData = RequestAndParserXml.requestFactory("CHANNEL_SCHEDULE_QUERY",
                code, null, null, date,
                null, null, null);
        // The request is sent directly from here rather than through an AsyncTask; every outcome,
        // including a null response, reaches handleProgramResult with the channel code.
        try {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            requestParams.setBodyEntity(new StringEntity(requestData));
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/catalog", requestParams, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    if (objectResponseInfo == null || objectResponseInfo.result == null) {
                        handleProgramResult(false, null, code);
                        return;
                    }

                    handleProgramResult(true, objectResponseInfo.result.toString(), code);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    handleProgramResult(false, null, code);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // StringEntity's constructor declares UnsupportedEncodingException; it is reported as
            // a failed result.
            e.printStackTrace();
            handleProgramResult(false, null, code);
        }
    }

    private void handleProgramResult(boolean success, String result, String tag) {
        // Failures are only logged, so the name and program lines stay as empty as reset left
        // them.
        if (!success || TextUtils.isEmpty(result)) {
            Log.w(TAG, "MainLiveItem handleProgramResult() request data fail");
            return;
        }

        if (!tag.equals(mNameTV.getTag())) {
            return;
        }
        ArrayList<Schedule> schedules = new ArrayList<>();
        RequestAndParserXml.parserSchedualXml(result, schedules);
        if (schedules.isEmpty()) {
            Log.w(TAG, "MainLiveItem handleProgramResult() schedules is empty");
            return;
        }
        int size = schedules.size();
        int currentPlayIndex = 0;
        String currentTimeInString = TimeTools.getTimeStr(System.currentTimeMillis()).replace(":", "") + "00";
        // Picks the first entry that begins at or before now while the next begins at or after
        // now; with no such pair the last entry is used, and a one-entry list uses that entry.
        for (int i = 0; i < size; i++) {
            String startTimeInString = schedules.get(i).getBegin_time();
            if (i == size - 1) {
                currentPlayIndex = size - 1;
                break;
            }

            String nextTimeInString = schedules.get(i + 1).getBegin_time();
            if (currentTimeInString.compareTo(startTimeInString) >= 0 && nextTimeInString.compareTo(currentTimeInString) >= 0) {
                currentPlayIndex = i;
                break;
            }
        }
        mSchedule = schedules.get(currentPlayIndex);
        String beginTimeInString = mSchedule.getBegin_time();
        String beginTimeHour = beginTimeInString.substring(0, 2);
        String beginTimeMinute = beginTimeInString.substring(2, 4);

        // Characters 4 and 5 of begin_date are taken as the month and the rest from 6 on as the
        // day, so it must have at least six characters; the name line reads as the name, three
        // spaces, month with 月, day with 日, then HH:mm.
        String beginDate = mSchedule.getBegin_date();
        String month = beginDate.substring(4, 6) + "月";
        String day = beginDate.substring(6) + "日";

        String name = mContent.getName();
        mNameTV.setText(name + "   " + month + day + beginTimeHour + ":" + beginTimeMinute);
        mProgramTV.setText(mSchedule.getName());
    }

}
