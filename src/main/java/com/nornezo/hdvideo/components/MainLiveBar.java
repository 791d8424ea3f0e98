/*
 * Shows up to two channels as a top row and a bottom row, each with a logo and two text lines for
 * the program on now and the one after it. initData clears both rows, fills them from the first
 * two Content entries, keeps each channel code as the tag of the row's first text line, and starts
 * one schedule query per channel through RequestDataTask. Each HTTP response goes to
 * handleProgramResult, which picks the entry airing now, records it in mScheduleMap and writes it
 * to the row whose tag matches the code. Clicking a row passes that row's Content and the schedule
 * recorded for its code to ActivityDetail.launch.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Schedule;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MainLiveBar extends RelativeLayout {

    private static final String TAG = "MainLiveBar";

    /**
     * Top channel row; it stays hidden until initData gives it a Content, and its tag holds that
     * Content for the click listener.
     */
    private View mTopItem;

    private SimpleDraweeView mTopLogoImg;

    /**
     * First text line of the top row, for the program airing now; its tag holds the channel code
     * that handleProgramResult matches a response against.
     */
    private TextView mTTProgramTV;

    /**
     * Second text line of the top row, for the entry after the current one when the schedule has
     * one.
     */
    private TextView mTBProgramTV;

    /**
     * Bottom channel row, filled from the second Content entry in the same way as the top row.
     */
    private View mBottomItem;

    private SimpleDraweeView mBottomLogoImg;

    /**
     * Bottom-row counterpart of mTTProgramTV, tagged with the bottom channel's code.
     */
    private TextView mBTProgramTV;

    private TextView mBBProgramTV;

    /**
     * Maps a channel code to the schedule entry chosen as now playing; each non-empty initData
     * call makes a new map, responses fill it, and clicks read it.
     */
    private Map<String, Schedule> mScheduleMap;

    public MainLiveBar(Context context) {
        super(context);
        initLayout();
    }

    public MainLiveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public MainLiveBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag is the Content set by initData; the lookup yields null while no
                // response for that code has been handled.
                Content content = (Content) v.getTag();
                Schedule schedule = mScheduleMap.get(content.getTags());
                ActivityDetail.launch(content, schedule, 1, Tools.getFolderCode(content));
            }
        };
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_live_bar, this, true);
        mTopItem = findViewById(R.id.live_bar_top_item);
        mTopItem.setOnClickListener(onClickListener);
        // Both rows start hidden and become visible only when initData gives them a Content.
        mTopItem.setVisibility(INVISIBLE);
        mTopLogoImg = (SimpleDraweeView) mTopItem.findViewById(R.id.live_bar_item_tv_logo_sdv);
        mTTProgramTV = (TextView) mTopItem.findViewById(R.id.live_bar_item_top_program_tv);
        mTBProgramTV = (TextView) mTopItem.findViewById(R.id.live_bar_item_bottom_program_tv);

        mBottomItem = findViewById(R.id.live_bar_bottom_item);
        mBottomItem.setOnClickListener(onClickListener);
        mBottomItem.setVisibility(INVISIBLE);
        mBottomLogoImg = (SimpleDraweeView) mBottomItem.findViewById(R.id.live_bar_item_tv_logo_sdv);
        mBTProgramTV = (TextView) mBottomItem.findViewById(R.id.live_bar_item_top_program_tv);
        mBBProgramTV = (TextView) mBottomItem.findViewById(R.id.live_bar_item_bottom_program_tv);
    }

    public void initData(List<Content> data) {
        // Clearing first means a new call never keeps text, images or tags from the previous
        // channels.
        reset();
        if (data == null || data.isEmpty()) {
            return;
        }
        int size = data.size();
        if (size > 0) {
            mScheduleMap = new HashMap<>();
            Content topContent = data.get(0);
            if (topContent != null) {
                mTopItem.setTag(topContent);
                mTopItem.setVisibility(VISIBLE);
                mTopLogoImg.setImageURI(Uri.parse(topContent.getThumbnail()));
                // The code stored here lets a later response find this row; requestLiveProgram
                // queries with the same code.
                mTTProgramTV.setTag(topContent.getTags());
                // Passing 1 makes the query date tomorrow's date.
                requestLiveProgram(topContent, 1);
            }
            if (size > 1) {
                Content bottomContent = data.get(1);
                if (bottomContent != null) {
                    mBottomItem.setTag(bottomContent);
                    mBottomItem.setVisibility(VISIBLE);
                    mBottomLogoImg.setImageURI(Uri.parse(bottomContent.getThumbnail()));
                    mBTProgramTV.setTag(bottomContent.getTags());
                    requestLiveProgram(bottomContent, 1);
                }
            }
        }
    }

    /**
     * Clearing the first-line tags means a response still in flight for an earlier channel matches
     * neither row, unless initData sets that same code again.
     */
    private void reset() {
        mTopLogoImg.setImageURI(Uri.parse(""));
        mBottomLogoImg.setImageURI(Uri.parse(""));
        mTopItem.setTag(null);
        mBottomItem.setTag(null);
        mTopLogoImg.setImageURI(null);
        mBottomLogoImg.setImageURI(null);
        mTTProgramTV.setText("");
        mTTProgramTV.setTag(null);
        mTBProgramTV.setText("");

        mBTProgramTV.setText("");
        mBTProgramTV.setTag(null);
        mBBProgramTV.setText("");
    }

    private void requestLiveProgram(Content content, int day) {
        // `day` calendar days are added to today, and that date is sent as the query date.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        String date = TimeTools.getDateLong(calendar.getTimeInMillis());
        // 计算CODE
        final String code = content.getTags();
        String requestData = RequestAndParserXml.requestFactory("CHANNEL_SCHEDULE_QUERY",
                code, null, null, date,
                null, null, null);
        RequestDataTask urlTask = new RequestDataTask();
        AsyncTaskUtil.startTaskWithString(urlTask, new String[]{requestData, code});
    }

    /**
     * params[0] is the XML request body and params[1] the channel code, which is passed to
     * handleProgramResult as the tag.
     */
    class RequestDataTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            final String tag = params[1];
            try {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams requestParams = new RequestParams();
                requestParams.addHeader("Content-Type", "application/xml");
                // StringEntity's constructor declares UnsupportedEncodingException; when it is
                // caught below, no result handler is called.
                requestParams.setBodyEntity(new StringEntity(params[0]));
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        "http://203.0.113.10:8080/catalog",
                        requestParams, new RequestCallBack<Object>() {

                            @Override
                            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                                // A response counts as success only when its result is non-null
                                // and its text is non-empty; every other outcome reports failure
                                // with a null tag, which handleProgramResult only logs.
                                if (objectResponseInfo != null && objectResponseInfo.result != null
                                        && !TextUtils.isEmpty(objectResponseInfo.result.toString())) {
                                    handleProgramResult(true, objectResponseInfo.result.toString(), tag);
                                } else {
                                    handleProgramResult(false, null, null);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                handleProgramResult(false, null, null);
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Parses the schedule XML, picks the entry airing now, records it in mScheduleMap, and writes
     * it and the next entry to the row whose first-line tag equals tag.
     */
    private void handleProgramResult(boolean success, String result, String tag) {
        if (!success || TextUtils.isEmpty(result) || TextUtils.isEmpty(tag)) {
            Log.w(TAG, "MainLiveBar handleProgramResult() request data fail, tag: " + tag);
            return;
        }

        ArrayList<Schedule> schedules = new ArrayList<>();
        RequestAndParserXml.parserSchedualXml(result, schedules);
        if (schedules.isEmpty()) {
            Log.w(TAG, "MainLiveBar handleProgramResult() schedules is empty");
            return;
        }

        int size = schedules.size();
        int currentPlayIndex = 0;
        // Colons are stripped and "00" is appended so the current time can be compared as a string
        // with each begin_time; this matches time order only when both are digit strings of the
        // same width.
        String currentTimeInString = TimeTools.getTimeStr(System.currentTimeMillis()).replace(":", "") + "00";
        Schedule schedule;
        String beginTimeInString;
        String startTimeInString;
        String nextTimeInString;
        String beginTimeHour;
        String beginTimeMinute;
        // Finds the first i where entry i begins at or before now and entry i+1 begins at or after
        // now; for example, now "143000" with begin times "140000" and "150000" gives index 0. If
        // no pair brackets now, including when now is before the first entry, the loop ends on the
        // last index.
        for (int i = 0; i < size; i++) {
            schedule = schedules.get(i);
            beginTimeInString = schedule.getBegin_time();
            if (i == size - 1) {
                currentPlayIndex = size - 1;
                break;
            }

            Schedule nextSchedule = schedules.get(i + 1);
            startTimeInString = beginTimeInString;
            nextTimeInString = nextSchedule.getBegin_time();
            if (currentTimeInString.compareTo(startTimeInString) >= 0 && nextTimeInString.compareTo(currentTimeInString) >= 0) {
                currentPlayIndex = i;
                break;
            }
        }
        schedule = schedules.get(currentPlayIndex);
        mScheduleMap.put(tag, schedule);
        beginTimeInString = schedule.getBegin_time();
        // begin_time must have at least four characters, or substring throws; the first two are
        // shown as hours and the next two as minutes, so "143000" becomes 14:30.
        beginTimeHour = beginTimeInString.substring(0, 2);
        beginTimeMinute = beginTimeInString.substring(2, 4);
        // The top row is checked first, so if both rows carry the same code only the top row is
        // updated.
        if (tag.equals(mTTProgramTV.getTag())) {
            mTTProgramTV.setText(beginTimeHour + ":" + beginTimeMinute + "  " + schedule.getName());
            // The second line is written only when a following entry exists; otherwise it keeps
            // the empty text set by reset.
            if (currentPlayIndex + 1 < size) {
                schedule = schedules.get(currentPlayIndex + 1);
                beginTimeInString = schedule.getBegin_time();
                beginTimeHour = beginTimeInString.substring(0, 2);
                beginTimeMinute = beginTimeInString.substring(2, 4);
                mTBProgramTV.setText(beginTimeHour + ":" + beginTimeMinute + "  " + schedule.getName());
            }
        } else if (tag.equals(mBTProgramTV.getTag())) {
            mBTProgramTV.setText(beginTimeHour + ":" + beginTimeMinute + "  " + schedule.getName());
            if (currentPlayIndex + 1 < size) {
                schedule = schedules.get(currentPlayIndex + 1);
                beginTimeInString = schedule.getBegin_time();
                beginTimeHour = beginTimeInString.substring(0, 2);
                beginTimeMinute = beginTimeInString.substring(2, 4);
                mBBProgramTV.setText(beginTimeHour + ":" + beginTimeMinute + "  " + schedule.getName());
            }
        }
    }

}
