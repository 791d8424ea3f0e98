/*
 * Shows a TV channel's program schedule as a list, marks the program playing now, and lets the
 * user book reminders for later programs. After the activity is created, the fragment posts an XML
 * schedule query. The parsed schedules go to a background task that merges in bookings already
 * stored in the database. The result fills LAdapter, which inserts date header rows and finds the
 * current program. A timer runnable then moves the playing mark at each program's start and tells
 * the host activity through IProgramUpdate. Booking toggles set or cancel alarms and collect in
 * mBookingList, which onDestroy writes back to the database through the same task.
 */
package com.nornezo.hdvideo.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.DetailLiveProgramItem;
import com.nornezo.hdvideo.model.LiveProgramDO;
import com.nornezo.hdvideo.receiver.AlarmNotificationReceiver;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Schedule;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;

/**
 * The host activity must implement IProgramUpdate, and onAttach enforces this. Fields here are
 * shared between UI callbacks and UpdateBookingTask's background work.
 */
public class DetailLiveProgramFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onActivityCreated; both sides must use
     * the same constants.
     */
    private static final String ARG_TAG = "tag";

    private static final String ARG_FOLDER_ID = "folderID";

    private static final String ARG_CONTENT = "content";

    /**
     * Request kind carried from requestData through the HTTP callback to processResult, which
     * switches on it to pick the parser.
     */
    private static final int TYPE_DATA_PROGRAM = 1;

    private String mTag;

    private Content mContent;

    private String mFolderID;

    private LAdapter mAdapter;

    /**
     * Holds only the most recently posted timer runnable, so onDestroy can remove it from
     * mListView's queue.
     */
    private Runnable mUpdateProgramRunnable;

    private IProgramUpdate iProgramUpdate;

    private ListView mListView;

    /**
     * Wrappers whose booking was toggled this session, created lazily by updateBookingList and
     * consumed by saveOrUpdateBookingList.
     */
    private List<ScheduleWrapper> mBookingList;

    /**
     * Content goes in through putSerializable, so it must be Serializable for the arguments bundle
     * to hold it.
     */
    public static DetailLiveProgramFragment newInstance(String tag, String folderID, Content content) {
        DetailLiveProgramFragment fragment = new DetailLiveProgramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putString(ARG_FOLDER_ID, folderID);
        args.putSerializable(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity, so the missing
            // interface shows up at attach time rather than at the first program change.
            iProgramUpdate = (IProgramUpdate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IProgramUpdate");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_live_program, container, false);

        // LAdapter's constructor calls getActivity(), which is already set here because onAttach
        // has run.
        mAdapter = new LAdapter();
        mListView = (ListView) view.findViewById(R.id.detail_live_program_lv);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreate, after the list view exists, so the
        // response can reach mAdapter. Without arguments no request is made and the list stays
        // empty.
        if (getArguments() != null) {
            mTag = getArguments().getString(ARG_TAG);
            mFolderID = getArguments().getString(ARG_FOLDER_ID);
            mContent = (Content) getArguments().getSerializable(ARG_CONTENT);
            requestProgramData(mTag);
        }
    }

    @Override
    public void onDestroy() {
        // Bookings are saved before super.onDestroy, in a background task that outlives the
        // fragment's views.
        UpdateBookingTask task = new UpdateBookingTask();
        AsyncTaskUtil.startTaskWithString(task, new Object[]{UpdateBookingTask.PARAMS_SAVE_OR_UPDATE,
                mContent});

        super.onDestroy();
        // Removing the pending runnable stops it from touching mListView and the adapter after the
        // views are gone.
        if (mUpdateProgramRunnable != null) {
            mListView.removeCallbacks(mUpdateProgramRunnable);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void requestProgramData(String tag) {
        // An empty tag sends no request, so the list stays empty.
        if (!TextUtils.isEmpty(tag)) {
            // The date is the yyyyMMdd string of the day 6 calendar days from today.
            String date = TimeTools.getDateLong(System.currentTimeMillis() + 6 * 24L * 60 * 60 * 1000);
            requestData(RequestAndParserXml.requestFactory("CHANNEL_SCHEDULE_QUERY", tag, null, null, date, null, null, null),
                    TYPE_DATA_PROGRAM);
        }
    }

    /**
     * POSTs the XML request as an application/xml body. Every outcome ends in processResult: a
     * non-empty body counts as success, and a null or empty body or an HTTP failure counts as
     * failure.
     */
    private void requestData(String request, final int type) {
        if (!TextUtils.isEmpty(request)) {
            try {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams requestParams = new RequestParams();
                requestParams.addHeader("Content-Type", "application/xml");
                // The StringEntity constructor declares UnsupportedEncodingException, handled
                // below by reporting failure for this type.
                requestParams.setBodyEntity(new StringEntity(request));
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog",
                        requestParams, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                                if (objectResponseInfo != null && objectResponseInfo.result != null && !TextUtils.isEmpty(objectResponseInfo.result.toString())) {
                                    processResult(type, true, objectResponseInfo.result.toString());
                                } else {
                                    processResult(type, false, null);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                processResult(type, false, null);
                            }
                        }
                );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                processResult(type, false, null);
            }
        }
    }

    private void processResult(int type, boolean success, String result) {
        // Responses that arrive after the fragment has left its activity are dropped, because the
        // next steps need the activity for the database and views.
        if (getActivity() != null) {
            switch (type) {
                case TYPE_DATA_PROGRAM:
                    processProgramResult(success, result);
                    break;
            }
        }
    }

    private void processProgramResult(boolean success, String result) {
        // A failed or empty response is ignored, and whatever list is already shown stays.
        if (success && !TextUtils.isEmpty(result)) {
            ArrayList<Schedule> schedualList = new ArrayList<>();
            RequestAndParserXml.parserSchedualXml(result, schedualList);
            UpdateBookingTask task = new UpdateBookingTask();
            // doInBackground reads this array by position: [0] operation, [1] Content, [2] parsed
            // schedules.
            AsyncTaskUtil.startTaskWithString(task, new Object[]{UpdateBookingTask.PARAMS_QUERY,
                    mContent, schedualList});
        }
    }

    /**
     * Returns null when there are no schedules, and updateUI treats that as nothing to show.
     * Otherwise every schedule becomes a wrapper, in order. A wrapper that matches a stored
     * booking row is marked isSaveInDB and takes that row's booking flag.
     */
    private List<ScheduleWrapper> convertData(List<LiveProgramDO> liveProgramDOs, List<Schedule> schedules) {
        List<ScheduleWrapper> scheduleWrappers = null;
        if (schedules != null && !schedules.isEmpty()) {
            scheduleWrappers = new ArrayList<>();
            for (Schedule item : schedules) {
                ScheduleWrapper wrapper = new ScheduleWrapper(item);
                if (liveProgramDOs != null && !liveProgramDOs.isEmpty()) {
                    for (int i = 0; i < liveProgramDOs.size(); i++) {
                        LiveProgramDO liveProgramDO = liveProgramDOs.get(i);
                        // Matching uses the program name and the begin time as an integer, e.g.
                        // mBeginTime "083000" parses to 83000 and is compared with the stored
                        // beginTime 83000. The begin date is not compared.
                        if (wrapper.mName.equals(liveProgramDO.nameSchedule) && Integer.parseInt(wrapper.mBeginTime) == liveProgramDO.beginTime) {
                            wrapper.isSaveInDB = true;
                            wrapper.isBooking = wrapper.changeBookingToBoolean(liveProgramDO.isBooking);
                            // A matched row is taken out of the list so it cannot mark another
                            // wrapper.
                            liveProgramDOs.remove(liveProgramDO);
                        }
                    }
                }
                scheduleWrappers.add(wrapper);
            }
        }
        return scheduleWrappers;
    }

    /**
     * Null or empty input leaves the list unchanged. Otherwise the list scrolls to the current
     * program and the timer for the next one is armed.
     */
    private void updateUI(List<ScheduleWrapper> scheduleWrappers) {
        if (scheduleWrappers != null && !scheduleWrappers.isEmpty()) {
            mAdapter.setData(scheduleWrappers);
            mAdapter.notifyDataSetChanged();

            int currentPlayIndex = mAdapter.getCurrentPlayIndex();
            if (currentPlayIndex >= 0) {
                mListView.setSelection(currentPlayIndex);
            }

            updateNextProgram();
        }
    }

    /**
     * Does nothing unless buildData found a current program (index not -1). Positions here are
     * indices into mWrappers, which include date header rows.
     */
    private void updateNextProgram() {
        if (mAdapter != null) {
            List<ScheduleWrapper> scheduleWrappers = mAdapter.getScheduleWrapper();
            int currentPlayIndex;
            int size;
            if (scheduleWrappers != null && ((currentPlayIndex = mAdapter.getCurrentPlayIndex()) != -1)) {
                size = scheduleWrappers.size();
                ScheduleWrapper nextWrapper = null;
                int nextPosition = 0;
                // Date header rows are skipped, so nextPosition points at the first real program
                // after the current one. If none follows, no timer is set.
                for (int i = currentPlayIndex + 1; i < size; i++) {
                    if (!scheduleWrappers.get(i).isDateItem()) {
                        nextWrapper = scheduleWrappers.get(i);
                        nextPosition = i;
                        break;
                    }
                }

                if (nextWrapper != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
                            Locale.getDefault());
                    int currentDate = Integer.parseInt(sdf.format(new Date()));
                    String nextBeginData = nextWrapper.mBeginDate;
                    int delaySecond = 0;

                    // A next program on a later date is taken to start the next day. For example,
                    // now 23:30:00 (84600 s) and next at 00:15:00 (900 s) gives 900 + 86400 −
                    // 84600 = 2700 s. Only one day is added, however many days later the date is.
                    if (Integer.parseInt(nextBeginData)  > currentDate) {
                        int nextTimeSecond = Integer.parseInt(nextWrapper.getHour()) * 3600
                                + Integer.parseInt(nextWrapper.getMinute()) * 60
                                + Integer.parseInt(nextWrapper.getSecond());
                        Calendar calendar = Calendar.getInstance();
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        int currentSecond = calendar.get(Calendar.SECOND);
                        int currentTimeSecond = currentHour * 3600 + currentMinute * 60 + currentSecond;
                        delaySecond = nextTimeSecond + 86400 - currentTimeSecond;
                    } else {
                        // Same-day case: next at 21:00:00 (75600 s) and now 20:45:30 (74730 s)
                        // gives a delay of 870 s.
                        Calendar calendar = Calendar.getInstance();
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        int currentSecond = calendar.get(Calendar.SECOND);
                        int currentTimeSecond = currentHour * 3600 + currentMinute * 60 + currentSecond;
                        delaySecond = Integer.parseInt(nextWrapper.getHour()) * 3600
                                + Integer.parseInt(nextWrapper.getMinute()) * 60
                                + Integer.parseInt(nextWrapper.getSecond()) - currentTimeSecond;
                    }

                    // A delay of zero or less posts nothing, which ends the chain of timers.
                    if (delaySecond > 0) {
                        final int finalNextPosition = nextPosition;

                        // When it fires, the current program becomes played and the next becomes
                        // playing. The visible rows are rebound directly rather than through
                        // notifyDataSetChanged.
                        mUpdateProgramRunnable = new Runnable() {
                            @Override
                            public void run() {
                                int nextPosition = finalNextPosition;
                                int currentPlayIndex = mAdapter.getCurrentPlayIndex();
                                ScheduleWrapper currentWrapper = mAdapter.getScheduleWrapper().get(currentPlayIndex);
                                currentWrapper.isBooking = false;
                                currentWrapper.isPlaying = false;
                                currentWrapper.isPlayed = true;
                                //change playing status
                                int firstVisible = mListView.getFirstVisiblePosition();
                                // A ListView child index counts from the first visible row, so an
                                // adapter position maps to child position − firstVisible.
                                // getChildAt returns null for rows that are not laid out.
                                if (currentPlayIndex >= firstVisible) {
                                    int position = currentPlayIndex - firstVisible;
                                    DetailLiveProgramItem view = (DetailLiveProgramItem) mListView.getChildAt(position);
                                    if (view != null) {
                                        view.setData(currentWrapper, currentPlayIndex);
                                    }
                                }

                                ScheduleWrapper nextWrapper = mAdapter.getScheduleWrapper().get(nextPosition);
                                nextWrapper.isBooking = false;
                                nextWrapper.isPlaying = true;
                                nextWrapper.isPlayed = false;
                                //set selection to nextWrapper position
                                mListView.setSelection(nextPosition);
                                mAdapter.setCurrentPlayIndex(nextPosition);

                                // firstVisible is read again because setSelection above may have
                                // scrolled the list.
                                firstVisible = mListView.getFirstVisiblePosition();
                                if (nextPosition >= firstVisible) {
                                    int position = nextPosition - firstVisible;
                                    DetailLiveProgramItem view = (DetailLiveProgramItem) mListView.getChildAt(position);
                                    if (view != null) {
                                        view.setData(nextWrapper, nextPosition);
                                    }
                                }
                                // The host learns the new program first, then the next timer is
                                // armed from the updated current index.
                                iProgramUpdate.updateProgram(nextWrapper.buildSchedule());
                                updateNextProgram();
                            }
                        };
                        // Seconds are turned into milliseconds. The runnable is posted on the list
                        // view, so it runs on the UI thread and can be removed in onDestroy.
                        mListView.postDelayed(mUpdateProgramRunnable, delaySecond * 1000);
                    }
                }
            }
        }
    }

    /**
     * Remove-then-add keeps each wrapper at most once, at the end. The lookup uses object
     * identity, since ScheduleWrapper does not override equals.
     */
    private void updateBookingList(boolean isBooking, ScheduleWrapper scheduleWrapper) {
        if (mBookingList == null) {
            mBookingList = new ArrayList<>();
        }

        if (scheduleWrapper != null) {
            mBookingList.remove(scheduleWrapper);
            mBookingList.add(scheduleWrapper);
            // An unbooking of a program not stored in the database leaves nothing to delete, so
            // the wrapper is dropped from the pending list.
            if (!isBooking && !scheduleWrapper.isSaveInDB) {
                mBookingList.remove(scheduleWrapper);
            }
        }
    }

    /**
     * Runs on the task's background thread. Returns null for null content or a database error.
     */
    private List<LiveProgramDO> queryBookingList(Content content) {
        List<LiveProgramDO> liveProgramDOs = null;
        if (content == null) {
            return null;
        } else {
            try {
                DbUtils dbUtils = DataBaseHelper.getInstance(getActivity());
                // Selects booked rows for this station name whose start is still ahead: the nested
                // group is (date today and time later than now) or (date after today).
                liveProgramDOs = dbUtils.findAll(Selector.from(LiveProgramDO.class).where("nameTVStation", "=", content.getName()).and("isBooking", "=", ScheduleWrapper.BOOKING_TRUE).and(WhereBuilder.b("beginDate", "=", TimeTools.getDateLong(System.currentTimeMillis())).and("beginTime", ">", TimeTools.getTimeinInt(System.currentTimeMillis())).or("beginDate", ">", TimeTools.getDateLong(System.currentTimeMillis()))));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return liveProgramDOs;
    }

    /**
     * Turns each toggled wrapper into a LiveProgramDO row filled from the wrapper, the content
     * argument and mContent. Stored rows that are now unbooked are deleted, and the rest are
     * inserted or updated. Does nothing when no toggles were recorded.
     */
    private void saveOrUpdateBookingList(Content content) {
        if (mBookingList != null && !mBookingList.isEmpty() && content != null) {
            try {
                DbUtils dbUtils = DataBaseHelper.getInstance(getActivity());
                ScheduleWrapper temp;
                LiveProgramDO liveProgramDO;
                List<LiveProgramDO> liveList = new ArrayList<>();
                List<LiveProgramDO> deleteList = new ArrayList<>();
                for (ScheduleWrapper scheduleWrapper : mBookingList) {
                    temp = scheduleWrapper;
                    liveProgramDO = new LiveProgramDO();
                    liveProgramDO.beginDate = Integer.parseInt(temp.mBeginDate);
                    liveProgramDO.beginDateString = temp.mBeginDate;
                    liveProgramDO.beginTime = Integer.parseInt(temp.mBeginTime);
                    liveProgramDO.beginTimeString = temp.mBeginTime;
                    liveProgramDO.duration = temp.mDuration;
                    liveProgramDO.nameSchedule = temp.mName;
                    liveProgramDO.description = temp.mDescription;
                    liveProgramDO.isBooking = temp.changeBookingToInt(temp.isBooking);
                    //content
                    liveProgramDO.code = content.getCode();
                    liveProgramDO.nameTVStation = content.getName();
                    liveProgramDO.type = mContent.getType();
                    liveProgramDO.createTime = content.getCreate_time();
                    liveProgramDO.thumbnail = mContent.getThumbnail();
                    liveProgramDO.tags = mContent.getTags();
                    liveProgramDO.originalCountry = mContent.getOriginal_country();
                    liveProgramDO.folderID = mFolderID;

                    // Only rows already in the database and now unbooked are deleted. Unbooked
                    // wrappers never stored were already dropped by updateBookingList.
                    if (temp.isSaveInDB && liveProgramDO.isBooking == ScheduleWrapper.BOOKING_FALSE) {
                        deleteList.add(liveProgramDO);

                    } else {
                        liveList.add(liveProgramDO);
                    }
                }
                for (LiveProgramDO liveProgramDO1 : deleteList) {
                    // Deletion matches station, date and time, not the program name.
                    dbUtils.delete(LiveProgramDO.class,
                            WhereBuilder
                                    .b("nameTVStation", "=", liveProgramDO1.nameTVStation)
                                    .and("beginDate", "=", liveProgramDO1.beginDate)
                                    .and("beginTime", "=", liveProgramDO1.beginTime)
                    );
                }
                for (LiveProgramDO liveProgramDO1 : liveList) {
                    // An existing row matching station, name, date and time gets only its
                    // isBooking column updated. Otherwise the new row is saved whole.
                    LiveProgramDO existDo = dbUtils.findFirst(Selector.from(LiveProgramDO.class)
                            .where(
                                    WhereBuilder.b("nameTVStation", "=", liveProgramDO1.nameTVStation)
                                            .and("nameSchedule", "=", liveProgramDO1.nameSchedule)
                                            .and("beginDate", "=", liveProgramDO1.beginDate)
                                            .and("beginTime", "=", liveProgramDO1.beginTime)
                            )
                    );
                    if (existDo == null) {
                        dbUtils.save(liveProgramDO1);
                    } else {
                        existDo.isBooking = liveProgramDO1.isBooking;
                        dbUtils.update(existDo, "isBooking");
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    // Request code / notification id built from MMdd + HHmm of the program start plus its list position
    private int createID(ScheduleWrapper wrapper, int position) {
        // Joins four date digits and four time digits into an 8-digit number: MMdd 1231 with HHmm
        // 2359 gives 12312359, then adds the position. startAlarm and cancelAlarm must pass the
        // same position to get the same id.
        int id = Integer.parseInt(wrapper.mBeginDate.substring(4, 8) + wrapper.mBeginTime.substring(0, 4)) + position;
        return id;
    }

    /**
     * Two row types: date headers and programs. mCurrentPlayIndex is a position in mWrappers,
     * headers included, and stays -1 when no program from today is found.
     */
    class LAdapter extends BaseAdapter {

        private final int DEFAULT_PLAY_INDEX = -1;

        private int mCurrentPlayIndex = DEFAULT_PLAY_INDEX;

        private LayoutInflater mInflater;

        private List<ScheduleWrapper> mWrappers;

        public int getCurrentPlayIndex() {
            return mCurrentPlayIndex;
        }

        private DetailLiveProgramItem.IBookingListener iBookingListener;

        /**
         * Each booking toggle from a row sets or cancels that program's alarm, then records the
         * toggle for saving in onDestroy.
         */
        public LAdapter() {
            mInflater = LayoutInflater.from(getActivity());
            iBookingListener = new DetailLiveProgramItem.IBookingListener() {
                @Override
                public void booking(boolean isBooking, ScheduleWrapper wrapper, int position) {
                    if (isBooking) {
                        startAlarm(wrapper, position);
                    } else {
                        cancelAlarm(wrapper, position);
                    }
                    updateBookingList(isBooking, wrapper);
                }
            };
        }

        public void setCurrentPlayIndex(int currentPlayIndex) {
            mCurrentPlayIndex = currentPlayIndex;
        }

        /**
         * Only rebuilds the data; the caller must call notifyDataSetChanged.
         */
        public void setData(List<ScheduleWrapper> scheduleWrappers) {
            buildData(scheduleWrappers);
        }

        @Override
        public int getCount() {
            return mWrappers != null && !mWrappers.isEmpty() ? mWrappers.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Types are VIEW_TYPE_ITEM 0 and VIEW_TYPE_DATE 1. ListView needs them to lie below
            // getViewTypeCount's 2.
            return mWrappers.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public ScheduleWrapper getItem(int position) {
            return mWrappers != null && position >= 0 && position < mWrappers.size() ? mWrappers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * ListView recycles views only within the same view type, so the casts on convertView
         * match the type created for it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case ScheduleWrapper.VIEW_TYPE_ITEM:
                        DetailLiveProgramItem item = new DetailLiveProgramItem(getActivity());
                        item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.common_measure_65dp)));
                        convertView = item;
                        break;
                    case ScheduleWrapper.VIEW_TYPE_DATE:
                        ViewHolderDate viewHolderDate = new ViewHolderDate();
                        convertView = mInflater.inflate(R.layout.item_progam_list_date, parent, false);
                        viewHolderDate.mDateTV = (TextView) convertView.findViewById(R.id.program_list_date_tv);
                        convertView.setTag(viewHolderDate);
                        break;
                }
            }
            switch (type) {
                case ScheduleWrapper.VIEW_TYPE_ITEM:
                    DetailLiveProgramItem view = (DetailLiveProgramItem) convertView;
                    view.setData(mWrappers.get(position), position);
                    // The listener is set again on each bind because recycled rows may come from
                    // other positions.
                    view.setBookingListener(iBookingListener);
                    break;
                case ScheduleWrapper.VIEW_TYPE_DATE:
                    ViewHolderDate holderDate = (ViewHolderDate) convertView.getTag();
                    // Header text is year/month/day taken from the yyyyMMdd begin date.
                    holderDate.mDateTV.setText(mWrappers.get(position).getYear() + "/" + mWrappers.get(position).getMonth() + "/" + mWrappers.get(position).getDay());
                    break;
            }
            return convertView;
        }


        /**
         * Adds a header row whenever the begin date differs from the previous entry's, so only
         * date-ordered input gets one header per day. The current program is searched for only
         * while mCurrentPlayIndex is -1, so a second call keeps the earlier index.
         */
        private void buildData(List<ScheduleWrapper> datas) {
            if (datas != null && !datas.isEmpty()) {
                String today = TimeTools.getDateLong(System.currentTimeMillis());
                int currentTime = TimeTools.getTimeinInt(System.currentTimeMillis());

                mWrappers = new ArrayList<ScheduleWrapper>();
                String tempDate = null;
                int size = datas.size();
                for (int i = 0; i < size; i++) {
                    if (!datas.get(i).mBeginDate.equals(tempDate)) {
                        tempDate = datas.get(i).mBeginDate;
                        Schedule schedule = new Schedule();
                        schedule.setBegin_date(tempDate);
                        ScheduleWrapper wrapperDate = new ScheduleWrapper(schedule);
                        wrapperDate.type = ScheduleWrapper.VIEW_TYPE_DATE;
                        mWrappers.add(wrapperDate);
                    }
                    ScheduleWrapper wrapper = datas.get(i);
                    if (mCurrentPlayIndex == -1 && today.equals(wrapper.mBeginDate)) {
                        int time = Integer.parseInt(wrapper.mBeginTime);
                        // The last program of today, whether last in the list or followed by
                        // another date, is marked playing without checking its time.
                        if (i == size - 1) {
                            wrapper.isPlaying = true;
                            // The index is taken before the wrapper is added, so it equals that
                            // wrapper's own position.
                            mCurrentPlayIndex = mWrappers.size();
                        } else if (!today.equals(datas.get(i + 1).mBeginDate)) {
                            wrapper.isPlaying = true;
                            mCurrentPlayIndex = mWrappers.size();
                        } else {
                            int nextTime = Integer.parseInt(datas.get(i + 1).mBeginTime);
                            // Times are HHmmss integers. With current 93000, an entry at 80000
                            // followed by one at 100000 satisfies 80000 ≤ 93000 < 100000 and
                            // becomes playing. Earlier entries are marked played, and later ones
                            // neither.
                            if (!(currentTime >= time && nextTime > currentTime)) {
                                wrapper.isPlayed = time < currentTime;
                            } else {
                                wrapper.isPlaying = true;
                                mCurrentPlayIndex = mWrappers.size();
                            }
                        }

                    }

                    mWrappers.add(wrapper);
                }
            }
        }

        /**
         * Fires an RTC_WAKEUP alarm at the program's start minute with seconds at 0. The month is
         * reduced by one because Calendar months count from zero. The request code from createID
         * lets cancelAlarm find this PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of
         * an earlier one with the same code.
         */
        private void startAlarm(ScheduleWrapper wrapper, int position) {
            if (wrapper != null) {
                Intent intent = new Intent(getActivity(), AlarmNotificationReceiver.class);
                intent.putExtra("content", mContent);
                intent.putExtra("folderID", mFolderID);
                intent.putExtra("scheduleWrapper", wrapper);
                int notificationID = createID(wrapper, position);
                intent.putExtra("notificationID", notificationID);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(wrapper.getYear()), Integer.parseInt(wrapper.getMonth()) - 1, Integer.parseInt(wrapper.getDay()), Integer.parseInt(wrapper.getHour()), Integer.parseInt(wrapper.getMinute()), 0);
                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }

        private void cancelAlarm(ScheduleWrapper wrapper, int position) {
            Intent intent = new Intent(getActivity(), AlarmNotificationReceiver.class);
            // PendingIntent matching ignores extras, so an intent with the same receiver and
            // request code finds the alarm set by startAlarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), createID(wrapper, position), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

        /**
         * Returns the adapter's own list, which the timer runnable changes in place.
         */
        private List<ScheduleWrapper> getScheduleWrapper() {
            return mWrappers;
        }
    }

    /**
     * Serializable so it can travel in the alarm intent's extras. Date header rows are wrappers
     * built from a Schedule that has only a begin date.
     */
    public static class ScheduleWrapper implements Serializable {

        public static final int BOOKING_TRUE = 1;

        public static final int BOOKING_FALSE = 0;

        public static final int VIEW_TYPE_ITEM = 0;

        public static final int VIEW_TYPE_DATE = 1;

        public int type = VIEW_TYPE_ITEM;

        /**
         * Expected as yyyyMMdd; getYear, getMonth and getDay use fixed substrings.
         */
        public String mBeginDate;

        /**
         * Expected as HHmmss; the time getters and Integer.parseInt calls depend on that six-digit
         * form.
         */
        public String mBeginTime;

        public String mDuration;

        public String mName;

        public String mDescription;

        public boolean isBooking = false;

        public boolean isPlaying = false;

        public boolean isPlayed = false;

        /**
         * True when a matching booking row exists in the database, so unbooking must delete it
         * there.
         */
        public boolean isSaveInDB = false;

        public ScheduleWrapper(Schedule schedule) {
            this.mBeginDate = schedule.getBegin_date();
            this.mBeginTime = schedule.getBegin_time();
            this.mDuration = schedule.getDuration();
            this.mName = schedule.getName();
            this.mDescription = schedule.getDescrition();
        }

        public boolean isDateItem() {
            return type == VIEW_TYPE_DATE;
        }

        public String getYear() {
            return mBeginDate.substring(0, 4);
        }

        public String getMonth() {
            return mBeginDate.substring(4, 6);
        }

        public String getDay() {
            return mBeginDate.substring(6, 8);
        }

        public String getHour() {
            return mBeginTime.substring(0, 2);
        }

        public String getMinute() {
            return mBeginTime.substring(2, 4);
        }

        public String getSecond() {
            return mBeginTime.substring(4, 6);
        }

        /**
         * Bookings are stored as BOOKING_TRUE / BOOKING_FALSE integers in the database. These two
         * methods convert between that and the boolean flag.
         */
        public boolean changeBookingToBoolean(int booking) {
            return BOOKING_TRUE == booking;
        }

        public int changeBookingToInt(boolean booking) {
            return booking ? BOOKING_TRUE : BOOKING_FALSE;
        }

        /**
         * Copies the wrapper's fields into a fresh Schedule for the host activity. The view and
         * booking flags are left out.
         */
        public Schedule buildSchedule() {
            Schedule schedule = new Schedule();
            schedule.setBegin_date(mBeginDate);
            schedule.setBegin_time(mBeginTime);
            schedule.setDescrition(mDescription);
            schedule.setDuration(mDuration);
            schedule.setName(mName);
            return schedule;
        }
    }

    class ViewHolderDate {
        public TextView mDateTV;
    }


    /**
     * Called by the timer runnable each time the playing mark moves to the next program.
     */
    public interface IProgramUpdate {
        public void updateProgram(Schedule schedule);
    }

    /**
     * params[0] chooses the operation. Save returns null, which updateUI ignores. Query returns
     * the merged wrappers, which onPostExecute passes to updateUI on the UI thread.
     */
    class UpdateBookingTask extends AsyncTask<Object, Void, List<ScheduleWrapper>> {

        public static final int PARAMS_SAVE_OR_UPDATE = 0;

        public static final int PARAMS_QUERY = 1;

        @Override
        protected List<ScheduleWrapper> doInBackground(Object... params) {
            List<ScheduleWrapper> scheduleWrapper = null;
            Object content;
            // The operation code arrives boxed and is unboxed here. The casts below depend on the
            // array layout built by the callers.
            switch ((Integer) params[0]) {
                case PARAMS_SAVE_OR_UPDATE:
                    content = params[1];
                    saveOrUpdateBookingList((Content) content);
                    break;
                case PARAMS_QUERY:
                    content = params[1];
                    List<LiveProgramDO> bookingList = queryBookingList((Content) content);
                    List<Schedule> scheduleList = (List<Schedule>) params[2];
                    scheduleWrapper = convertData(bookingList, scheduleList);
                    break;
            }

            return scheduleWrapper;
        }

        @Override
        protected void onPostExecute(List<ScheduleWrapper> scheduleWrappers) {
            updateUI(scheduleWrappers);
        }
    }
}
