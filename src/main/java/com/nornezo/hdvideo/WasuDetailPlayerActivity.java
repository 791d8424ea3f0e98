/*
 * Runs the video detail screen: a VisualOn player area at the top and a swappable detail fragment
 * below it, coordinated by one main-thread Handler. initData reads the intent extras and picks a
 * category branch that posts catalog queries through getContentDetailTask. Each response comes
 * back to handleMessage under the task's type code, where the XML is parsed, titles and fragments
 * are updated, the play URL is stored in mRealPlayUrl, and MSG_DELAYED_OPEN leads to openFileStr
 * and then playerStart. Player callbacks in onEvent and onDownloadEvent move the AMMF_STATE field,
 * start the 500 ms position-polling loop and toggle the buffering overlay. Touch gestures, keys
 * and seek bars seek, set volume and brightness, and show or hide the portrait and landscape bars.
 * Favorites and play history go to the xUtils database, and resume positions go to a
 * SharedPreferences cache keyed by play URL.
 */
package com.nornezo.hdvideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerHDMIImpl;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.fragment.BaseFragment;
import com.nornezo.hdvideo.fragment.EmptyFragment;
import com.nornezo.hdvideo.fragment.FilmDetailFragment;
import com.nornezo.hdvideo.fragment.InfoDetailFragment;
import com.nornezo.hdvideo.fragment.LiveDetailFragment;
import com.nornezo.hdvideo.fragment.TvDetailFragment;
import com.nornezo.hdvideo.fragment.VarieyDetailFragment;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.model.CollectDO;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.model.LauncherDO;
import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.model.LiveDetailDO;
import com.nornezo.hdvideo.model.PlayHistoryDO;
import com.nornezo.hdvideo.model.RDJJDO;
import com.nornezo.hdvideo.model.RelatedListDO;
import com.nornezo.hdvideo.model.SonListDO;
import com.nornezo.hdvideo.model.VarietyDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.APPCommonPlayerAssetSelection;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.voLog;
import com.nornezo.hdvideo.player.PlayerSpecialFeatures.CSpecialFeatures;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.builder.RDJJBuild;
import com.nornezo.hdvideo.request.builder.RelatedBuild;
import com.nornezo.hdvideo.request.builder.SonListBuild;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.Download;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.NetWork;
import com.nornezo.hdvideo.utils.PlayerTools;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.hdvideo.utils.Util;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.PlayUrl;
import com.nornezo.sdk.models.item.Schedule;
import com.nornezo.sdk.models.item.SeriesItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * The activity is its own SurfaceHolder callback, click listener, CPlayer UI listener, HDMI
 * listener and Handler.Callback, so one instance receives surface, view, player and message events
 * and shares state across all of them through the fields below.
 */
public class WasuDetailPlayerActivity extends RootFragmentActivity implements SurfaceHolder.Callback,
        View.OnClickListener, CPlayer.APPUIEventListener, VOCommonPlayerHDMI.onHDMIConnectionChangeListener,
        Handler.Callback
{

    // VisualOn Define
    private APPCommonPlayerAssetSelection m_asset = null;
    /**
     * Taken from CommonFunc in initPlayer and created there only when CommonFunc has none, so the
     * same CPlayer can outlive this activity and be reused by the next one.
     */
    private CPlayer m_cPlayer = null;

    private CSpecialFeatures m_cSpecialPlayer = null;
    private AppBehaviorManager m_abManager = null;
    private CDownloader m_cDownloader = null;

    /**
     * Set when the player was running at onPause or onResume. Whichever of onResume and
     * surfaceCreated first sees a live surface calls resume and clears it; surfaceDestroyed keeps
     * the play view attached while it is true.
     */
    private boolean m_isResume = false;
    /**
     * True between surfaceCreated and surfaceDestroyed; doUpdateUI reads positions only while it
     * is set, and onResume resumes only when both this and m_isPlayerRun are true.
     */
    private boolean m_isSurfaceCreated = false;
    /**
     * Set at the end of playerStart once the start or downloader open did not abort; onPause
     * suspends the player only when it is set, and the favorite buttons act only when it is set.
     */
    private boolean m_isPlayerRun = false;
    /**
     * Set by the behavior manager's stop event and cleared by its continue and pause events or by
     * a replay after completion; while true, playerStart does nothing and surfaceCreated does not
     * resume.
     */
    private boolean m_isAppStop = false;
    /**
     * Set by stopVideo and cleared when an open finishes (onEvent) or completes synchronously
     * (syncOpenPreparation); while true, doUpdateUI leaves the time labels and seek bars alone.
     */
    private boolean m_isPlayerStop = false;
    /**
     * The native player is created once, on the first openFileStr; every later open stops the
     * running video first and reuses the same player.
     */
    private boolean m_isPlayerCreated = false;

    private voSurfaceView m_svMain = null;
    private SurfaceHolder m_shMain = null;

    /**
     * Reset to AUTO by playerReset, overwritten by the player's aspect-ratio event, and forced to
     * ORIGINAL on each orientation change.
     */
    private VOOSMPType.VO_OSMP_ASPECT_RATIO m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;

    /**
     * Video frame size in pixels from APP_UI_EVENT_VIDEO_SIZE_CHANGED; the scroll gesture uses it
     * in portrait and falls back to 16:9 while it is 0.
     */
    private int m_nVideoWidth = 0;
    private int m_nVideoHeight = 0;
    /**
     * Right edge, current position and left edge of the playable range in milliseconds as reported
     * by CPlayer; duration is m_nMaxTime - m_nMinTime, and progress is measured from m_nMinTime.
     */
    private long m_nMaxTime = 0;
    private long m_nCurrentTime = 0;
    private long m_nMinTime = 0;

    private int HAND_FORWARD_OFFSET = 0;
    /**
     * Set while a left or right key repeats in onKeyDown and cleared on key up together with
     * mKeyHoldCount.
     */
    private boolean mKeyHolding = false;
    /**
     * Counts horizontal scroll steps that computed a seek target during the current gesture;
     * endGesture performs the seek only when this is above 0 and then resets it.
     */
    private int mSeektime = 0;
    /**
     * Seek target for the current gesture in milliseconds from the left edge, clamped to
     * 0..duration in onScroll and turned into a fraction in endGesture.
     */
    private long seekvalue = 0;
    /**
     * -1 means the brightness has not been read yet for the current gesture; onBrightnessSlide
     * fills it from the window and endGesture resets it.
     */
    private float mBrightness = -1f;
    /**
     * False while the player buffers (start-buffer events and onBufferingUpdate) and true again on
     * stop-buffer, so the forward and back buttons and the scroll gesture do not seek during
     * buffering.
     */
    private boolean isGestureSeek = true;

    private Context context;
    private AudioManager mAudioManager;

    /**
     * Both come from the fromPlayRecord boolean array in onCreate: index 0 decides whether the
     * resume dialog is shown and index 1 whether playback starts from 0 when it is not shown.
     */
    private boolean mShowLastTimeProgramDailog = true;
    private boolean mStartFromBeginning = false;

    /**
     * mFoderCode is the category cid or, when a FOLDER extra is present, that folder's code;
     * mContentCode is the content item being played, updated by episode changes and used to find
     * downloads.
     */
    private String mFoderCode;
    private String mContentCode;


    private DbUtils dbUtils = null; // 数据库操作工具
    /**
     * mRDJJObj is the detail of what plays now, replaced by each detail response; mDetailRDJJObj
     * keeps the first detail of the screen and supplies the picture for favorites.
     */
    private ContentDetail mRDJJObj = null;
    private ContentDetail mDetailRDJJObj = null;
    private CategoryDO mCategoryType = null;
    private Content mDetailData = null;
    private SeriesItem mSeriesItem = null;
    private Folder mFolder = null;
    /**
     * mId holds a series index or a content code, depending on which path set it; history and
     * favorites compare it against series indexes to find mPid, the episode code.
     */
    private String mId = "";
    /**
     * Folder code used for related-content queries and stored with favorites and history; several
     * handleMessage cases replace it with mFolder's code.
     */
    private String mCid = "";
    private String mPid = "";
    private String mTitleName;
    /**
     * Episode id to select once when the son list arrives; handleMessage clears it after use.
     */
    private String mSelectId = "";

    /**
     * Launch source from the "mFrom" extra: 7 plays a downloaded file in locked landscape, 6 plays
     * the given SERIES_ITEM when the series detail arrives, and 0 plays the first series item.
     */
    private int mFrom = 0;
    /**
     * True for news with video, which makes showDetailFragment use InfoDetailFragment and the
     * detail case skip the related query.
     */
    private boolean mVideoNews = false;
    /**
     * True when the open URL points to a local download; openFileStr then skips the linking
     * messages and marks the state STARTED at once.
     */
    private boolean isLocal = false;

    /**
     * Folder code from a search launch; it replaces mCid and makes showDetailFragment retitle the
     * shared category before building a film fragment.
     */
    private String mSearchFolder;
    private int mRedian;

    /**
     * The fragment in R.id.frameDetail; showDetailFragment either feeds new data to it or replaces
     * it, depending on its class and the category.
     */
    BaseFragment mDetailFrag;
    FragmentTransaction mFragmentTransaction;
    FragmentManager mFragmentManager;
    /**
     * Holds the launch parameters; in the shown code only isLive (set in onPrepared) and realUrl
     * (set in openFileStr) are read or written, through mParameter.
     */
    public static class Params
    {
        public static final String PARA_PLAY_URL = "playUrl";
        public static final String PARA_PLAY_URL_LOCATION = "playUrlLocation";
        public static final String PARA_PLAY_TITLE = "playTitle";
        public static final String PARA_DEBUGABLE = "debugable";
        public static final String PARA_WASU_RECORD = "record";
        public static final String PARA_FORCE_NO_PROXY = "proxy";
        public static final String PARA_FULLSCREEN = "fullScreen";
        public static final String PARA_PRINT_LOG_TO_FILE = "printLogToFile";
        public static final String PARA_LOG_FILE_PATH = "logFilePath";
        public static final String PARA_SHANGHAI_VIEW = "parseSHView";
        public static final String PARA_COMMIT_URL = "commitUrl";
        public static String msisdn = "13800000000";
        public String billID = null;
        public String served_msisdn = null;
        public String reserved = null;
        public int netType = 0;
        /**
         * True when the opened stream has no positive duration or the category is live; doUpdateUI
         * then counts ticks instead of reading a position, and resume positions are not saved.
         */
        public boolean isLive = false;
        public int type = 0;
        public boolean isDebug = true;
        public boolean tmbrd = false;
        public String tmbversion = "00";
        public String player_title;

        /**
         * URL last passed to openFileStr; it is the key under which resume positions are saved and
         * looked up.
         */
        public String realUrl;
        public String playUrl;
        public String playTitle;
        public String logFilePath;
        public int channelID;
        public int programID;
        public String commitUrl;
        public String language;

        public static final String PARA_LANGUAGE = "language";
        public static final String LANGUAGE_CN = "_cn";
        public static final String LANGUAGE_EN = "_en";
        public static final String PARA_WASU_CLOSE_ON_FINISH = "closeOnFinish";
        public boolean closeOnFinish = true;

        public static final String PARA_LINK_TYPE = "linkType";
        public String linkType = null;

        public boolean openWasuRecord;
        public boolean couldUseProxy = true;

    }
    public static Boolean mLasttimeError = false;
    /**
     * Volume percentage (0..100) used by initVolume when no player volume has been stored yet.
     */
    public static final int DEFAULT_VOLUME = 40;
    /**
     * Separates the position from the URL in a saved record, so 90000 for URL u is stored as
     * "90000#u".
     */
    private static final String BREAK_SIGN = "#";
    /**
     * Key prefix for saved positions: slot 3 is stored under "program3".
     */
    private static final String PROGRAM_FLAG = "program";
    /**
     * Key holding how many record slots are in use, bounded by MAX_HISTORY_PAUSE.
     */
    private static final String HISTORY_PAUSE_TOTAL = "history_pause_total";
    /**
     * At most 21 slots; once the count has reached 21, a URL without a slot writes to slot 0.
     */
    private static final int MAX_HISTORY_PAUSE = 21;
    /**
     * Name of the SharedPreferences file holding the resume slots and their count.
     */
    private static final String PAUSE_CACHE = "player_program_cache";

    /**
     * Keys in StoragePreference: the window brightness before this screen and the player's own
     * volume and brightness, so the player's values can be restored next time and the earlier
     * brightness put back on exit.
     */
    private static final String PREF_SYSTEM_VOLUME_NAME = "SYSTEM_VOLUME";
    private static final String PREF_SYSTEM_BRIGHTNESS_NAME = "SYSTEM_BRIGHTNESS";
    private static final String PREF_PLAYER_VOLUME_NAME = "PLAYER_VOLUME";
    private static final String PREF_PLAYER_BRIGHTNESS_NAME = "PLAYER_BRIGHTNESS";
    private static final int DEFAULT_BRINESS = 40;

    /**
     * Secondary URL: the download URL from a play-URL response or the live URL from a live-detail
     * response; MSG_DELAYED_OPEN opens mRealPlayUrl, not this field.
     */
    private String mPlayUrl;
    private static VOCommonPlayerHDMIImpl m_HDMIStateCheck = null;



    /**
     * Main-thread Handler whose callback is this activity; network tasks, player callbacks and
     * timers all post to it, and onDestroy clears every pending message.
     */
    Handler mRefreshHandler;
    /**
     * Message codes for this handler; they share one switch with the HttpRequestConstant codes and
     * the TYPE_ task codes, so a duplicate value would fail to compile.
     */
    public static final int MSG_GET_POSITION = 101;
    public static final int MSG_GET_BUFFERINGPERCENT = 102;
    public static final int MSG_DELAYED_OPEN_EXT = 103;
    public static final int MSG_DELAYED_OPEN = 104;
    public static final int MSG_DELAYED_HIDE_BAR = 105;
    public static final int MSG_DELAYED_ORIENTATION = 106;
    public static final int MSG_SHOW_BIG_PLAY = 107;
    public static final int MSG_HIDE_BIG_PLAY = 109;
    public static final int MSG_WITHOUT_SHARE = 1010;
    /**
     * Passed to Util.resetText when the big play message resets the titles.
     */
    private static final int TITLE_MAX_L_LINE = 1014;
    private static final int TITLE_MAX_P_LINE = 1015;
    public static final int MSG_CONTINUE_PLAY = 1016;

    public static final int MSG_WITHOUT_SHARE_BUT_TWO_OTHERS = 1017;
    public static final int MSG_SHOW_PLAY_LINKING = 200;
    public static final int MSG_SHOW_PLAY_LOADING = 201;

    /**
     * Forward and back buttons move by 20000 ms (20 s).
     */
    private static final int SEEK_STEP = 20000;
    /**
     * Bars hide 5 s after the last interaction; the same 5 s passes before the orientation is
     * released when auto-rotate is on.
     */
    public static final int DELAYMILLIS_HIDE_BAR = 5000;
    public static final int DELAYMILLIS_CLEAN_SCREEN_ORIENTATION = 5000;
    private static final String TAG = "Player";

    private Uri m_uri;
    /**
     * Task result codes: getContentDetailTask posts the response body with msg.what set to one of
     * these, and handleMessage parses it by that code.
     */
    public final static int TYPE_LIVE_LIST = 205;
    public final static int TYPE_LIVE_URL = 206;
    public final static int TYPE_SERIES_LIST = 207;
    public final static int TYPE_RELATIVE_DATA = 208;
    public final static int TYPE_SET_SCORE = 209;
    public final static int TYPE_SET_COUNT = 210;
    public final static int TYPE_GET_VARIETY_EPISODE_INFO = 211;
    public final static int TYPE_FROM_DOWNLOAD_PAGE = 300;

    public final static int MSG_GET_VIDEO_BACKGROUND_PIC = 1013;
    public static final int MSG_ADD_DOWNLOAD = 2004;
    /**
     * Posted by onEvent when playback completes, so the loop check and bar changes run on the main
     * thread.
     */
    private static final int MSG_PLAYCOMPLETE = 2005;

    int pppindex = 0;

    //Player Behavior Part
    private AppBehaviorManagerDelegate abManagerDelegate = new AppBehaviorManagerDelegate()
    {

        // Carries out behavior-manager decisions: fast-forward seeks 5 s ahead, stop halts and
        // blocks restart, continue and pause clear the block, and switching engine stops and
        // destroys the player; every event returns ERR_NONE.
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID nID, String str)
        {
            MyLog.e("handleBehaviorEvent nID"+nID+"   str="+str);
            switch (nID)
            {
                case APP_BEHAVIOR_FAST_FORWARD_SECONDS:
                {
                    // Seeks only when the target is still left of the right edge; for example, at
                    // 118 s with the right edge at 120 s the target of 123 s is skipped.
                    long targetPos = m_cPlayer.getCurrentPosition() + 5000;
                    if (targetPos < m_cPlayer.getRightPosition())
                    {
                        voLog.d(TAG, "Seek to " + targetPos);
                        Toast.makeText(context, "Try to fast forward 5 seconds", Toast.LENGTH_SHORT).show();
                        m_cPlayer.seekTo(targetPos);
                    }
                }
                break;

                // m_isAppStop keeps playerStart from starting again until a continue or pause
                // event or a replay clears it.
                case APP_BEHAVIOR_STOP_PLAY:
                    m_isAppStop = true;
                    stopVideo();
                    break;

                case APP_BEHAVIOR_CONTINUE_PLAY:
                    m_isAppStop = false;
                    break;

                case APP_BEHAVIOR_PAUSE_PLAY:
                    m_isAppStop = false;
                    m_cPlayer.pause();
                    break;

                // Destroys the native player, but m_isPlayerCreated stays true, so the next
                // openFileStr calls stopVideo and does not create a player again.
                case APP_BEHAVIOR_SWITCH_ENGINE:
                    stopVideo();
                    uninitPlayer();
                    break;

                default:
                    break;
            }
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

    };

    /**
     * Single dispatcher for network results, task results, player completion and UI timers;
     * returning false lets Handler fall through to its own handleMessage, which does nothing for a
     * plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every message closes the progress dialog, including the 500 ms polling message, so the
        // dialog shown by a request lasts only until the next message of any kind.
        MyProgressDialog.closeDialog();
        switch (msg.what) {
            // Related-content result from RelatedBuild: on success the list goes to
            // showDetailFragment as type 2, the related part of the detail fragment.
            case HttpRequestConstant.CODE_RELATED_SUCCESS:
            case HttpRequestConstant.CODE_RELATED_FAILED:
                MyLog.e("相关推荐:" + msg.what);
                MyLog.e(msg.obj.toString());
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    showDetailFragment(msg.obj, mCid, 2);
                    MyLog.Loge("vod 相关 success", "获取相关数据成功");
                } else {
                    MyLog.Loge("vod 相关 fail", "获取相关数据为空");
                }
                break;
            // Live detail: stores the stream URL, schedules an open 200 ms later and shows the
            // channel name in both title views.
            case HttpRequestConstant.CODE_LIVEDETAIL_SUCCESS:
            case HttpRequestConstant.CODE_LIVEDETAIL_FAILED:
                MyLog.e("直播数据:" + msg.what);
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    LiveDetailDO obj = (LiveDetailDO) msg.obj;
                    mPlayUrl = obj.url;
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
                    m_tvTitleP.setText(Util.getContent(obj.name));
                    m_tvTitleL.setText(Util.getContent(obj.name));
                    MyLog.Loge("vod URL_LIVE_DETAIL success", "获取直播详情数据成功" + mPlayUrl);
                } else {
                    MyLog.Loge("vod URL_LIVE_DETAIL fail", "获取直播详情数据为空");
                }
                break;
            // Second live detail: keeps any URL already set and fills it only when empty.
            case HttpRequestConstant.CODE_LIVEDETAIL2_SUCCESS:
            case HttpRequestConstant.CODE_LIVEDETAIL2_FAILED:
                MyLog.e("直播详细数据:" + msg.what);
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    LiveDetailDO obj = (LiveDetailDO) msg.obj;
                    if (TextUtils.isEmpty(mPlayUrl)) {
                        mPlayUrl = obj.url;
                    }
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
                    m_tvTitleP.setText(Util.getContent(obj.name));
                    m_tvTitleL.setText(Util.getContent(obj.name));
                    MyLog.Loge("vod livedetail2 success", "获取直播详情数据成功" + mPlayUrl);
                } else {
                    MyLog.Loge("vod livedetail2 fail", "获取直播详情数据为空");
                }
                break;
            // Detail XML for a normal item: it is parsed into a new ContentDetail that becomes the
            // current item, shown as type 1, followed by a related-content query unless this is
            // news with video.
            case HttpRequestConstant.CODE_RDJJ_SUCCESS:
            case HttpRequestConstant.CODE_RDJJ_FAILED:
            case HttpRequestConstant.CODE_TVDETAIL_SUCCESS:
            case HttpRequestConstant.CODE_TVDETAIL_FAILED:
                if (msg.obj != null) {
                    ContentDetail obj = new ContentDetail();
                    RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), obj);
                    MyLog.e("热门推荐:" + obj);
                    mRDJJObj = obj;

                    // For these fixed category ids the folder's code becomes mCid, so the related
                    // query and the saved records use the folder instead.
                    if (mCid.equals("1000551") || mCid.equals("1000555") || mCid.equals("1000554") || mCid.equals("1000547") || mCid.equals("1000553")) {
                        mCid = mFolder.getCode();
                    }

                    showDetailFragment(mRDJJObj, mCid, 1);
                    if (!mVideoNews) {
                        getRelativeData(mCid, "1");
                    }
                    // Only the first detail of the screen sets the titles and mDetailRDJJObj;
                    // later details such as episode changes leave them.
                    if (mDetailRDJJObj == null) {
                        m_tvTitleP.setText(Util.getContent(obj.getName()));
                        m_tvTitleL.setText(Util.getContent(obj.getName()));
                        mDetailRDJJObj = mRDJJObj;
                    }

                    // Live items are not saved to history or checked for favorites, and both seek
                    // bars stay disabled because there is nothing to seek.
                    if (!"直播".equals(mCategoryType.name)) {
                        if(isAddHistory)
                        {
                            addHistory();
                        }
                        favor(mId);
                    } else {
                        m_seekBarL.setEnabled(false);
                        m_seekBarP.setEnabled(false);

                    }
                } else {
                    MyLog.Loge("vod 电影 fail", "获取电影数据为空");
                }
                break;
            // Son list: a list of episode groups. The first item of the first group is the
            // default, and an item whose id matches mSelectId overrides it.
            case HttpRequestConstant.CODE_SONLIST_SUCCESS:
            case HttpRequestConstant.CODE_SONLIST_FAILED:
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    MyLog.e("===================" + msg.obj);
                    mVarieyList = (List<List<SonListDO>>) msg.obj;
                    // Reads group 0, item 0 before the emptiness checks below, so an empty list
                    // throws here.
                    String url = mVarieyList.get(0).get(0).info;
                    if (mSelectId != null && mSelectId.length() > 0) {
                        if (mVarieyList != null && mVarieyList.size() > 0) {
                            for (int i = 0; i < mVarieyList.size(); i++) {
                                if (mVarieyList.get(i) != null && mVarieyList.get(i).size() > 0) {
                                    for (int j = 0; j < mVarieyList.get(i).size(); j++) {
                                        if (mSelectId.equals(mVarieyList.get(i).get(j).id)) {
                                            url = mVarieyList.get(i).get(j).info;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Cleared so the requested episode is chosen once; later son lists fall
                        // back to the first item.
                        mSelectId = "";
                    }
                    // Requests the chosen item's detail, then its related list, which is keyed by
                    // the URL's last path segment.
                    RDJJBuild build = new RDJJBuild(mRefreshHandler);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("url", url);
                    Request.getInstance().reuqstData(param, 0, null, build);
                    MyProgressDialog.display(getActivity());

                    // The text after the last '/' is the id: an info of "a/b/123" gives "123".
                    String tempUrl = url.substring(url.lastIndexOf("/") + 1);
                    RelatedBuild rbuild = new RelatedBuild(mRefreshHandler);
                    Map<String, Object> rparam = new HashMap<String, Object>();
                    rparam.put("id", tempUrl);
                    Request.getInstance().reuqstData(rparam, 0, null, rbuild);
                    MyLog.Loge("vod sonlist success", "获取sonlist数据成功");
                } else {
                    MyLog.Loge("vod sonlist fail", "获取sonlist数据为空");
                }
                break;
            // Episode detail for a variety item: updates the current item and the titles; the
            // first one also becomes mDetailRDJJObj.
            case HttpRequestConstant.CODE_VARIETY_EPI_SUCCESS:
            case HttpRequestConstant.CODE_VARIETY_EPI_FAILED:
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    mRDJJObj = (ContentDetail) msg.obj;
                    if (mDetailRDJJObj == null) {
                        mDetailRDJJObj = mRDJJObj;
                    }
                    m_tvTitleL.setText(Util.getContent(mRDJJObj.getName()));
                    m_tvTitleP.setText(Util.getContent(mRDJJObj.getName()));
                } else {
                    MyLog.Loge("vod 播放地址 fail", "获取播放地址数据为空");
                }
                break;
            // Variety detail: when it lists a son-list URL, that list is requested and answered
            // under the SONLIST codes above.
            case HttpRequestConstant.CODE_VARIETY2_SUCCESS:
            case HttpRequestConstant.CODE_VARIETY2_FAILED:
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    VarietyDO variety = (VarietyDO) msg.obj;
                    String sonlist = variety.sonlist;
                    if (sonlist != null && !"".equals(sonlist)) {
                        SonListBuild sbuild = new SonListBuild(mRefreshHandler);
                        Map<String, Object> rparam = new HashMap<String, Object>();
                        rparam.put("url", sonlist);
                        Request.getInstance().reuqstData(rparam, 0, null, sbuild);
                        MyProgressDialog.display(this);
                    }
                    MyLog.Loge("vod 综艺 success", "获取综艺数据成功");
                } else {
                    MyLog.Loge("vod 综艺 fail", "获取综艺数据为空");
                }
                break;
            // Schedule XML for a live channel, parsed into Schedule items and shown in a new live
            // detail fragment.
            case TYPE_LIVE_LIST:
                if (msg.obj != null) {
                    ArrayList<Schedule> schedules = new ArrayList<Schedule>();
                    RequestAndParserXml.parserSchedualXml(msg.obj.toString(), schedules);
                    showLiveDetailFragment(schedules, "", 2);
                    MyLog.i("result: schedules " + schedules.toString());
                }
                break;
            // Opens mRealPlayUrl; the open is posted with a 200 or 500 ms delay by its senders,
            // and open errors are only printed.
            case MSG_DELAYED_OPEN:
                output("openFileStr MSG_DELAYED_OPEN");
                output(mRealPlayUrl);
                try {
                    openFileStr(mRealPlayUrl);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // Opens m_uri, which openUri converts to a path unless it is an rtsp URL.
            case MSG_DELAYED_OPEN_EXT:
                try {
                    openUri(m_uri);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case MSG_DELAYED_HIDE_BAR:
                switchBarDisplay(false, true);
                break;
            // Sent by delayCleanScreenOrientation when auto-rotate is on; releasing the request
            // lets the sensor rotate the screen again.
            case MSG_DELAYED_ORIENTATION:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            // Self-rescheduling 500 ms poll: removing pending copies first keeps one chain alive
            // even when onEvent and onPrepared both start it.
            case MSG_GET_POSITION:
                mRefreshHandler.removeMessages(MSG_GET_POSITION);
                if (m_cPlayer != null) {
                    doUpdateUI();
                    //500ms后再次获取视频时长和当前播放时间，并刷新seekbar
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_GET_POSITION, 500);
                }
                break;
            case MSG_GET_BUFFERINGPERCENT:
                mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
                break;
            // Puts both titles back to mTitleName and cancels the linking and loading texts still
            // pending.
            case MSG_SHOW_BIG_PLAY:
                if (m_img_play_big != null) {
                    Util.resetText(m_tvTitleP, Util.getContent(mTitleName), TITLE_MAX_P_LINE);
                    Util.resetText(m_tvTitleL, Util.getContent(mTitleName), TITLE_MAX_L_LINE);
                    mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
                    mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
                }
                break;
            case MSG_HIDE_BIG_PLAY:
                if (m_img_play_big != null) {
                    m_img_play_big.setVisibility(View.GONE);
                }
                break;
            // Second stage of the load overlay, posted 5 s after the linking text, and cancelled
            // when buffering starts or the big play message runs.
            case MSG_SHOW_PLAY_LOADING:
                rlLoding.setVisibility(View.VISIBLE);
                m_tvPlayMsg.setText(R.string.player_url_loading_msg);
                m_img_play_big.setVisibility(View.GONE);
                break;
            // First stage of the load overlay, posted 2 s after openFileStr; it hides the logo and
            // the big play image and queues the loading text.
            case MSG_SHOW_PLAY_LINKING:
                rlLoding.setVisibility(View.VISIBLE);
                m_rllogo.setVisibility(View.GONE);
                m_tvPlayMsg.setText(R.string.player_url_link_msg);
                m_img_play_big.setVisibility(View.GONE);
                mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LOADING, 5000);
                break;
            // Play-URL XML: Tools.getPlayUrl chooses one entry, whose URL is opened 500 ms later
            // and whose download URL goes to mPlayUrl.
            case TYPE_MOVIE_URL:
                MyLog.i("result: " + msg.obj.toString());
                if (msg.obj != null) {
                    ContentPlayUrl contentPlayUrl = new ContentPlayUrl();
                    RequestAndParserXml.parserContentPlayUrl(msg.obj.toString(), contentPlayUrl);
                    PlayUrl playUrl = Tools.getPlayUrl(contentPlayUrl);
                    if (playUrl != null) {
                        mRealPlayUrl = playUrl.getUrl();
                        mPlayUrl = playUrl.getDownurl();
                        MyLog.i("result mRealPlayUrl: " + mRealPlayUrl);
                        mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 500);
                    }
                }
                break;
            // Variety detail XML: with mFrom 0 the first series item is played, checked for
            // favorites and queried for its length; with mFrom 6 the passed SERIES_ITEM plays and
            // mFrom drops to 0.
            case HttpRequestConstant.CODE_VARIETY_SUCCESS:
            case HttpRequestConstant.CODE_VARIETY_FAILED:
                if (msg.obj != null) {
                    mContentDetail = new ContentDetail();
                    RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), mContentDetail);
                    MyLog.i("result: mContentDetail " + mContentDetail.toString());
                    mRDJJObj = mContentDetail;
                    mDetailRDJJObj = mContentDetail;
                    if (mFrom == 0) {
                        mContentCode = mContentDetail.getSeriesItems().get(0).getCode();
                        mId = mContentDetail.getSeriesItems().get(0).getIndex();

                        // The CONTENT_URL_QUERY answer comes back as TYPE_MOVIE_URL and opens
                        // playback; the CONTENT_QUERY below fills the variety play time.
                        String requestMovieDetail = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mContentCode, "wasu", mCategoryType.cid, null, null, null, "-1");
                        getContentDetailTask task = new getContentDetailTask(requestMovieDetail, TYPE_MOVIE_URL);
                        AsyncTaskUtil.startTaskWithString(task);
                        favor(mContentDetail.getSeriesItems().get(0).getCode());

                        String requestStr = RequestAndParserXml.requestFactory("CONTENT_QUERY", mContentCode, "wasu", mCategoryType.cid, null, null, null, null);
                        getContentDetailTask cipTask = new getContentDetailTask(requestStr, TYPE_GET_VARIETY_EPISODE_INFO);
                        AsyncTaskUtil.startTaskWithString(cipTask);
                    }
                    if (mFrom == 6) {
                        setEpisode(mSeriesItem);
                        favor(mSeriesItem.getCode());
                        mFrom = 0;
                    }
                    m_tvTitleP.setText(Util.getContent(mContentDetail.getName()));
                    m_tvTitleL.setText(Util.getContent(mContentDetail.getName()));
                    showVarieyDetailFragment(mContentDetail);
                    if (mCid.equals("1000551")) {
                        mCid = mFolder.getCode();
                    }

                    // For this music folder name the folder's code is also used as mCid for
                    // related content.
                    if (mFolder != null && "主题歌单".equals(mFolder.getName())) {
                        mCid = mFolder.getCode();
                    }

                    getRelativeData(mCid, "1");

                    if (isAddHistory) {
                        if(mFrom != 6)
                            addHistory();
                    }
                }
                break;
            // Series detail XML: mirrors the variety case but shows a TV fragment and guards
            // against a detail with no series items before reading item 0.
            case TYPE_SERIES_LIST:
                if (msg.obj != null) {
                    mContentDetail = new ContentDetail();
                    RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), mContentDetail);
                    MyLog.i("result: mContentDetail " + mContentDetail.toString());
                    mRDJJObj = mContentDetail;
                    mDetailRDJJObj = mContentDetail;
                    if (mFrom == 0 && mContentDetail.getSeriesItems() != null) {
                        mContentCode = mContentDetail.getSeriesItems().get(0).getCode();
                        mId = mContentDetail.getSeriesItems().get(0).getIndex();

                        String requestMovieDetail = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY",mContentCode, "wasu", mCategoryType.cid, null, null, null, "-1");
                        getContentDetailTask task = new getContentDetailTask(requestMovieDetail, TYPE_MOVIE_URL);
                        AsyncTaskUtil.startTaskWithString(task);
                        favor(mContentDetail.getSeriesItems().get(0).getCode());
                    }
                    if (mFrom == 6) {
                        setEpisode(mSeriesItem);
                        favor(mSeriesItem.getCode());
                        mFrom = 0;
                    }
                    m_tvTitleP.setText(Util.getContent(mContentDetail.getName()));
                    m_tvTitleL.setText(Util.getContent(mContentDetail.getName()));
                    showTvDetailFragment(mContentDetail, mSeriesItem);
                    if (mCid.equals("1000551")) {
                        mCid = mFolder.getCode();
                    }
                    getRelativeData(mCid, "1");

                    if (isAddHistory) {
                        if(mFrom != 6) {
                            if (mContentDetail.getSeriesItems() != null) {
                                addHistory();
                            }
                        }
                    }
                }
                break;
            // Channel detail XML: the first channel's play URL opens in 500 ms and the schedule is
            // requested for the channel's tags.
            case TYPE_LIVE_URL:
                if (msg.obj != null) {
                    ContentDetail contentDetail = new ContentDetail();
                    RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), contentDetail);
                    MyLog.i("result: contentDetail " + msg.obj.toString());
                    mRealPlayUrl = contentDetail.getChannels().get(0).getPlay_url();
                    m_tvTitleP.setText(Util.getContent(contentDetail.getName()));
                    m_tvTitleL.setText(Util.getContent(contentDetail.getName()));
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 500);

                    // The schedule query ends six days after now (6 * 24 h in ms), handed to
                    // TimeTools.getDateLong.
                    String time = TimeTools.getDateLong(System.currentTimeMillis() + 6 * 24L * 60 * 60 * 1000);
                    String requeString = RequestAndParserXml.requestFactory("CHANNEL_SCHEDULE_QUERY",contentDetail.getTags(), null, null, time, null, null, null);
                    getContentDetailTask liveListTask = new getContentDetailTask(requeString, TYPE_LIVE_LIST);
                    AsyncTaskUtil.startTaskWithString(liveListTask);
                }
                break;
            // Related list XML: items named like the current item are dropped and the list goes to
            // the detail fragment as type 2.
            case TYPE_RELATIVE_DATA:
                if (msg.obj != null) {
                    String result = msg.obj.toString();
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(result, contentListBean);
                    List<Content> contents = contentListBean.getContentList();
                    for (int i = 0;i < contents.size();i++){
                        if (mRDJJObj.getName().equals(contents.get(i).getName())){
                            contents.remove(i);
                        }
                    }
                    // Removes one item, at index 12, so a list of 13 becomes 12.
                    if (contents.size() > 12) {
                        contents.remove(12);
                    }
                    showDetailFragment(contents, mCid, 2);
                }
                break;
            // Converts the first media file's length in seconds to text: 3725 gives hour 1, min 2,
            // s 5 and is shown as "1:2:5", and 125 gives "2:5", with no zero padding.
            case TYPE_GET_VARIETY_EPISODE_INFO:
                if (msg.obj != null) {
                    ContentDetail detail = new ContentDetail();
                    RequestAndParserXml.parserContentDetailXml(msg.obj.toString(), detail);
                    if (detail.getMediaFiles() != null && detail.getMediaFiles().size() > 0) {
                        long time = Long.parseLong(detail.getMediaFiles().get(0).getPlay_length());
                        int hour = (int) time / 3600;
                        int min = (int) (time - hour * 3600) / 60;
                        int s = (int) (time - (hour * 3600 + min * 60));
                        if (hour > 0)
                            VarieyDetailFragment.setPlayTime(hour + ":" + min + ":" + s);
                        else
                            VarieyDetailFragment.setPlayTime(min + ":" + s);
                    }
                }
                break;
            case TYPE_SET_SCORE:
                if (msg.obj != null) {
                    msg.obj.toString();
                }
                break;
            // Posted 10 s after each open finishes; setCount then sends the count request.
            case TYPE_SET_COUNT:
                setCount();
                break;
            // Share-less layouts: shows the lock button, and in the second variant the favorite
            // button while hiding the download button.
            case MSG_WITHOUT_SHARE:
                m_btnLockScreen.setVisibility(View.VISIBLE);
                break;
            case MSG_WITHOUT_SHARE_BUT_TWO_OTHERS:
                m_btnLockScreen.setVisibility(View.VISIBLE);
                m_btnRightFav.setVisibility(View.VISIBLE);
                m_btnRightDown.setVisibility(View.GONE);
                break;
            // msg.obj must be a List<String> of segment URLs; addDownload queues the current item
            // with it.
            case MSG_ADD_DOWNLOAD:
                List<String> m3u8List = (List<String>) msg.obj;
                addDownload(m3u8List);
                break;
            // With the loop option not selected (0) the video stops; in all cases the bars stay
            // shown and the logo returns.
            case MSG_PLAYCOMPLETE:
                if (m_abManager.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue()).getSelect() == 0) {
                    stopVideo();
                }
                //隐藏底部bar
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                switchBarDisplay(true, false);
                m_rllogo.setVisibility(View.VISIBLE);
                break;
            // Launcher result: whatever the outcome, an open of mRealPlayUrl is scheduled 500 ms
            // later.
            case HttpRequestConstant.CODE_LAUNCHER_SUCCESS:
            case HttpRequestConstant.CODE_LAUNCHER_FAILED:
                MyLog.e("LAUNCHER载入:" + msg.what);
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    LauncherDO obj = (LauncherDO) msg.obj;
                    if (mPlayUrl != null && !mPlayUrl.equals("")) {
                    }
                } else if (mPlayUrl != null && !mPlayUrl.equals("")) {
                }
                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 500);
                break;
            case HttpRequestConstant.CODE_BANNER1_SUCCESS:
            case HttpRequestConstant.CODE_BANNER1_FAILED:
                MyLog.e("推荐位:" + msg.what);
                if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
                    MyLog.Loge("CODE_BANNER1_SUCCESS", "CODE_BANNER1_SUCCESS");
                } else {
                    MyLog.Loge("CODE_BANNER1_FAILED", "CODE_BANNER1_FAILED");
                }
                break;
            // Download-page launch (mFrom 7): online-only buttons are hidden, the download row
            // whose cid is mContentCode gives the local path, and ".m3u8" is appended to it before
            // opening 200 ms later.
            case TYPE_FROM_DOWNLOAD_PAGE:
                m_btnFavP.setVisibility(View.GONE);
                m_btnDownP.setVisibility(View.GONE);
                m_btnLockScreen.setVisibility(View.GONE);
                m_btnRightFav.setVisibility(View.GONE);
                m_btnRightDown.setVisibility(View.GONE);
                m_btnFullL.setVisibility(View.INVISIBLE);

                DownloadingDO c = null;
                try {
                    c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mContentCode));

                } catch (DbException e2) {
                    e2.printStackTrace();
                }
                if (c != null) {
                    mRealPlayUrl = c.localUrl + ".m3u8";
                    isLocal = true;

                    MyLog.e("本地播放地址" + mRealPlayUrl);
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
                }
                m_tvTitleL.setText(mDetailData.getName());

                break;

            default:
                break;
        }
        // false keeps Handler's own handleMessage in the chain; the activity has no other consumer
        // for these messages.
        return false;
    }

    /**
     * Sets up the window and portrait orientation, builds views and the player, reads the intent,
     * and then restores volume, brightness and the video area size.
     */
    @Override
    @SuppressLint({"NewApi", "DefaultLocale"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        mRefreshHandler = new Handler(this);
        StatisticsTools.sendPgy(this);

        // Present when launched from play history: element 0 says whether to ask about resuming,
        // element 1 whether to start from the beginning.
        boolean[] what = getIntent().getBooleanArrayExtra("fromPlayRecord");
        if (what != null) {
            mShowLastTimeProgramDailog = what[0];
            mStartFromBeginning = what[1];
            output(mShowLastTimeProgramDailog + "########" + mStartFromBeginning);
        }

        setContentView(R.layout.activity_wasu_detail_player);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With auto-rotate on, the portrait request is released after 5 s so the device can
        // rotate.
        delayCleanScreenOrientation();

        // initView must run before the other setup calls below, which all touch its views;
        // initPlayer then attaches the surface and registers listeners.
        initView();
        initPlayer();

        m_iCurOrientation = getResources().getConfiguration().orientation;
        // The value read on the line above is overwritten, so the activity always starts in
        // portrait and the first landscape configuration change applies the landscape layout.
        m_iCurOrientation = Configuration.ORIENTATION_PORTRAIT;
        isLockScreen = false;
        // dbUtils must be ready before initData, because the download-page path posts a message
        // that queries it.
        dbUtils = DataBaseHelper.getInstance(this);

        initData(getIntent());
        initVolume();
        initBrightness();
        setSurfaceSize();
        // Created after the surface listener is set; touches reach it only after onCreate returns,
        // so the field is set by the time it is used.
        mGestureDetector = new GestureDetector(this, new PlayerGestureListener());
    }

    /**
     * A new intent replaces the content only when it carries fromLocal == 1; mPlayUrl is cleared
     * so the stale URL is not reused.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bd = intent.getExtras();
        if (bd != null && bd.containsKey("fromLocal") && bd.getInt("fromLocal") == 1) {
            mPlayUrl = "";
            initData(intent);
        }
    }

    /**
     * Requests related content in the folder; the response returns as TYPE_RELATIVE_DATA.
     */
    private void getRelativeData(String folder_code, String index) {
        String pagerIndex = index;
        String request = RequestAndParserXml.requestFiler(folder_code, "", "", "", 0, pagerIndex, "13");
        getContentDetailTask task = new getContentDetailTask(request, TYPE_RELATIVE_DATA);
        AsyncTaskUtil.startTaskWithString(task);
    }

    /**
     * Posts one catalog request body and sends the response text back to mRefreshHandler as
     * msg.obj under the code given at construction.
     */
    class getContentDetailTask extends AsyncTask<String, Void, Void>
    {
        private String request;
        private int what;

        public getContentDetailTask(String req, int type) {
            request = req;
            what = type;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            // The body is the request string built by RequestAndParserXml, sent as an
            // application/xml POST to the catalog endpoint; an encoding error leaves the body
            // unset and the request is still sent.
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            try {
                requestParams.setBodyEntity(new StringEntity(request));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/media_catalog/catalog", requestParams , new RequestCallBack<Object>()
            {

                // Only a success posts a message; it carries the raw result and the task's code.
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo)
                {
                    Message msg = new Message();
                    msg.obj = responseInfo.result;
                    msg.what = what;
                    mRefreshHandler.sendMessage(msg);
                }

                // A failure posts nothing, so handleMessage never learns of it; only the progress
                // dialog is closed.
                @Override
                public void onFailure(HttpException e, String s)
                {
                    MyProgressDialog.closeDialog();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }
    private ContentDetail mContentDetail;
    /**
     * Places a new live fragment built from the schedule; favorite and download buttons are hidden
     * for live content.
     */
    private void showLiveDetailFragment(ArrayList<Schedule> obj, String cid, int type) {
        mDetailFrag = LiveDetailFragment.newInstance(obj, cid, type);
        m_btnFavP.setVisibility(View.GONE);
        m_btnRightFav.setVisibility(View.GONE);
        m_btnDownP.setVisibility(View.GONE);
        m_btnRightDown.setVisibility(View.GONE);
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        // commitAllowingStateLoss lets a response that arrives after the activity saved its state
        // still swap the fragment instead of throwing.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void showVarieyDetailFragment(ContentDetail obj) {
        mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, obj);
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
    }
    private void showTvDetailFragment(ContentDetail obj, SeriesItem seriesItem) {
        mDetailFrag = TvDetailFragment.newInstance(mCategoryType, obj, seriesItem);
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Decides whether the current fragment can take the data (its class fits the category and it
     * is not the EmptyFragment placeholder) and calls setData; otherwise it builds a new fragment
     * for the category and replaces it.
     */
    private void showDetailFragment(Object obj, String cid, int type) {
        if (!(mDetailFrag instanceof EmptyFragment)) {

            boolean isSetData = false;
            // News with video and the fallback branch accept only type 1 (detail) data, so type 2
            // related data never reaches an InfoDetailFragment this way.
            if (mVideoNews) {
                if (mDetailFrag instanceof InfoDetailFragment && type == 1) {
                    isSetData = true;
                }

            } else if ("直播".equals(mCategoryType.name)) {
                if (mDetailFrag instanceof LiveDetailFragment) {
                    isSetData = true;
                }
            }
            else if ("电视剧".equals(mCategoryType.name) || "动漫剧集".equals(mFolder.getName())){
                if (mDetailFrag instanceof TvDetailFragment) {
                    isSetData = true;
                }
            }
            else if ("电影".equals(mCategoryType.name) || "微电影".equals(mCategoryType.name) || "动漫电影".equals(mFolder.getName()) || "动漫资讯".equals(mFolder.getName())
                    || "恶搞".equals(mCategoryType.name) || "纪录片".equals(mCategoryType.name) || "网络热歌".equals(mFolder.getName()) || "美女".equals(mCategoryType.name)
                    || "娱乐".equals(mCategoryType.name) || "体育".equals(mCategoryType.name)) {
                if (mDetailFrag instanceof FilmDetailFragment) {
                    isSetData = true;
                }
            } else if ("综艺".equals(mCategoryType.name) || "主题歌单".equals(mFolder.getName())) {
                if (mDetailFrag instanceof VarieyDetailFragment) {
                    isSetData = true;
                }
            } else {
                if (mDetailFrag instanceof InfoDetailFragment && type == 1) {
                    isSetData = true;
                }
            }

            if (isSetData) {
                // With a fitting fragment and null data nothing happens, and no new fragment is
                // built.
                if (obj != null) {
                    mDetailFrag.setData(obj, cid, type);
                }
                return;
            }

        }


        // From here a new fragment is built; a live fragment also hides the favorite and download
        // buttons.
        if (mVideoNews) {
            mDetailFrag = InfoDetailFragment.newInstance(mCategoryType, (ContentDetail) obj, null, cid, type);
        } else if ("直播".equals(mCategoryType.name)) {
            mDetailFrag = new LiveDetailFragment();
            m_btnFavP.setVisibility(View.GONE);
            m_btnRightFav.setVisibility(View.GONE);
            m_btnDownP.setVisibility(View.GONE);
            m_btnRightDown.setVisibility(View.GONE);
        }else if("电视剧".equals(mCategoryType.name) || "动漫剧集".equals(mFolder.getName())){
            // TV fragments are always built from mContentDetail, not from obj; when obj is not a
            // detail the stored series item is passed.
            SeriesItem seriesItem = null;
            if (obj instanceof ContentDetail) {
                mDetailFrag = TvDetailFragment.newInstance(mCategoryType, mContentDetail, seriesItem);
            } else {
                RelatedListDO listDO = null;
                if (obj != null) {
                    listDO = new RelatedListDO();
                    listDO.datas = (List) obj;

                }
                mDetailFrag = TvDetailFragment.newInstance(mCategoryType, mContentDetail, mSeriesItem);
            }
        } else if ("电影".equals(mCategoryType.name) || "微电影".equals(mCategoryType.name) || "动漫电影".equals(mFolder.getName()) || "动漫资讯".equals(mFolder.getName())
                || "恶搞".equals(mCategoryType.name) || "纪录片".equals(mCategoryType.name) || "网络热歌".equals(mFolder.getName()) || "美女".equals(mCategoryType.name)
                || "娱乐".equals(mCategoryType.name) || "体育".equals(mCategoryType.name)) {
            if (obj instanceof ContentDetail) {
                // A search launch renames the shared CategoryDO to this category name before the
                // film fragment is built, so later name checks on mCategoryType see the new name.
                if(mSearchFolder != null){
                    mCategoryType.name = "恶搞";
                }
                mDetailFrag = FilmDetailFragment.newInstance(mCategoryType, (ContentDetail) obj, null,cid,type);
            } else {
                RelatedListDO listDO = null;
                if (obj != null) {
                    listDO = new RelatedListDO();
                    listDO.datas = (List) obj;

                }
                mDetailFrag = FilmDetailFragment.newInstance(mCategoryType, null, listDO,cid,type);
            }
        } else if ("综艺".equals(mCategoryType.name) && mDetailFrag instanceof VarieyDetailFragment) {
                mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, null);
        } else if ("主题歌单".equals(mFolder.getName()) && mDetailFrag instanceof VarieyDetailFragment){
                mDetailFrag = VarieyDetailFragment.newInstance(mCategoryType, null);
        } else if (obj instanceof RDJJDO) {
            mDetailFrag = InfoDetailFragment.newInstance(mCategoryType, (ContentDetail) obj, null,cid,type);
        } else {
            MyLog.e("InfoDetail relatedList");
            RelatedListDO listDO = null;
            if (obj != null) {
                listDO = new RelatedListDO();

            }
            mDetailFrag = InfoDetailFragment.newInstance(mCategoryType, null, listDO,cid,type);
        }
        // getActivity() comes from the base activity class; the swap is skipped when it returns
        // null.
        if (getActivity() != null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
            mFragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * Requests the detail of a related variety item; the answer arrives under the given code.
     */
    public void setVarieyRelatedDetail(Content obj, int type) {
        String mCode = obj.getCode();
        if (mCode != null && mCode.length() > 0) {
            String requestMoiveDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mCode, "wasu", mCategoryType.cid, null, null, null, null);
            getContentDetailTask task = new getContentDetailTask(requestMoiveDetail, type);
            AsyncTaskUtil.startTaskWithString(task);
        }
    }
    /**
     * Saves history for the item being left, clears per-item state and requests both the new
     * detail and its play URL; the detail answer arrives under code 8 and the URL answer as
     * TYPE_MOVIE_URL.
     */
    public void setRelatedDetail(Content obj) {
        addHistory();
        mPlayUrl = "";
        isLocal = false;
        mRDJJObj = null;
        mPid = "";
        mDetailRDJJObj = null;
        MyLog.e("Requst RelatedDO ==================" + obj.toString());
        if ("综艺".equals(mCategoryType.name)) {
            // For variety items the new choice is not written to history when its detail arrives.
            isAddHistory = false;
        }
        mDetailData = obj;
        String mCode = mDetailData.getCode();

        if (mCode != null && mCode.length() > 0) {
            String requestMoiveDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mCode, "wasu", mCategoryType.cid, null, null, null, null);
            getContentDetailTask task = new getContentDetailTask(requestMoiveDetail, 8);
            AsyncTaskUtil.startTaskWithString(task);

            String reqestPlayUrl = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mCode, "wasu", mCategoryType.cid, null, null, null, "-1");
            getContentDetailTask urlTask = new getContentDetailTask(reqestPlayUrl, TYPE_MOVIE_URL);
            AsyncTaskUtil.startTaskWithString(urlTask);
        }

        MyProgressDialog.display(this);

    }
    /**
     * Switches to a series episode: the index goes to mId and the code to mContentCode, its play
     * URL is requested, history is written and the favorite state is checked.
     */
    public void setEpisode(SeriesItem item)
    {
        mId = item.getIndex();
        isLocal = false;
        mPlayUrl = "";
        mContentCode = item.getCode();
        String reqestPlayUrl = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", item.getCode(), "wasu", mCategoryType.cid, null, null, null, "-1");
        getContentDetailTask urlTask = new getContentDetailTask(reqestPlayUrl, TYPE_MOVIE_URL);
        AsyncTaskUtil.startTaskWithString(urlTask);

        addHistory();
        favor(item.getCode());
    }

    /**
     * Sends a score for mDetailData; the answer comes back as TYPE_SET_SCORE.
     */
    public void setScore(int score) {
        String request = RequestAndParserXml.requestSetScore(mDetailData.getCode(), mCategoryType.cid, String.valueOf(score));
        getContentDetailTask task = new getContentDetailTask(request, TYPE_SET_SCORE);
        AsyncTaskUtil.startTaskWithString(task);
    }

    /**
     * Sends the play count for mDetailData, posted back under TYPE_SET_SCORE like the score
     * request.
     */
    public void setCount() {
        String requestStr = RequestAndParserXml.requestSetCount(mDetailData.getCode(), "0", mCategoryType.cid, "");
        getContentDetailTask task = new getContentDetailTask(requestStr, TYPE_SET_SCORE);
        AsyncTaskUtil.startTaskWithString(task);
    }

    /**
     * Switches to a variety episode by code; history is off for the rest of this screen because
     * isAddHistory is set false.
     */
    public void setVariety(SeriesItem item) {
        isAddHistory = false;
        mRDJJObj = null;
        mPlayUrl = "";
        isLocal = false;
        mId = item.getCode();

        String reqestPlayUrl = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mId, "wasu", mCategoryType.cid, null, null, null, "-1");
        getContentDetailTask urlTask = new getContentDetailTask(reqestPlayUrl, TYPE_MOVIE_URL);
        AsyncTaskUtil.startTaskWithString(urlTask);

        favor(mId);
    }

    /**
     * Reads the auto-rotate setting; when it is on (1), any pending release is replaced by one 5 s
     * from now.
     */
    private void delayCleanScreenOrientation() {
        getSystemRotationStatus();
        output("m_systemRotationStatus" + m_systemRotationStatus);
        if (m_systemRotationStatus == 1) {
            mRefreshHandler.removeMessages(MSG_DELAYED_ORIENTATION);
            mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_ORIENTATION, DELAYMILLIS_CLEAN_SCREEN_ORIENTATION);
        }
    }

    /**
     * Reads Settings.System.ACCELEROMETER_ROTATION, defaulting to 0 (off) when the setting is
     * absent.
     */
    private void getSystemRotationStatus() {
        m_systemRotationStatus = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    RelativeLayout m_bottomBarL = null;
    RelativeLayout m_topBarP = null;
    RelativeLayout m_topBarL = null;
    RelativeLayout m_bottomBarP = null;
    RelativeLayout m_rlMiddle = null;
    LinearLayout m_layoutRightTools = null;
    RelativeLayout m_rllogo = null;
    ImageView img_logo = null;
    FrameLayout mFrameDetail;

    /**
     * Returns false so panel key handling in the base class does not consume keys here.
     */
    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    AlertDialog mLastTimeProgramDialog;
    PopupWindow mPopupWindow = null;
    // 当前屏幕的方向
    private int m_iCurOrientation = 0;
    //系统的旋转状态
    private int m_systemRotationStatus = 0;

    public String m_strURL;

    /**
     * Player state kept by this activity: IDLE before the first open, PREPARING after openFileStr,
     * PREPARED and then STARTED in onPrepared, PAUSED, STOPPED after stopPlayback, PLAYCOMPLETED
     * at the end.
     */
    enum AMMF_STATE {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYCOMPLETED,
    }

    private Params mParameter = new Params();
    /**
     * Starts IDLE; onClickPlayButton resyncs it from CPlayer's status while it is STARTED or
     * PAUSED.
     */
    AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;
    /**
     * Duration in milliseconds from onPrepared, saved with history records; openFileStr and a
     * replay reset it to 0.
     */
    long m_lDuration = 0;
    /**
     * Counts 500 ms polls while live or durationless; half of it is shown as the elapsed seconds.
     */
    private long mLiveTime = 0;
    /**
     * URL that MSG_DELAYED_OPEN opens; also the source for downloads.
     */
    private String mRealPlayUrl;

    /**
     * Bar flags toggled by switchBarDisplay; m_bShowBottomBar flips on every call and decides
     * whether the next call hides or shows.
     */
    boolean m_bShowBottomBar = true;
    boolean m_bShowTopBar = false;

    ImageButton m_imgBtnPlayPauseL = null;
    ImageButton m_imgBtnPlayPauseP = null;
    Button m_btnFullL = null;
    Button m_btnFullP = null;

    TextView m_tvPlaySeekProgress;
    LinearLayout m_llLogo;
    ImageView m_imgvLogo;

    ImageButton m_btnBackP = null;
    TextView m_tvTitleP = null;

    ImageButton m_btnBackL = null;
    TextView m_tvTitleL = null;

    Button m_btnSelectionsL = null;
    Button m_btnDefinitionL = null;
    Button m_btnLockScreen = null;
    Button m_btnRightFav = null;
    Button m_btnRightDown = null;
    ImageButton m_btnFavP = null;
    ImageButton m_btnDownP = null;

    ImageButton m_btnLinkL = null;
    ImageButton m_btnMuteL = null;
    ImageButton m_btnBackwardL = null;
    ImageButton m_btnForwardL = null;

    ImageView m_img_play_big = null;

    TextView m_tvDurationL = null;
    TextView m_tvDurationP = null;

    TextView m_tvCurrentTimeL = null;
    TextView m_tvCurrentTimeP = null;

    RelativeLayout rlLoding = null;
    TextView m_tvPlayMsg = null;
    TextView tvAdCount = null;
    SeekBar m_seekBarL = null;
    SeekBar m_seekBarP = null;

    SeekBar m_volumBar = null;
    /**
     * m_bSeekBarTouch is cleared when a seek-bar drag ends and is printed in key logs.
     */
    boolean m_bSeekBarTouch = false;
    boolean m_bVolumBarTouch = false;

    boolean m_bBuffering = false;

    private String mTicket;
    private Toast mPlayerErrorToast;
    /**
     * Set once a download is queued; further download requests on this screen only show a message.
     */
    boolean isDownloaded = false;
    /**
     * Whether the current item is in favorites; favor() sets it from the database and addFav()
     * toggles it.
     */
    private Boolean isFavor = false;
    private int m_lLoadType = 0;

    private String mfolderName = "";
    private String mvideoAssetName = "";
    /**
     * When false, new details are not written to history; variety switching turns it off for the
     * rest of this screen.
     */
    private boolean isAddHistory = true;

    private boolean isLockScreen = false;
    private GestureDetector mGestureDetector;

    /**
     * Looks up all player views, wires clicks and seek-bar listeners, and resets every time label
     * to 0 and both progress bars to empty.
     */
    private void initView() {
        m_bottomBarL = (RelativeLayout) findViewById(R.id.rlBottomL);
        m_topBarP = (RelativeLayout) findViewById(R.id.rlTopP);
        m_topBarL = (RelativeLayout) findViewById(R.id.rlTopL);
        m_bottomBarP = (RelativeLayout) findViewById(R.id.rlBottomP);
        m_layoutRightTools = (LinearLayout) findViewById(R.id.layoutRightTools);
        m_rllogo = (RelativeLayout) findViewById(R.id.rlLogo);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        mFrameDetail = (FrameLayout) findViewById(R.id.frameDetail);

        mRefreshHandler.sendEmptyMessage(MSG_GET_VIDEO_BACKGROUND_PIC);

        m_rlMiddle = (RelativeLayout) findViewById(R.id.rlMiddle);

        m_imgBtnPlayPauseL = (ImageButton) findViewById(R.id.btnPlayL);
        m_imgBtnPlayPauseL.setOnClickListener(this);
        m_imgBtnPlayPauseP = (ImageButton) findViewById(R.id.btnPlayP);
        m_imgBtnPlayPauseP.setOnClickListener(this);

        m_llLogo = (LinearLayout) findViewById(R.id.llLogo);
        m_imgvLogo = (ImageView) findViewById(R.id.imgvLogo);
        m_tvPlaySeekProgress = (TextView) findViewById(R.id.tvPlaySeekProgress);

        m_btnLockScreen = (Button) findViewById(R.id.btnLockScreen);
        m_btnLockScreen.setOnClickListener(this);
        m_btnRightFav = (Button) findViewById(R.id.btnRightFav);
        m_btnRightFav.setOnClickListener(this);
        m_btnRightDown = (Button) findViewById(R.id.btnRightDown);
        m_btnRightDown.setOnClickListener(this);

        m_btnBackP = (ImageButton) findViewById(R.id.btnBackP);
        m_btnBackP.setOnClickListener(this);
        m_tvTitleP = (TextView) findViewById(R.id.tvTitleP);
        m_btnDownP = (ImageButton) findViewById(R.id.btnDownP);
        m_btnDownP.setOnClickListener(this);
        m_btnFavP = (ImageButton) findViewById(R.id.btnFavP);
        m_btnFavP.setOnClickListener(this);

        m_btnBackL = (ImageButton) findViewById(R.id.btnBackL);
        m_btnBackL.setOnClickListener(this);
        m_tvTitleL = (TextView) findViewById(R.id.tvTitleL);
        m_btnSelectionsL = (Button) findViewById(R.id.btnSelectionsL);
        m_btnDefinitionL = (Button) findViewById(R.id.btnDefinitionL);
        m_btnSelectionsL.setOnClickListener(this);
        m_btnDefinitionL.setOnClickListener(this);
        m_btnFullL = (Button) findViewById(R.id.btnFullL);
        m_btnFullL.setOnClickListener(this);
        m_btnFullP = (Button) findViewById(R.id.btnFullP);
        m_btnFullP.setOnClickListener(this);

        m_btnLinkL = (ImageButton) findViewById(R.id.btnLinkL);
        m_btnLinkL.setOnClickListener(this);
        m_btnMuteL = (ImageButton) findViewById(R.id.btnMuteL);
        m_btnMuteL.setOnClickListener(this);
        m_btnBackwardL = (ImageButton) findViewById(R.id.btnBackwardL);
        m_btnBackwardL.setOnClickListener(this);
        m_btnForwardL = (ImageButton) findViewById(R.id.btnForwardL);
        m_btnForwardL.setOnClickListener(this);

        m_img_play_big = (ImageView) findViewById(R.id.img_play_big);
        m_img_play_big.setOnClickListener(this);

        m_tvCurrentTimeL = (TextView) findViewById(R.id.tvCurrentTimeL);
        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
        m_tvCurrentTimeP = (TextView) findViewById(R.id.tvCurrentTimeP);
        m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

        m_tvDurationL = (TextView) findViewById(R.id.tvDurationL);
        m_tvDurationL.setText(TimeTools.stringForTime(0));
        m_tvDurationP = (TextView) findViewById(R.id.tvDurationP);
        m_tvDurationP.setText(TimeTools.stringForTime(0));

        rlLoding = (RelativeLayout) findViewById(R.id.rlLoding);
        rlLoding.setVisibility(View.GONE);
        m_tvPlayMsg = (TextView) findViewById(R.id.tvPlayMsg);

        // Both position bars share one listener and show percent progress (doUpdateUI computes
        // 0..100); a drag on one copies its value to the other when released.
        m_seekBarL = (SeekBar) findViewById(R.id.seekBarL);
        m_seekBarL.setOnSeekBarChangeListener(m_listenerSeekBar);
        m_seekBarL.setProgress(0);
        m_seekBarL.setSecondaryProgress(0);

        m_seekBarP = (SeekBar) findViewById(R.id.seekBarP);
        m_seekBarP.setOnSeekBarChangeListener(m_listenerSeekBar);
        m_seekBarP.setProgress(0);
        m_seekBarP.setSecondaryProgress(0);

        m_volumBar = (SeekBar) findViewById(R.id.volumBar);
        m_volumBar.setOnSeekBarChangeListener(m_volumeSeekBar);
        m_volumBar.setProgress(30);
        m_volumBar.setSecondaryProgress(0);
    }

    /**
     * mTotalVolume is the music stream's maximum index, mVolume the current volume as a
     * percentage, and mGestureVolume the stream index captured at the start of a volume swipe (-1
     * when none).
     */
    private int mTotalVolume;
    private int mVolume = -1;
    int mGestureVolume = -1;

    /**
     * Hides the gesture overlay; endGesture posts its message 500 ms after a touch ends.
     */
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_llLogo.setVisibility(View.GONE);
        }
    };
    /**
     * mLastVolume is the percentage before the last change, restored when mute is turned off.
     */
    private int mLastVolume;
    private boolean mIsMute = false;

    /**
     * Attaches the surface, then takes the shared CPlayer or creates one whose behavior manager
     * loads appcfg.xml from the user path, and registers this activity as the behavior delegate
     * and the player and downloader UI listener.
     */
    private void initPlayer() {
        createPorSurface();

        m_cPlayer = CommonFunc.getCPlayer();
        if (m_cPlayer == null) {
            AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
            String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
            abManager.loadCfgFile(filePath);

            m_cPlayer = new CPlayer(this);
            m_cPlayer.setBehavior(abManager);

            CommonFunc.setCPlayer(m_cPlayer);
        }

        // The delegate and UI listener are set even on a reused player, so events go to this
        // activity instead of an earlier one.
        m_abManager = m_cPlayer.getBehavior();
        m_abManager.setDelegate(abManagerDelegate);
        m_cPlayer.setUIListener(this);

        m_cDownloader = CommonFunc.getCDownloader();
        if (m_cDownloader != null) {
            m_cDownloader.setUIListener(this);
        }

    }

    /**
     * Binds the player to the surface and either opens the stream through the downloader (download
     * option selected) or starts the player directly; a return code the behavior manager maps to 1
     * aborts before m_isPlayerRun is set.
     */
    private void playerStart() {
        if (!m_isAppStop) {
            m_cPlayer.setPlayView(m_svMain);

            if (isDownloadEnable()) {
                // In downloader mode playback starts later, when onDownloadEvent receives the
                // manifest.
                VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cDownloader.open(m_cPlayer.getPlayerURL(), 0,
                        "/sdcard/SamplePlayer/Downloader");
                if (m_abManager.processReturnCode("Download open", nRet.getValue()) == 1) {
                    return;
                } else {
                    MyLog.Logv("Player", "Downloader is opened.");
                }
            } else {
                VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
                if (m_abManager.processReturnCode("CPlayer start", nRet.getValue()) == 1) {
                    return;
                }

                // For synchronous sources the open is already complete, so the stop flag and asset
                // are set here instead of in the open-finished event.
                syncOpenPreparation();
            }
            m_isPlayerRun = true;
        }
    }

    /**
     * Reads the launch extras into category, folder, content and series fields, sends the catalog
     * requests for the category, and places an EmptyFragment until a detail arrives.
     */
    private void initData(Intent intent) {
        output("onResume initData");
        isLocal = false;
        Bundle bd = intent.getExtras();
        if (bd != null) {
            if (bd.containsKey("DATA")) {
                mCategoryType = (CategoryDO) bd.getSerializable("DATA");
                if (mCategoryType != null) {
                    mCid = mCategoryType.cid;
                    mFoderCode = mCid;
                }
            }
            if (bd.containsKey("NEWS_WITH_VIDEO")) {
                mVideoNews = bd.getBoolean("NEWS_WITH_VIDEO");
            }

            // Without a FOLDER extra an empty Folder is used, so the folder name and code checks
            // further down get no match instead of a null receiver.
            if (bd.containsKey("FOLDER")) {
                mFolder = (Folder) bd.getSerializable("FOLDER");
                mFoderCode = mFolder.getCode();
            } else {
                mFolder = new Folder();
            }

            if (bd.containsKey("DETAIL")) {
                // the older category screens pass their list item, a ListAmuseDO; its info ends in the content's id, the code
                Object detail = bd.getSerializable("DETAIL");
                Content detailObj = detail instanceof ListAmuseDO ? ((ListAmuseDO) detail).changeToAssetItem() : (Content) detail;
                if (detail instanceof ListAmuseDO) detailObj.setCode(((ListAmuseDO) detail).info.substring(((ListAmuseDO) detail).info.lastIndexOf("/") + 1));
                mDetailData = detailObj;
                mContentCode = mDetailData.getCode();
            }
            if (bd.containsKey("DETAILLIVE")) { // the older live list passes its channel as DETAILLIVE, its code as id
                mDetailData = new Content();
                mDetailData.setCode(bd.getString("id"));
                mContentCode = mDetailData.getCode();
            }

            // A launched episode's code goes into mId and the item itself is kept for mFrom 6.
            if (bd.containsKey("SERIES_ITEM")) {
                SeriesItem item = (SeriesItem) bd.getSerializable("SERIES_ITEM");
                mSeriesItem = item;
                mId = mSeriesItem.getCode();
            }

            if(bd.containsKey("SEARCH_FOLDER")){
                mSearchFolder = bd.getString("SEARCH_FOLDER");
                mCid = mSearchFolder;
            }
            if (bd.containsKey("mFrom")) {
                mFrom = bd.getInt("mFrom");
                // Download-page mode: locked landscape and local playback, returning before any
                // catalog request or fragment setup.
                if (mFrom == 7) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mRefreshHandler.sendEmptyMessage(TYPE_FROM_DOWNLOAD_PAGE);
                    setLockButton(true);
                    LockTheScreen(true, Surface.ROTATION_0);
                    return;
                }
            }
        }

        // Branches on the category name: live asks for the channel, variety and TV series ask for
        // detail only and pick the episode when it arrives, and the remaining types request detail
        // and play URL together.
        if ("直播".equals(mCategoryType.name)) {
            String mCode = mDetailData.getCode();
            if (mCode != null && mCode.length() > 0) {
                String requestLiveDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mCode, "wasu", mCategoryType.cid, null, null, null, null);
                getContentDetailTask task = new getContentDetailTask(requestLiveDetail, TYPE_LIVE_URL);
                AsyncTaskUtil.startTaskWithString(task);
            }
        } else if ("综艺".equals(mCategoryType.name)) {
            String mCode = mDetailData.getCode();
            if (mCode != null && mCode.length() > 0) {
                String request = RequestAndParserXml.requestFactory(
                        "CONTENT_QUERY", mCode, "wasu", mCategoryType.cid,
                        null, null, null, null);
                getContentDetailTask task = new getContentDetailTask(request, 52);
                AsyncTaskUtil.startTaskWithString(task);
            }

        } else if ("电视剧".equals(mCategoryType.name)) {
            String mCode = mDetailData.getCode();
            if (mCode != null && mCode.length() > 0) {
                String requestTvDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mCode,
                        "wasu", mCategoryType.cid, null, null, null, null);
                getContentDetailTask task = new getContentDetailTask(requestTvDetail, TYPE_SERIES_LIST);
                AsyncTaskUtil.startTaskWithString(task);
            }

        } else if ("动漫".equals(mCategoryType.name)) {

            String folder_name = mFolder.getName();
            String mCode = mDetailData.getCode();
            if ("动漫电影".equals(folder_name) || "动漫资讯".equals(folder_name)) {
                if (mCode != null && mCode.length() > 0) {
                    String requestDongmanDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY",
                            mCode, "wasu", mFolder.getCode(), null, null, null, null);
                    getContentDetailTask task = new getContentDetailTask(requestDongmanDetail, 8);
                    AsyncTaskUtil.startTaskWithString(task);

                    String reqestPlayUrl = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mCode,
                            "wasu",
                            mFolder.getCode(), null, null, null, "-1");
                    getContentDetailTask t = new getContentDetailTask(reqestPlayUrl, TYPE_MOVIE_URL);
                    AsyncTaskUtil.startTaskWithString(t);
                }
            }

            if ("动漫剧集".equals(folder_name)) {
                if (mCode != null && mCode.length() > 0) {
                    String requestTvDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mCode,
                            "wasu", mFolder.getCode(), null, null, null, null);
                    getContentDetailTask task = new getContentDetailTask(requestTvDetail, TYPE_SERIES_LIST);
                    AsyncTaskUtil.startTaskWithString(task);
                }

            }

            // The news folder sends one more play-URL request in addition to the one above.
            if( "动漫资讯".equals(folder_name)){
                String reqestPlayUrl = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mCode, "wasu",
                        mFolder.getCode(), null, null, null, "-1");
                getContentDetailTask t = new getContentDetailTask(reqestPlayUrl, TYPE_MOVIE_URL);
                AsyncTaskUtil.startTaskWithString(t);
            }


        } else if ("音乐".equals(mCategoryType.name)) {

            String folder_name = mFolder.getName();
            String mCode = mDetailData.getCode();
            if ("主题歌单".equals(folder_name)) {
                if (mCode != null && mCode.length() > 0) {
                    String requestDetail = RequestAndParserXml.requestFactory(
                            "CONTENT_QUERY", mCode, "wasu", mCategoryType.cid,
                            null, null, null, null);
                    getContentDetailTask task = new getContentDetailTask(
                            requestDetail, 52);
                    AsyncTaskUtil.startTaskWithString(task);
                }

            } else {
                if (mCode != null && mCode.length() > 0) {
                    String requestMoiveDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mCode,
                            "wasu", mCid, null, null, null, null);
                    getContentDetailTask task = new getContentDetailTask(requestMoiveDetail, 8);
                    AsyncTaskUtil.startTaskWithString(task);

                    String reqestPlayUrl = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mCode, "wasu",
                            mCategoryType.cid, null, null, null, "-1");
                    getContentDetailTask urlTask = new getContentDetailTask(reqestPlayUrl, TYPE_MOVIE_URL);
                    AsyncTaskUtil.startTaskWithString(urlTask);
                }
            }
        } else {
            String mCode = mDetailData.getCode();
            if (mCode != null && mCode.length() > 0) {
                String requestMoiveDetail = RequestAndParserXml.requestFactory("CONTENT_QUERY", mCode,
                        "wasu", mCid, null, null, null, null);
                getContentDetailTask task = new getContentDetailTask(requestMoiveDetail, 8);
                AsyncTaskUtil.startTaskWithString(task);

                String reqestPlayUrl = RequestAndParserXml.requestFactory("CONTENT_URL_QUERY", mCode,
                        "wasu",
                        mCategoryType.cid, null, null, null, "-1");
                getContentDetailTask tt = new getContentDetailTask(reqestPlayUrl, TYPE_MOVIE_URL);
                AsyncTaskUtil.startTaskWithString(tt);
            }
        }

        // A placeholder fragment keeps the area filled; showDetailFragment replaces it when it
        // sees EmptyFragment.
        mFragmentManager = getSupportFragmentManager();
        mDetailFrag = EmptyFragment.newInstance();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.frameDetail, mDetailFrag);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Restores the player's stored volume percentage, or DEFAULT_VOLUME when none is stored, and
     * applies it to the music stream and the volume bar.
     */
    private void initVolume() {
        // 获取 AudioManager
        mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // 最大音量值
        mTotalVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        String volumeStr = StoragePreference.ShareInstance().get(PREF_PLAYER_VOLUME_NAME);
        if (volumeStr != null && volumeStr.length() > 0) {
            mVolume = Integer.parseInt(volumeStr);
        } else {
            mVolume = DEFAULT_VOLUME;
        }

        output("读取记忆音量" + mVolume);

        // Reached only when the stored text is -1: the current stream volume becomes the
        // percentage, and silent or vibrate ringer modes mute the stream.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
            if (mAudioManager.getRingerMode()
                    == AudioManager.RINGER_MODE_SILENT
                    || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                mVolume = 0;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        } else {
            // Converts percentage to stream index: 40% of a 15-step stream is 15 * 40 / 100 = 6.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume * mTotalVolume / 100, 0);
        }
        this.m_volumBar.setProgress(mVolume);


    }

    /**
     * Muting sets 0; unmuting goes back to mLastVolume, the percentage before the last change.
     */
    public void setMute(boolean mute) {
        if (mute) {
            setVolume(0);
        } else {
            setVolume(mLastVolume);
        }
    }

    /**
     * Clamps to 0..100, converts to a stream index, then reads the real volume back as a
     * percentage; the bar is updated last.
     */
    public void setVolume(int aVolume) {
        if (aVolume <= 0) {
            aVolume = 0;
        }
        if (aVolume > 100) {
            aVolume = 100;
        }

        // Stops the loop with the volume bar: setProgress calls back into setVolume, and the call
        // with the read-back value finds it equal and returns, for example 41 becomes 6 of 15
        // steps, reads back as 40, and the callback setVolume(40) ends there.
        if (mVolume != aVolume) {
            AudioManager manager = ((AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE));
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, mTotalVolume * aVolume / 100, AudioManager.FLAG_PLAY_SOUND);

            mLastVolume = mVolume;
            mVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;

            // A changed value of 0 shows the mute icon; any other value shows the volume icon and
            // clears the mute flag.
            mIsMute = mVolume == 0;
            if (aVolume == 0) {
                m_btnMuteL.setBackgroundResource(R.drawable.player_land_volume_mute);
            } else {
                m_btnMuteL.setBackgroundResource(R.drawable.player_land_volume);
                mIsMute = false;
            }
            output("setVolume m_volumBar.setProgress" + mVolume);
            m_volumBar.setProgress(mVolume);

        }
    }

    /**
     * Saves the window's current brightness as the system value, then applies the player's stored
     * brightness when it is positive.
     */
    private void initBrightness() {
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        StoragePreference.ShareInstance().put(PREF_SYSTEM_BRIGHTNESS_NAME, Float.valueOf(lpa.screenBrightness));

        String brightStr = StoragePreference.ShareInstance().get(PREF_PLAYER_BRIGHTNESS_NAME);
        float bright = 0;
        if (brightStr != null && brightStr.length() > 0) {
            bright = Float.parseFloat(brightStr);
        }
        if (bright > 0) {
            setBrightness(bright);
        }
    }

    /**
     * Stores the player's brightness and puts back the saved system brightness; a saved value of 0
     * or below, such as the window default of -1, is not applied.
     */
    private void endBrightness() {
        float brightness = getWindow().getAttributes().screenBrightness;
        StoragePreference.ShareInstance().put(PREF_PLAYER_BRIGHTNESS_NAME, brightness + "");
        getWindow().getAttributes();


        String brightStr = StoragePreference.ShareInstance().get(PREF_SYSTEM_BRIGHTNESS_NAME);
        float bright = 0;
        if (brightStr != null && brightStr.length() > 0) {
            bright = Float.parseFloat(brightStr);
        }
        if (bright > 0) {
            setBrightness(bright);
        }
    }

    /**
     * Clamps to 0.01..1.0 so the screen never goes fully dark, applies it to this window only, and
     * returns the value used.
     */
    private float setBrightness(float brightness) {
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        if (brightness > 1.0f)
            brightness = 1.0f;
        else if (brightness < 0.01f)
            brightness = 0.01f;
        lpa.screenBrightness = brightness;
        getWindow().setAttributes(lpa);
        MyLog.e("1setBrightness: " + brightness);
        return brightness;
    }

    public static final int TYPE_MOVIE_URL = 203;
    public static final int TYPE_MOVIE_DETAIL = 204;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Episode groups from the son list response, read when choosing which episode to play.
     */
    private List<List<SonListDO>> mVarieyList;

    /**
     * Resumes here only if the surface still exists; otherwise m_isResume stays set and
     * surfaceCreated resumes later.
     */
    @Override
    protected void onResume() {
        output("onResume");
        super.onResume();

        if (m_isPlayerRun) {
            m_isResume = true;
        }
        if (m_isSurfaceCreated && m_isPlayerRun) {
            m_cPlayer.resume(m_svMain);
            m_isResume = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pauses a started video so the UI shows the paused state, then suspends the running player
     * and marks it for resume.
     */
    @Override
    protected void onPause() {
        output("onPause " + m_isPlayerRun);

        if (m_PlayerState == AMMF_STATE.STARTED) {
            onPlayerStopBackground();
        }

        if (m_isPlayerRun) {
            VOOSMPType.VO_OSMP_RETURN_CODE code = m_cPlayer.suspend();
            voLog.d(TAG, "CPlayer suspend() " + code);

            m_isResume = true;
        }
        super.onPause();

    }

    /**
     * Stores volume and restores brightness, clears all pending messages, then stops and destroys
     * the player and turns HDMI detection off when a checker exists.
     */
    @Override
    protected void onDestroy()
    {
        MyProgressDialog.closeDialog();
        output("Destory");
        //记录播放器音量
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mTotalVolume;
        output("记忆音量" + mVolume);
        StoragePreference.ShareInstance().put(PREF_PLAYER_VOLUME_NAME, mVolume + "");
        endBrightness();
        if (mPlayerErrorToast != null) {
            mPlayerErrorToast.cancel();
        }

        if (mRefreshHandler != null) {

            // Removing messages first keeps a delayed open or poll from running against a stopped
            // or destroyed player.
            mRefreshHandler.removeCallbacksAndMessages(null);
        }

        stopVideo();
        uninitPlayer();

        if (m_HDMIStateCheck != null) {
            m_HDMIStateCheck.enableHDMIDetection(this, false);
        }
        super.onDestroy();
    }

    /**
     * Stops the player and downloader and clears the video fields; m_isPlayerStop halts position
     * updates until the next open finishes.
     */
    private void stopVideo() {
        m_isPlayerStop = true;

        if (m_cPlayer != null) {
            m_cPlayer.stop();
        }
        if (m_cDownloader != null) {
            m_cDownloader.stop();
            m_cDownloader.close();
        }

        playerReset();
    }

    /**
     * Destroys the native player and downloader; openFileStr does not create the player again
     * while m_isPlayerCreated stays true.
     */
    private void uninitPlayer() {
        if (m_cPlayer != null) {
            m_cPlayer.destroyPlayer();
        }

        if (m_cDownloader != null) {
            m_cDownloader.destroy();
        }

    }

    /**
     * Clears the asset, sizes, positions and aspect ratio, then hides and reshows the surface
     * view.
     */
    private void playerReset() {
        m_asset = null;

        m_nVideoWidth = 0;
        m_nVideoHeight = 0;
        m_nMaxTime = 0;
        m_nCurrentTime = 0;
        m_nMinTime = 0;

        m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;

        m_svMain.setVisibility(View.INVISIBLE);
        m_svMain.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the playable range and position and updates the seek bars and time labels; for example
     * left 0, right 600000 and current 150000 give progress 25.
     */
    private void doUpdateUI() {
        if (m_isSurfaceCreated && !m_isPlayerStop) {
            m_nCurrentTime = m_cPlayer.getCurrentPosition();
            m_nMaxTime = m_cPlayer.getRightPosition();
            m_nMinTime = m_cPlayer.getLeftPosition();

            long nDuration = m_nMaxTime - m_nMinTime;
            long nPos = m_nCurrentTime - m_nMinTime;
            // With no positive duration or a live stream the progress bar is left alone and the
            // tick counter grows instead.
            if (nDuration <= 0 || mParameter.isLive) {
                mLiveTime++;
            } else {
                int progress = (int) (100 * nPos / nDuration);
                m_seekBarP.setProgress(progress);
                m_seekBarL.setProgress(progress);
            }
            if (!mParameter.isLive) {
                // Negative left or current positions are negated so the label shows a positive
                // time.
                if (m_nMinTime < 0 || m_nCurrentTime < 0) {
                    m_nMinTime = -m_nMinTime;
                    m_nCurrentTime = -m_nCurrentTime;
                }
                m_tvCurrentTimeL.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
                m_tvCurrentTimeP.setText(CommonFunc.formatTime(m_nCurrentTime / 1000));
            } else {
                // Ticks come every 500 ms, so 120 ticks show as 60 seconds.
                m_tvCurrentTimeL.setText(CommonFunc.formatTime(mLiveTime / 2));
                m_tvCurrentTimeP.setText(CommonFunc.formatTime(mLiveTime / 2));
            }

            m_tvDurationL.setText(CommonFunc.formatTime(m_nMaxTime / 1000));
            m_tvDurationP.setText(CommonFunc.formatTime(m_nMaxTime / 1000));
        }
    }

    /**
     * The download option is selected when its item reports 1; playerStart then opens through the
     * downloader.
     */
    private boolean isDownloadEnable() {
        return m_abManager.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOAD_ID.getValue()).getSelect() == 1;
    }

    /**
     * Player UI events: each is forwarded to the behavior manager where shown and then mapped to
     * state, layout and seek-bar changes; every case returns ERR_NONE.
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj) {
        switch (event) {
            // Completion is handled twice: MSG_PLAYCOMPLETE runs the loop and bar logic on the
            // handler, while onCompletion resets the controls at once.
            case APP_UI_EVENT_PLAY_COMPLETE:
                m_PlayerState = AMMF_STATE.PLAYCOMPLETED;
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                mRefreshHandler.sendEmptyMessage(MSG_PLAYCOMPLETE);
                onCompletion();
                break;
            case APP_UI_EVENT_VIDEO_ASPECT_RATIO:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.valueOf(nParam1);
                break;
            // Stores the new frame size and resizes the video area.
            case APP_UI_EVENT_VIDEO_SIZE_CHANGED:
                m_nVideoWidth = nParam1;
                m_nVideoHeight = nParam2;

                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);

                if (m_cSpecialPlayer != null) {
                    m_cSpecialPlayer.setVideoWidth(m_nVideoWidth);
                    m_cSpecialPlayer.setVideoHeight(m_nVideoHeight);
                }
                setSurfaceSize();
                break;
            // Buffering ended: hides the overlay, re-enables seeking except for live content and
            // marks the player STARTED with the pause icon.
            case APP_UI_EVENT_VIDEO_STOP_BUFFER:
            case APP_UI_EVENT_AUDIO_STOP_BUFFER:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                rlLoding.setVisibility(View.GONE);
                if (!"直播".equals(mCategoryType.name)) {
                    m_seekBarL.setEnabled(true);
                    m_seekBarP.setEnabled(true);
                }
                isGestureSeek = true;
                mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
                m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);

                m_PlayerState = AMMF_STATE.STARTED;
                break;
            // Buffering began: cancels the linking and loading texts, shows the overlay and
            // disables both seek bars and the gesture seek.
            case APP_UI_EVENT_VIDEO_START_BUFFER:
            case APP_UI_EVENT_AUDIO_START_BUFFER:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
                mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
                m_bBuffering = true;
                rlLoding.setVisibility(View.VISIBLE);
                m_seekBarL.setEnabled(false);
                m_seekBarP.setEnabled(false);
                isGestureSeek = false;
                break;
            // Download progress shown as the seek bars' secondary progress, with 99 or more
            // treated as complete.
            case APP_UI_EVENT_PD_DOWNLOAD_POSITION:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                if (nParam1 >= 99) {
                    m_seekBarP.setSecondaryProgress(100);
                    m_seekBarL.setSecondaryProgress(100);
                } else {
                    m_seekBarP.setSecondaryProgress(nParam1);
                    m_seekBarL.setSecondaryProgress(nParam1);
                }
                break;
            case APP_UI_EVENT_PD_BUFFERING_PERCENT:
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
                onBufferingUpdate(nParam1);
                break;
            // The open is done: position updates resume, onPrepared sets up the UI, the player
            // becomes the asset and the count request is scheduled 10 s later.
            case APP_UI_EVENT_OPEN_FINISHED:
                m_isPlayerStop = false;
                onPrepared();
                mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);

                m_asset = m_cPlayer;

                mRefreshHandler.sendEmptyMessageDelayed(TYPE_SET_COUNT, 10 * 1000);
                break;
            case APP_UI_EVENT_PROGRAM_CHANGED:
            case APP_UI_EVENT_PROGRAM_RESET: {
                m_abManager.processEvent(event.getValue(), nParam1, nParam2, null);
            }
            break;
            default:
                break;
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Downloader events: an expired DRM key or a key error stops playback through the behavior
     * delegate; a ready manifest hands its URL (obj) to the player and starts it.
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID event,
                                                          int arg1, int arg2, Object obj) {
        MyLog.e("onDownloadEvent event" + event);
        switch (event) {
            case APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE:
                VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS expiredStatus = m_cDownloader.getDRMKeyExpiredStatus();
                if (expiredStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES ||
                        expiredStatus == VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR) {
                    abManagerDelegate.handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY, "DRM key expired");
                    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                }

                m_asset = m_cDownloader;
                break;
            case APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK:
                m_cPlayer.setPlayerURL((String) obj);
                VOOSMPType.VO_OSMP_RETURN_CODE nRet = m_cPlayer.start();
                m_abManager.processReturnCode("CPlayer start", nRet.getValue());

                syncOpenPreparation();
                break;
            default:
                break;
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Logs HDMI connection changes and returns ERR_NONE.
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VOCommonPlayerHDMI.VO_OSMP_HDMI_CONNECTION_STATUS status) {
        MyLog.e("onHDMIStateChangeEvent status" + status);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Pauses the player when the state is STARTED, switches the icons to play and keeps the bars
     * shown; errors from the player are only logged.
     */
    public void onPlayerStopBackground() {
        output("onPlayerStopBackground");
        if (m_cPlayer != null) {
            try {
                if (m_PlayerState == AMMF_STATE.STARTED) {
                    m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
                    m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);
                    m_PlayerState = AMMF_STATE.PAUSED;
                    output("mMediaPlayer.pause()");
                    m_cPlayer.pause();
                    switchBarDisplay(true, false);
                }
            } catch (Exception ex) {
                output("onPlayerStopBackground ex msg" + ex.getMessage());
            }
        }
    }

    /**
     * Logs under the Player tag; null strings are skipped.
     */
    protected void output(String strLog) {
        if (strLog != null) {
            MyLog.Logi(TAG, strLog);
        }
    }

    boolean m_bVideoSizeChanged = false;

    /**
     * Shows the overlay with a buffering text and disables seeking while buffering; the percentage
     * is clamped to 0..100 and mirrored in the secondary progress of both bars.
     */
    public void onBufferingUpdate(int percent) {
        output("onBufferingUpdate percent: " + percent);

        if (!rlLoding.isShown()) {
            rlLoding.setVisibility(View.VISIBLE);
            m_seekBarL.setEnabled(false);
            m_seekBarP.setEnabled(false);
            isGestureSeek = false;
        }
        if (percent > 100)
            percent = 100;
        if (percent < 0)
            percent = 0;
        String strText = String.format("缓冲中... %d%%", percent).toString();
        m_tvPlayMsg.setText(strText);

        output("onBufferingUpdate" + percent);

        m_seekBarL.setSecondaryProgress(percent);
        m_seekBarP.setSecondaryProgress(percent);
    }

    /**
     * Resets labels, icons and bars, stops the polling messages and returns to portrait, releasing
     * the orientation after 5 s when auto-rotate is on.
     */
    public void onCompletion() {
        output("onCompletion called");

        m_PlayerState = AMMF_STATE.PLAYCOMPLETED;
        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
        m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
        m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);

        m_seekBarL.setProgress(0);
        m_seekBarL.setSecondaryProgress(0);
        m_seekBarP.setProgress(0);
        m_seekBarP.setSecondaryProgress(0);

        mRefreshHandler.removeMessages(MSG_GET_POSITION);
        mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);

        m_bVideoSizeChanged = false;

        if (m_lLoadType == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            PanelManage.getInstance().PopView(null);
        }

        PlayerTools.controlBackLight(this, false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        delayCleanScreenOrientation();
    }

    int m_frameWidth = 0;
    int m_frameHeight = 0;

    /**
     * Records the frame size, flags a size change while playing, and sets the surface view to the
     * display's width and height.
     */
    public void onVideoSizeChanged(int width, int height) {
        output("onVideoSizeChanged called: " + width + "x" + height);

        m_frameWidth = width;
        m_frameHeight = height;
        if (width != 0 && height != 0 && m_PlayerState == AMMF_STATE.STARTED)
            m_bVideoSizeChanged = true;
        output("onVideoSizeChanged m_bVideoSizeChanged: " + m_bVideoSizeChanged);

        int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int nScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        m_frameWidth = 0;
        m_frameHeight = 0;
        if (m_frameWidth != 0 && m_frameHeight != 0) {
            int estimateW, estimateH;
            int xOffset, yOffset;

            if (m_frameHeight * nScreenWidth > m_frameWidth * nScreenHeight) {//screen height < video height
                estimateW = (m_frameWidth * nScreenHeight) / m_frameHeight;
                estimateH = nScreenHeight;
                if (estimateW % 4 != 0)
                    estimateW = estimateW - (estimateW % 4);
            } else {
                estimateW = nScreenWidth;
                estimateH = (m_frameHeight * nScreenWidth) / m_frameWidth;
                if (estimateH % 4 != 0)
                    estimateH = estimateH - (estimateH % 4);
            }

            //center x, y
            xOffset = (nScreenWidth - estimateW) / 2;
            yOffset = (nScreenHeight - estimateH) / 2;
            if (xOffset % 4 != 0)
                xOffset = xOffset - (xOffset % 4);
            if (yOffset % 4 != 0)
                yOffset = yOffset - (yOffset % 4);
        } else {
            SetSurfaceRect(0, 0, nScreenWidth, nScreenHeight);
        }
    }

    /**
     * Sets up the UI for an opened stream: decides live versus seekable from the duration and
     * category, resets the bars, shows the duration and starts the poll, then marks the state
     * STARTED and shows bars that auto-hide.
     */
    public void onPrepared() {
        output("onPrepared called");

        m_PlayerState = AMMF_STATE.PREPARED;
        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
        m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

        long nDuration = m_cPlayer.getRightPosition() - m_cPlayer.getLeftPosition();
        // A stream with no positive duration counts as live even outside the live category, and
        // the forward and back buttons are disabled.
        if (nDuration <= 0 || "直播".equals(mCategoryType.name)) {
            mParameter.isLive = true;
            if (m_btnBackwardL != null && m_btnForwardL != null) {
                m_btnBackwardL.setEnabled(false);
                m_btnForwardL.setEnabled(false);
            }
        } else {
            mParameter.isLive = false;
            if (m_btnBackwardL != null && m_btnForwardL != null) {
                m_btnBackwardL.setEnabled(true);
                m_btnForwardL.setEnabled(true);
            }
        }
        m_rllogo.setVisibility(View.GONE);

        m_lDuration = nDuration;

        m_seekBarL.setProgress(0);
        m_seekBarL.setSecondaryProgress(0);
        m_seekBarP.setProgress(0);
        m_seekBarP.setSecondaryProgress(0);

        m_tvDurationL.setText(TimeTools.stringForTime(nDuration));
        m_tvDurationP.setText(TimeTools.stringForTime(nDuration));
        mRefreshHandler.sendEmptyMessage(MSG_GET_POSITION);

        m_PlayerState = AMMF_STATE.STARTED;
        switchBarDisplay(true, true);
    }

    /**
     * Key releases: up hides the bars, down stops, center toggles play, and left and right end a
     * hold with one more bar step.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean bHandled = true;
        output("onKeyUp in");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                output("KEYCODE_BACK in");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                switchBarDisplay(false, true);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onClickStopButton();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mKeyHoldCount = 0;
                mKeyHolding = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    m_seekBarL.setProgress(m_seekBarL.getProgress() - m_seekBarL.getKeyProgressIncrement());
                else
                    m_seekBarL.setProgress(m_seekBarL.getProgress() + m_seekBarL.getKeyProgressIncrement());
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                //播放暂停键
                output("KeyEvent.KEYCODE_DPAD_CENTER onClickPlayButton");
                onClickPlayButton();
                break;
            default:
                bHandled = super.onKeyUp(keyCode, event);
                break;
        }

        return bHandled;
    }

    /**
     * Number of repeats in the current left or right hold; it is logged and reset on key up.
     */
    private int mKeyHoldCount = 0;

    /**
     * Back and directional keys: back finishes from portrait or download mode and otherwise
     * returns from landscape to portrait; left and right move the landscape seek bar by its key
     * step.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bHandled = true;
        output("onKeyDown in");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Download-page mode stops everything and finishes whatever the orientation.
                if (mFrom == 7) {
                    mRefreshHandler.removeMessages(MSG_GET_POSITION);
                    stopPlayback();
                    onClickStopButton();
                    finish();
                    bHandled = super.onKeyDown(keyCode, event);
                    break;
                }
                // In portrait, back stops playback and closes the screen.
                if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mRefreshHandler.removeMessages(MSG_GET_POSITION);
                    stopPlayback();
                    onClickStopButton();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    finish();
                    return super.onKeyDown(keyCode, event);
                }
                // In landscape, back only requests portrait and sets the lock state; the screen
                // stays open.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (!isLockScreen) {
                    setLockButton(isLockScreen);
                    isLockScreen = !isLockScreen;
                }
                delayCleanScreenOrientation();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!mKeyHolding) {

                }
                mKeyHolding = true;
                mKeyHoldCount++;
                output("KeyDown:" + m_seekBarL.getProgress() + "/"
                        + m_seekBarL.getMax() + "??"
                        + m_seekBarL.getKeyProgressIncrement()
                        + " flag=" + m_bSeekBarTouch
                        + ", holding=" + mKeyHoldCount);

                // A bar with max 0 has nothing to step through.
                if (m_seekBarL.getMax() == 0) {
                    break;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    m_seekBarL.setProgress(m_seekBarL.getProgress() - m_seekBarL.getKeyProgressIncrement());
                else
                    m_seekBarL.setProgress(m_seekBarL.getProgress() + m_seekBarL.getKeyProgressIncrement());

                break;
            default:
                bHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return bHandled;
    }

    /**
     * Identifies this screen to the panel framework as the film detail panel.
     */
    @Override
    public int getPanelID() {
        return PanelInfo.ID_FilmDetail;
    }

    /**
     * Binds the video surface view, routes its touches to the gesture detector, and registers this
     * activity as the holder callback with an RGBA_8888 format.
     */
    public void createPorSurface() {
        output("createPorSurface");
        m_svMain = (voSurfaceView) findViewById(R.id.svVideo);
        m_svMain.setClickable(true);
        m_svMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A gesture the detector consumed ends here; otherwise a finger lift calls
                // endGesture to apply a pending seek and hide the overlay.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        endGesture();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        if (m_svMain != null) {
            m_svMain.setVisibility(View.VISIBLE);
        }

        getWindow().setFormat(PixelFormat.UNKNOWN);
        m_shMain = m_svMain.getHolder();
        m_shMain.addCallback(this);
        m_shMain.setFormat(PixelFormat.RGBA_8888);
    }


    /**
     * Tells the player the surface change is complete.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        output("surfaceChanged");
        m_cPlayer.setSurfaceChangeFinished();
    }

    /**
     * Records the orientation and surface state and resumes a suspended player unless it was
     * stopped by stopVideo or by the behavior manager.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        output("surfaceCreated");
        Surface sf = m_svMain.getHolder().getSurface();
        m_iCurOrientation = this.getResources().getConfiguration().orientation;
        if (!sf.isValid()) {
            output("surfaceCheck  surfaceCreated,Surface is invalid");
        }
        m_isSurfaceCreated = true;

        if (!m_isPlayerStop) {
            if (!m_isAppStop) {
                if (m_isResume == true) {
                    m_cPlayer.resume(m_svMain);
                    m_isResume = false;
                }
            }
        }
    }

    /**
     * With no resume pending, the player's view is detached so it does not render to a surface
     * that is gone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        output("surfaceDestroyed");
        m_isSurfaceCreated = false;
        if (m_isResume == false)
            m_cPlayer.setPlayView(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanged(newConfig.orientation);
    }

    /**
     * On a real orientation change it swaps between the portrait bars with the 16:9 area and the
     * landscape full-screen bars with auto-hide, then resets the video to its original aspect
     * ratio.
     */
    private void configurationChanged(int nOrientation) {

        if (nOrientation != m_iCurOrientation) {
            m_iCurOrientation = nOrientation;
            if (m_bShowBottomBar) {
                m_bottomBarP.setVisibility(View.VISIBLE);
                m_bottomBarL.setVisibility(View.VISIBLE);
            }

            if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {

                setFullScreen(false);
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);

                m_bottomBarL.setVisibility(View.GONE);
                m_bottomBarP.setVisibility(View.VISIBLE);
                m_topBarP.setVisibility(View.VISIBLE);
                m_topBarL.setVisibility(View.GONE);

                m_layoutRightTools.setVisibility(View.GONE);

                setSurfaceSize();
            } else {
                setFullScreen(true);
                m_bottomBarL.setVisibility(View.VISIBLE);
                m_topBarP.setVisibility(View.GONE);
                m_topBarL.setVisibility(View.VISIBLE);
                m_bottomBarP.setVisibility(View.GONE);

                m_layoutRightTools.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                m_rlMiddle.setLayoutParams(lp);

                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
            }
            // The aspect ratio goes back to ORIGINAL on every rotation, replacing any ratio
            // reported by the player.
            m_nAspectRatio = VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_ORIGINAL;
            m_cPlayer.updateToDefaultVideoSize(m_nAspectRatio);
        }
    }

    /**
     * Sets the video area to full width; in portrait its height is a 16:9 frame plus 44 dp for the
     * bar (1080 px wide gives 607 px plus 44 dp), and in landscape it is the full screen height.
     */
    private void setSurfaceSize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_rlMiddle.getLayoutParams();
        int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int nScreenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        lp.height = nScreenWidth * 9 / 16 + Tools.dip2px(getBaseContext(), 44.0f);
        if (m_iCurOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = nScreenHeight;
        }

        lp.width = nScreenWidth;
        m_rlMiddle.setLayoutParams(lp);
        MyLog.e("video width = " + lp.width + " height=" + lp.height);
    }

    /**
     * Applies w and h to the surface view's layout params; x and y only appear in the log.
     */
    public void SetSurfaceRect(int x, int y, int w, int h)
    {
        if (w > 1 || h > 1)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_svMain.getLayoutParams();
            lp.width = w;
            lp.height = h;
            m_svMain.setLayoutParams(lp);
        }
        else
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_svMain.getLayoutParams();
            lp.width = w;
            lp.height = h;
            m_svMain.setLayoutParams(lp);
            output("[0]x=" + x + "y=" + y + "w=" + lp.width + "h=" + lp.height);
        }
    }

    /**
     * Landscape adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; portrait clears both so the status
     * bar returns.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }

    }

    /**
     * Play/pause toggle driven by m_PlayerState: IDLE and PLAYCOMPLETED schedule an open in 200
     * ms, STARTED pauses, PAUSED switches to the pause icon and calls the player, and STOPPED goes
     * back to IDLE for the next click.
     */
    private void onClickPlayButton() {
        mRefreshHandler.sendEmptyMessage(MSG_HIDE_BIG_PLAY);

        // The local state is first resynced from CPlayer's status, so a pause made by the player
        // itself or by the behavior manager is seen here.
        if ((m_PlayerState == AMMF_STATE.STARTED) || (m_PlayerState == AMMF_STATE.PAUSED)) {
            if (m_cPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
                m_PlayerState = AMMF_STATE.STARTED;
            } else if (m_cPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                m_PlayerState = AMMF_STATE.PAUSED;
            }
        }

        output("player state = " + m_PlayerState);

        switch (m_PlayerState) {
            case IDLE:
                output("onClick,but_open:begin");
                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
                output("onClick,but_open:End");

                break;
            case STARTED:
                if (m_cPlayer != null) {
                    output("onClick,but_pause:begin");
                    m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
                    m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);
                    m_PlayerState = AMMF_STATE.PAUSED;
                    m_cPlayer.pause();
                    output("onClick,but_pause:end");
                }
                switchBarDisplay(true, false);
                break;
            // Only resets the duration and the state; the next click then goes through the IDLE
            // open path.
            case STOPPED:
                output("onClick,but_play:begin");
                if (m_cPlayer != null) {
                    m_lDuration = 0;
                    m_PlayerState = AMMF_STATE.IDLE;


                    output("onClick,but_play:end");
                }

                break;
            case PAUSED:
                output("onClick,PAUSED:begin");

                if (m_cPlayer != null) {
                    m_PlayerState = AMMF_STATE.STARTED;

                    m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                    m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
                    m_cPlayer.pause();
                    output("onClick,PAUSED:end");
                }
                switchBarDisplay(true, true);
                break;
            // Replay clears the behavior stop flag so playerStart will start again.
            case PLAYCOMPLETED:
                m_isAppStop = false;
                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_OPEN, 200);
                break;
            default:
                break;
        }
    }

    /**
     * Resets labels, icons and bars and stops playback, which saves the resume position first.
     */
    private void onClickStopButton()
    {
        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
        m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

        m_tvDurationL.setText(TimeTools.stringForTime(0));
        m_tvDurationP.setText(TimeTools.stringForTime(0));

        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_play_selector);
        m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_play_selector);

        m_seekBarL.setProgress(0);
        m_seekBarL.setSecondaryProgress(0);
        m_seekBarP.setProgress(0);
        m_seekBarP.setSecondaryProgress(0);

        stopPlayback();
        PlayerTools.controlBackLight(this, false);
        if (m_lLoadType == 1) {
            PanelManage.getInstance().PopView(null);
        }

    }

    /**
     * Every click restarts the 5 s hide timer before the button-specific handling.
     */
    @Override
    public void onClick(View arg0) {
        mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);

        mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
        switch (arg0.getId()) {
            // Toggles the lock and locks to the orientation the device shows now.
            case R.id.btnLockScreen:
                //点击锁屏，锁定为当前屏幕方向
                isLockScreen = !isLockScreen;

                setLockButton(isLockScreen);

                m_iCurOrientation = this.getResources().getConfiguration().orientation;

                LockTheScreen(isLockScreen, m_iCurOrientation);
                break;
            // Favorites work only once the player has started.
            case R.id.btnRightFav:
            case R.id.btnFavP:
                if (m_isPlayerRun)
                {
                    addFav();
                    Toast.makeText(context, "你已经点击了收藏", Toast.LENGTH_SHORT).show();
                }
                break;
            // Needs a loaded detail; Download.parseStringFromUrl reads the play URL's segment list
            // with the handler and content code passed in.
            case R.id.btnRightDown:
            case R.id.btnDownP:
            {
                if (mRDJJObj != null) {
                    List<String> TsUrls = new ArrayList<String>();
                    Download.parseStringFromUrl(mRealPlayUrl, TsUrls, mRefreshHandler, mContentCode);
                }
            }
            break;
            // Portrait back button: stops playback and pops the panel.
            case R.id.btnBackP:
                mRefreshHandler.removeMessages(MSG_GET_POSITION);
                stopPlayback();
                PanelManage.getInstance().PopView(null);
                break;
            // In landscape it goes back to portrait and unlocks; in download mode it closes the
            // screen.
            case R.id.btnBackL:
                if (mFrom == 7) {
                    mRefreshHandler.removeMessages(MSG_GET_POSITION);
                    stopPlayback();
                    onClickStopButton();
                    finish();
                    break;
                }
                //横屏状态下点击返回：切回竖屏并解除锁屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (isLockScreen) {
                    isLockScreen = !isLockScreen;
                    setLockButton(isLockScreen);
                }
                delayCleanScreenOrientation();

                break;
            // Episode popup: 99 numbered entries in a grid, 200 px wide and full height, dismissed
            // by a touch on its content.
            case R.id.btnSelectionsL:
                Toast.makeText(getBaseContext(), "选集", Toast.LENGTH_SHORT).show();

                View pop_contentSelections = getLayoutInflater().inflate(R.layout.pop_player_episode, null, false);
                GridView gv_epi = (GridView) pop_contentSelections.findViewById(R.id.gvPopEpi);

                List<Map<String, Object>> ep_content = new ArrayList<Map<String, Object>>();
                Map<String, Object> ductnew = new HashMap<String, Object>();
                for (int i = 0; i < 99; i++) {
                    ductnew.put("TITLE", i + "");
                    ep_content.add(ductnew);
                }

                SimpleAdapter epi_list = new SimpleAdapter(this, ep_content, R.layout.pop_episode_item, new String[]{"TITLE"}, new int[]{R.id.pop_epi_itemname});
                gv_epi.setAdapter(epi_list);
                mPopupWindow = new PopupWindow(pop_contentSelections, 200, ViewGroup.LayoutParams.MATCH_PARENT, true);
                mPopupWindow.setAnimationStyle(R.style.AnimationFade);
                mPopupWindow.showAsDropDown(arg0);

                pop_contentSelections.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                        return false;
                    }
                });
                break;
            // Definition popup listing three quality names; choosing one changes nothing except
            // that a touch dismisses the popup.
            case R.id.btnDefinitionL:
                Toast.makeText(getBaseContext(), "清晰度", Toast.LENGTH_SHORT).show();

                View pop_contentDefinitional = getLayoutInflater().inflate(R.layout.pop_player_definition, null, false);
                ListView lv_selection = (ListView) pop_contentDefinitional.findViewById(R.id.lvSelection);

                List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
                Map<String, Object> defi1 = new HashMap<String, Object>();

                defi1.put("TITLE", "标清");
                contentList.add(defi1);
                Map<String, Object> defi2 = new HashMap<String, Object>();
                defi2.put("TITLE", "高清");
                contentList.add(defi2);
                Map<String, Object> defi3 = new HashMap<String, Object>();
                defi3.put("TITLE", "超高清");
                contentList.add(defi3);
                SimpleAdapter contentList_adapter = new SimpleAdapter(this, contentList, R.layout.pop_episode_item, new String[]{"TITLE"}, new int[]{R.id.pop_epi_itemname});
                lv_selection.setAdapter(contentList_adapter);
                mPopupWindow = new PopupWindow(pop_contentDefinitional, 200, ViewGroup.LayoutParams.MATCH_PARENT, true);
                mPopupWindow.setAnimationStyle(R.style.AnimationFade);
                mPopupWindow.showAsDropDown(arg0);

                pop_contentDefinitional.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                        return false;
                    }
                });
                break;
            // Steps 20 s back from the position relative to the left edge, clamped at 0, and seeks
            // by fraction of the duration; for example 100 s back to 80 s of 600 s seeks to about
            // 0.133.
            case R.id.btnBackwardL:
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
                if (isGestureSeek) {
                    m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;
                    m_nCurrentTime = m_nCurrentTime - SEEK_STEP;
                    if (m_nCurrentTime < 0) {
                        m_nCurrentTime = 0;
                    }
                    long nDuration = m_nMaxTime - m_nMinTime;
                    float seekpoint = (float) m_nCurrentTime / nDuration;
                    m_cPlayer.seekTo(seekpoint);

                    long nPos = m_nCurrentTime - m_nMinTime;
                    if (nDuration > 0) {
                        int progress = (int) (100 * nPos / nDuration);
                        m_seekBarP.setProgress(progress);
                        m_seekBarL.setProgress(progress);
                    }
                }
                break;
            // Steps 20 s forward and seeks only while the target stays at or before the right
            // edge, so near the end the press does nothing.
            case R.id.btnForwardL:
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);

                mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
                if (isGestureSeek) {
                    m_nCurrentTime = m_cPlayer.getCurrentPosition() - m_nMinTime;
                    m_nCurrentTime = m_nCurrentTime + SEEK_STEP;
                    if (m_nCurrentTime <= m_nMaxTime) {
                        long nDuration = m_nMaxTime - m_nMinTime;
                        float seekpoint = (float) m_nCurrentTime / nDuration;
                        m_cPlayer.seekTo(seekpoint);

                        long nPos = m_nCurrentTime - m_nMinTime;
                        if (nDuration > 0) {
                            int progress = (int) (100 * nPos / nDuration);
                            m_seekBarP.setProgress(progress);
                            m_seekBarL.setProgress(progress);
                        }
                    }

                }
                break;
            case R.id.btnLinkL:
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                break;
            // The landscape stop falls through to share the portrait stop handling after
            // cancelling the hide timer.
            case R.id.btnStopL:
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
            case R.id.btnStopP:
                onClickStopButton();
                break;
            case R.id.btnPlayL:
            case R.id.btnPlayP:
                output("btnPlayP onclick");
                onClickPlayButton();
                break;
            case R.id.btnFullL:
                //切回竖屏并解除锁屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (isLockScreen) {
                    isLockScreen = !isLockScreen;
                    setLockButton(isLockScreen);
                }
                delayCleanScreenOrientation();
                break;
            case R.id.btnFullP:
                //切换为横屏并解除锁屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (isLockScreen) {
                    isLockScreen = !isLockScreen;
                    setLockButton(isLockScreen);
                }
                delayCleanScreenOrientation();
                break;
            case R.id.btnMuteL:
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                mIsMute = !mIsMute;
                setMute(mIsMute);
                break;
            // The big play image asks about resuming the last position, then runs the play toggle.
            case R.id.img_play_big:
                m_img_play_big.setVisibility(View.GONE);
                showLastTimeProgramDialog(mParameter.realUrl);
                onClickPlayButton();
                break;
            default:
                break;

        }
    }

    /**
     * Locks to the current orientation or releases it; a landscape device at 270 degrees maps to
     * reverse landscape first, but anything other than portrait is finally requested as plain
     * landscape, and locking cancels the pending release.
     */
    public void LockTheScreen(boolean isLockScreen, int m_iCurOrientation) {
        if (isLockScreen) {
            if (m_iCurOrientation != Configuration.ORIENTATION_PORTRAIT) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        m_iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        m_iCurOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        break;
                }
            }
            if (m_iCurOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mRefreshHandler.removeMessages(MSG_DELAYED_ORIENTATION);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        }

    }

    /**
     * Looks up a favorite whose pid equals the given id and sets the favorite flag and buttons
     * from the result; a database error keeps the previous flag.
     */
    private void favor(String id) {
        try {
            CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("pid", "=", id));
            if (c != null) {
                isFavor = true;
            } else {
                isFavor = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        MyLog.e("favor id =" + id + "  isFavor=" + isFavor);
        setFavButton(isFavor);
    }

    /**
     * Toggles the favorite for the current item: adding builds a record (series keyed by the
     * series code with the episode as pid, single items by mId), replaces any earlier record for
     * the item and keeps at most 50 by dropping one when the count reaches 50; removing deletes by
     * mId or by mPid.
     */
    private void addFav() {
        boolean isSeries = false;
        if (!isFavor) {
            // Nothing is added until a detail and an id are known.
            if (mDetailRDJJObj == null || mId == null || "".equals(mId)) {
                return;
            }
            isFavor = true;
            CollectDO coll = new CollectDO();
            String id;
            coll.name = mRDJJObj.getName();
            if ("电视剧".equals(mCategoryType.name) || mRDJJObj.getSeriesItems() != null) {
                // For a series the episode code whose index equals mId becomes mPid; with no match
                // the previous mPid stays.
                for(int i=0;mRDJJObj.getSeriesItems() != null && i<mRDJJObj.getSeriesItems().size();i++){
                    if (mRDJJObj.getSeriesItems().get(i).getIndex().equals(mId)) {
                        mPid = mRDJJObj.getSeriesItems().get(i).getCode();
                        break;
                    }
                }
                id = mRDJJObj.getCode();
                isSeries = true;
            } else {
                id = mId;
                mPid = mId;
                if (mPid != null && mPid != "") {
                    id = mPid;
                }
            }
            coll.pid = mPid;
            coll.folder_name = mFolder.getName();
            coll.folder_code = mCid;
            coll.cid = id;
            coll.type = mCategoryType.type_name;
            coll.time = System.currentTimeMillis();
            // The picture is read from the first detail of the screen, not from the current
            // episode.
            coll.pic = mDetailRDJJObj.getImageFiles().get(0).getUrl();
            try {
                CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", id));
                if (c != null && !isSeries) {
                    MyLog.Loge("------", c.id + "");
                    dbUtils.deleteById(CollectDO.class, c.id);

                } else {
                    CollectDO aDo = dbUtils.findFirst(Selector.from(CollectDO.class).where("pid", "=", coll.pid).and("cid", "=", id));
                    if (aDo != null) {
                        dbUtils.deleteById(CollectDO.class, aDo.id);
                    }
                    if (dbUtils.count(CollectDO.class) >= 50) {
                        dbUtils.delete(dbUtils.findFirst(CollectDO.class));
                    }
                }
                dbUtils.save(coll);
            } catch (DbException e) {
                e.printStackTrace();
            }

            ShowMessage.TostMsg("收藏成功");
        } else {
            isFavor = false;
            try {
                CollectDO c = dbUtils.findFirst(Selector.from(CollectDO.class).where("cid", "=", mId));
                if (c != null && !isSeries) {
                    dbUtils.deleteById(CollectDO.class, c.id);
                } else {
                    CollectDO aDo = dbUtils.findFirst(Selector.from(CollectDO.class).where("pid", "=", mPid));
                    if (aDo != null) {
                        dbUtils.deleteById(CollectDO.class, aDo.id);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            ShowMessage.TostMsg("取消收藏");
        }
        setFavButton(isFavor);

    }

    /**
     * Writes a history record for the current item when a detail and id exist; a series that
     * already has a record for this episode only gets its time updated, and otherwise older copies
     * are replaced and the table is held under 50 by dropping one record.
     */
    private void addHistory() {
        boolean isSeries = false;
        if (mRDJJObj != null && !(mId == null || "".equals(mId))) {
            PlayHistoryDO ph = new PlayHistoryDO();
            ph.name = mRDJJObj.getName();
            String id;
            if("电视剧".equals(mCategoryType.name) || mRDJJObj.getSeriesItems() != null)
            {
                for (int i = 0; mRDJJObj.getSeriesItems() != null && i < mRDJJObj.getSeriesItems().size(); i++) {
                    if (mRDJJObj.getSeriesItems().get(i).getIndex().equals(mId)) {
                        mPid = mRDJJObj.getSeriesItems().get(i).getCode();
                        break;
                    }
                }
                id = mRDJJObj.getCode();
                isSeries = true;

            } else {
                id = mId;

                if (mPid != null && !"".equals(mPid)) {
                    id = mPid;
                }
            }
            ph.folder_name = mFolder.getName();
            ph.folder_code = mCid;
            ph.cid = id;
            ph.type = mCategoryType.type_name;
            if(mRDJJObj.getImageFiles()!= null && mRDJJObj.getImageFiles().size()>0 && mRDJJObj.getImageFiles().get(0).getUrl() != null){
                ph.pic = mRDJJObj.getImageFiles().get(0).getUrl();
            }
            ph.date_time = TimeTools.getDateLong(System.currentTimeMillis());
            ph.time = System.currentTimeMillis();
            ph.pid = mPid;
            ph.duration = m_lDuration;
            ph.current_time = m_nCurrentTime;
            try {
                PlayHistoryDO c = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).where("cid", "=", ph.cid));
                // A single item's earlier record is deleted before the new one is saved, so each
                // item appears once.
                if (c != null && !isSeries) {
                    dbUtils.deleteById(PlayHistoryDO.class, c.id);

                } else {
                    PlayHistoryDO series = dbUtils.findFirst(Selector.from(PlayHistoryDO.class).where("pid", "=", ph.pid));
                    // Same episode of a series: the existing record's time moves to now and no new
                    // record is saved.
                    if(series != null && isSeries){
                        series.time = ph.time;
                        dbUtils.update(series);
                        return;
                    }
                    if (dbUtils.count(PlayHistoryDO.class) >= 50) {
                        dbUtils.delete(dbUtils.findFirst(PlayHistoryDO.class));
                    }
                }
                dbUtils.save(ph);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Queues a download of the current item over Wi-Fi or when Constants.isSwitchOn is set; the
     * record gets the referrer built from Constants.baseUrl and the content code, the segment
     * list, the name and the first picture.
     */
    private void addDownload(List<String> tsUrls)
    {
        if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context))
        {
            if (isDownloaded) {
                ShowMessage.TostMsg("已下载");
            } else {
                isDownloaded = true;
                setDownloadButton(isDownloaded);
                // Without a play URL yet the button is still marked downloaded, and only a wait
                // message is shown.
                if (mRealPlayUrl != null && !"".equals(mRealPlayUrl)) {
                    String url = mRDJJObj.getImageFiles().get(0).getUrl();

                    String refer = Constants.baseUrl + mContentCode;
                    String DownloadData = mRDJJObj.getName();
                    String episode = "";
                    ShowMessage.TostMsg("开始下载");
                    Download dld = new Download(refer, mRealPlayUrl,tsUrls , mContentCode, 0, "", DownloadData, url, episode);
                    Constants.downloads.add(dld);
                } else {
                    ShowMessage.TostMsg("正在获取播放地址，请稍后");
                }
            }


        } else {
            ShowMessage.TostMsg("只能在wifi模式下下载");
        }
    }

    private void updatePlayRecordProgressByAssetId(String fenji_id, String where) {
    }

    /**
     * Swaps the lock button's top icon between locked and unlocked.
     */
    private void setLockButton(boolean isLock) {
        Drawable drawableTop;
        if (isLock) {
            drawableTop = this.getResources().getDrawable(R.drawable.player_screen_lock);
        } else {
            drawableTop = this.getResources().getDrawable(R.drawable.player_screen_unlock);
        }
        m_btnLockScreen.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    /**
     * Updates both favorite buttons: the portrait image button and the landscape button's top
     * icon.
     */
    private void setFavButton(boolean isFav) {
        Drawable drawableTop;
        if (isFav) {
            drawableTop = this.getResources().getDrawable(R.drawable.player_topp_btn_fav_p);
            m_btnFavP.setImageResource(R.drawable.player_topp_btn_fav_p);
        } else {
            drawableTop = this.getResources().getDrawable(R.drawable.player_topp_btn_fav_n);
            m_btnFavP.setImageResource(R.drawable.player_topp_btn_fav_n);
        }

        m_btnRightFav.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    /**
     * Updates both download buttons the same way as the favorite buttons.
     */
    private void setDownloadButton(boolean isDownload) {
        Drawable drawableTop;
        if (isDownload) {
            drawableTop = this.getResources().getDrawable(R.drawable.player_topp_btn_down_p);
            m_btnDownP.setImageResource(R.drawable.player_topp_btn_down_p);
        } else {
            drawableTop = this.getResources().getDrawable(R.drawable.player_topp_btn_down_n);
            m_btnDownP.setImageResource(R.drawable.player_topp_btn_down_n);
        }
        m_btnRightDown.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    /**
     * Touch gestures on the video: a tap toggles the bars, vertical swipes near the right or left
     * edge set volume or brightness, and a mostly horizontal swipe previews a seek that endGesture
     * applies.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * While playing, a tap hides the bars (auto-hide); while paused or without a player, it
         * keeps them shown.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (m_cPlayer != null && m_cPlayer.getPlayerStatus() != VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED)
                switchBarDisplay(false, true);
            else
                switchBarDisplay(true, false);
            return super.onSingleTapUp(e);
        }

        /**
         * Works from the raw start and current positions of the swipe rather than the per-step
         * distances.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            float mOldX;
            float mOldY;
            int y;
            int x;

            Display disp = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int windowWidth = dm.widthPixels;
            int windowHeight = dm.heightPixels;

            // In portrait the height used for swipe ratios comes from the video size when known;
            // otherwise a 16:9 strip is used, 1080 px wide giving 607 px.
            if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (m_nVideoWidth > 0 && m_nVideoHeight > 0)//如果音频没有video size
                    windowHeight = m_nVideoWidth * windowWidth / m_nVideoHeight;
                else
                    windowHeight = windowWidth * 9 / 16;
            }


            mOldX = e1.getRawX();
            mOldY = e1.getRawY();
            x = (int) e2.getRawX();
            y = (int) e2.getRawY();
            float ee = mOldY - y;
            output("windowWidth" + windowWidth + "windowHeight" + windowHeight + "disp.getHeight()" + disp.getHeight() + "mOldY - y" + ee + "mOldY" + mOldY + "y" + y);

            // 右侧竖向滑动调节音量，左侧竖向滑动调节亮度
            if (mOldX > windowWidth * 4.0 / 5) {
                // Vertical moves of 30 px or less are ignored; the rightmost fifth sets volume and
                // the leftmost fifth brightness, each by the vertical distance as a share of the
                // height.
                if (Math.abs(mOldY - y) > 30)
                    onVolumeSlide((mOldY - y) / windowHeight);
            } else if (mOldX < windowWidth / 5.0) {
                if (Math.abs(mOldY - y) > 30)

                    onBrightnessSlide((mOldY - y) / windowHeight);
            }

            // Seeking by swipe needs a started, non-live player that is not buffering.
            if (m_PlayerState != AMMF_STATE.STARTED || mParameter.isLive || isGestureSeek == false) {
            } else {
                // Horizontal wins when its distance exceeds the vertical one and 50 px.
                if (Math.abs(x - mOldX) > Math.abs(y - mOldY) && Math.abs(x - mOldX) > 50) {
                    m_nCurrentTime = m_cPlayer.getCurrentPosition();
                    m_nMaxTime = m_cPlayer.getRightPosition();
                    m_nMinTime = m_cPlayer.getLeftPosition();

                    long nDuration = m_nMaxTime - m_nMinTime;
                    long nPos = m_nCurrentTime - m_nMinTime;
                    if (nDuration > 0) {
                        int progress = (int) (100 * nPos / nDuration);
                        m_seekBarP.setProgress(progress);
                        m_seekBarL.setProgress(progress);
                    }
                    // The swipe's share of the width scales the duration: 200 px on a 1000 px
                    // screen over 600 s gives 120 s, added to the current offset and clamped to
                    // 0..duration.
                    long seek_temp = (int) ((x - mOldX) / windowWidth * nDuration);//当前播放时间加秒数
                    seekvalue = nPos + seek_temp;
                    seekvalue = (seekvalue > nDuration) ? nDuration : seekvalue;
                    seekvalue = (seekvalue < 0) ? 0 : seekvalue;

                    if (seek_temp > 0)
                        m_imgvLogo.setImageResource(R.drawable.player_gesture_forward);
                    else
                        m_imgvLogo.setImageResource(R.drawable.player_gesture_rewind);
                    m_llLogo.setVisibility(View.VISIBLE);

                    String playDuration = m_tvDurationL.getText().toString();
                    String playCurrent = TimeTools.stringForTime(seekvalue);
                    m_tvPlaySeekProgress.setText(playCurrent + "/" + playDuration);


                    if (nDuration > 0) {
                        int progress = (int) (100 * nPos / nDuration);
                        m_seekBarP.setProgress(progress);
                        m_seekBarL.setProgress(progress);
                    }
                    m_tvCurrentTimeL.setText(playCurrent);
                    mSeektime++;
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Resets the volume and brightness gesture state, applies a pending swipe seek as seekvalue
     * over the duration, and hides the overlay 500 ms later.
     */
    private void endGesture() {
        mGestureVolume = -1;
        mBrightness = -1f;
        if (mSeektime > 0) {
            long nDuration = m_nMaxTime - m_nMinTime;
            float seekpoint = (float) seekvalue / nDuration;//注意：此处seekpoint已经考虑了m_nMinTime
            m_cPlayer.seekTo(seekpoint);
        }

        mSeektime = 0;
        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Adds the swipe share of the full range to the stream index captured at the start: swiping up
     * half the height on a 15-step stream from 4 gives 11, clamped to 0..15, then shown and stored
     * as a percentage.
     */
    private void onVolumeSlide(float percent) {
        if (mGestureVolume == -1) {
            mGestureVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mGestureVolume < 0) {
                mGestureVolume = 0;
            }
            m_imgvLogo.setImageResource(R.drawable.video_volumn_bg);
            m_llLogo.setVisibility(View.VISIBLE);
        }
        int index = (int) (percent * mTotalVolume) + mGestureVolume;
        if (index > mTotalVolume) {
            index = mTotalVolume;
        } else if (index < 0) {
            index = 0;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_PLAY_SOUND);
        int volume_progress = index * 100 / mTotalVolume;
        m_tvPlaySeekProgress.setText(volume_progress + "%");
        setVolume(volume_progress);
    }

    /**
     * Starts from the window brightness, or 0.5 when it is unset (0 or below), and adds the swipe
     * share, clamped by setBrightness; the overlay shows it as a percentage.
     */
    private void onBrightnessSlide(float percent) {

        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.0f) {
                mBrightness = 0.5f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
            m_imgvLogo.setImageResource(R.drawable.player_brightness_bg);
            m_llLogo.setVisibility(View.VISIBLE);
        }
        mBrightness = setBrightness(mBrightness + percent);

        int progress = (int) (mBrightness * 100);
        m_tvPlaySeekProgress.setText(progress + "%");
    }

    /**
     * Reads an int from the "guide" preferences, 0 when missing.
     */
    private int getShareValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * rtsp URIs open as they are; other URIs are converted to a file path first.
     */
    private void openUri(Uri uri) throws IllegalArgumentException, IllegalStateException, IOException {
        output("openFileStr openUri" + uri.toString());
        if (uri.toString().startsWith("rtsp://")) {
            openFileStr(uri.toString());
        } else {
            String path = PlayerTools.uriToFilePath(this, uri);
            output("Convert URI " + uri + " to: " + path);
            openFileStr(path);
        }
    }

    /**
     * Opens a URL: queues the linking text, rejects invalid input or a finishing activity, records
     * the URL as the resume key, stops any current video, creates the native player on first use
     * and starts it, then resets the labels and duration.
     */
    private void openFileStr(String str) throws IllegalArgumentException, IllegalStateException, IOException {
        mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
        mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
        // The linking text appears 2 s later unless buffering or a local open cancels it.
        mRefreshHandler.sendEmptyMessageDelayed(MSG_SHOW_PLAY_LINKING, 2000);

        boolean bValid = PlayerTools.isInputTextValid(str);
        if (!bValid || isFinishing()) {
            return;
        }
        // Local files skip the linking and loading texts and show the playing state at once.
        if(isLocal){
            mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LINKING);
            mRefreshHandler.removeMessages(MSG_SHOW_PLAY_LOADING);
            m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
            m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
            m_PlayerState = AMMF_STATE.STARTED;
        }
        m_strURL = str;
        mParameter.realUrl = str; // the key of the pause-position cache

        if (m_isPlayerCreated) {
            stopVideo();
        }

        m_cPlayer.setPlayerURL(str);

        if (m_isPlayerCreated == false) {
            m_cPlayer.createPlayer();
            m_isPlayerCreated = true;
        }

        playerStart();

        m_PlayerState = AMMF_STATE.PREPARING;
        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
        m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

        m_tvDurationL.setText(TimeTools.stringForTime(0));
        m_tvDurationP.setText(TimeTools.stringForTime(0));

        m_lDuration = 0;
    }

    /**
     * For synchronous sources the open is finished when start returns, so the stop flag is cleared
     * and the player becomes the asset here.
     */
    private void syncOpenPreparation() {
        if (m_cPlayer.getPlayerSourceFlag() == VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC) {
            m_isPlayerStop = false;
            m_asset = m_cPlayer;
        }
    }

    /**
     * Shows or hides the bars for the current orientation; hiding happens only when the bottom bar
     * is flagged shown and open is false, and showing can queue an auto-hide 5 s later.
     */
    public void switchBarDisplay(boolean open, boolean bAutoHide) {
        int curDisplay = (m_bShowBottomBar ? 1 : 0) + (m_bShowTopBar ? 2 : 0);
        if (m_iCurOrientation == Configuration.ORIENTATION_PORTRAIT) {
            m_topBarL.setVisibility(View.GONE);
            if (m_bShowBottomBar && !open) {
                m_layoutRightTools.setVisibility(View.GONE);
                m_bottomBarP.setVisibility(View.GONE);
                m_bottomBarL.setVisibility(View.GONE);
                m_topBarP.setVisibility(View.GONE);
            } else {
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                if (bAutoHide) {
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
                }

                m_layoutRightTools.setVisibility(View.GONE);
                m_bottomBarP.setVisibility(View.VISIBLE);
                m_bottomBarL.setVisibility(View.GONE);
                m_topBarP.setVisibility(View.VISIBLE);
            }
        } else {

            if (m_bShowBottomBar && !open) {
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                m_topBarP.setVisibility(View.GONE);
                m_bottomBarP.setVisibility(View.GONE);
                m_bottomBarL.setVisibility(View.GONE);
                m_topBarL.setVisibility(View.GONE);

                m_layoutRightTools.setVisibility(View.GONE);
            } else {
                mRefreshHandler.removeMessages(MSG_DELAYED_HIDE_BAR);
                if (bAutoHide) {
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_BAR, DELAYMILLIS_HIDE_BAR);
                }
                m_topBarP.setVisibility(View.GONE);
                m_bottomBarP.setVisibility(View.GONE);
                m_bottomBarL.setVisibility(View.VISIBLE);
                m_topBarL.setVisibility(View.VISIBLE);

                m_layoutRightTools.setVisibility(View.VISIBLE);
            }

        }
        // The bottom flag flips on every call whatever was shown, and the top flag flips when the
        // bottom flag was set before the call (display code 1 or 3).
        m_bShowBottomBar = !m_bShowBottomBar;
        if (curDisplay == 1 || curDisplay == 3)
        {
            if (m_topBarP != null) {
                m_bShowTopBar = !m_bShowTopBar;
            }

        }
    }

    /**
     * A finger lift on the activity outside the surface's own handling hides the bars.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switchBarDisplay(false, true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Resets labels, and unless the state is IDLE marks it STOPPED, saves the resume position,
     * stops the video and ends the polling messages.
     */
    @SuppressLint("DefaultLocale")
    protected void stopPlayback() {
        m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
        m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));

        m_tvDurationL.setText(TimeTools.stringForTime(0));
        m_tvDurationP.setText(TimeTools.stringForTime(0));

        if (m_PlayerState == AMMF_STATE.IDLE) {
            return;
        }
        m_PlayerState = AMMF_STATE.STOPPED;
        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
        m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
        // The position must be read before stopVideo, which stops the player and zeroes the stored
        // positions.
        saveProgramPostion();
        stopVideo();
        output("onClick,but_stop:end");
        PlayerTools.controlBackLight(this, false);
        mRefreshHandler.removeMessages(MSG_GET_POSITION);
        mRefreshHandler.removeMessages(MSG_GET_BUFFERINGPERCENT);
    }


    /**
     * Volume bar: each progress change, by user or code, goes to setVolume.
     */
    private SeekBar.OnSeekBarChangeListener m_volumeSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            setVolume(progress);
        }
    };
    /**
     * Position bars: a released drag copies its value to the other bar and seeks to progress/max;
     * with no duration both bars go back to 0.
     */
    private SeekBar.OnSeekBarChangeListener m_listenerSeekBar = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == m_seekBarL) {
                m_bSeekBarTouch = false;
                m_seekBarP.setProgress(seekBar.getProgress());

            } else if (seekBar == m_seekBarP) {
                m_bSeekBarTouch = false;
                m_seekBarL.setProgress(seekBar.getProgress());
            }

            if (m_nMaxTime - m_nMinTime == 0) {
                m_seekBarP.setProgress(0);
                m_seekBarL.setProgress(0);
            } else {
                float nCurrent = seekBar.getProgress();
                float nMax = seekBar.getMax();
                float seekPoint = nCurrent / nMax;
                m_cPlayer.seekTo(seekPoint);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Seeks during a progress change only when the portrait bar carries the "autoTest" tag,
        // which is then cleared so it applies once.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (m_seekBarP != null && m_seekBarP.getTag() != null && m_seekBarP.getTag() == "autoTest") {
                m_seekBarP.setTag(null);

                {
                    float nMax = seekBar.getMax();

                    float seekPoint = progress / nMax;
                    m_cPlayer.seekTo(seekPoint);
                }
            }
        }
    };

    /**
     * Looks up a saved position for the URL; with one and the dialog enabled, a non-cancelable
     * dialog offers resuming there or starting over, otherwise playback starts at once, jumping to
     * the saved position only when both launch flags are false.
     */
    private void showLastTimeProgramDialog(String m_strUrl) {
        getPosition(m_strUrl);
        if (mCurProgramPausePos > 0 && mShowLastTimeProgramDailog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(getString(R.string.play_from_breakpoint));
            builder.setPositiveButton(getString(R.string.player_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    WasuDetailPlayerActivity.this.setResult(RESULT_OK);
                    m_PlayerState = AMMF_STATE.STARTED;
                    if (m_cPlayer != null && m_isPlayerRun) {
                        m_cPlayer.start();
                        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                        m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
                        m_cPlayer.seekTo(mCurProgramPausePos);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.player_btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    mCurProgramPausePos = 0;
                    m_PlayerState = AMMF_STATE.STARTED;
                    if (m_cPlayer != null && m_isPlayerRun) {
                        m_cPlayer.start();
                        m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                        m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
                    }
                }

            });
            // The key listener consumes every key, so Back cannot close the dialog and a button
            // must be chosen.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            builder.setCancelable(false);

            // A second dialog is not stacked over one already showing.
            if (mLastTimeProgramDialog == null || (!mLastTimeProgramDialog.isShowing())) {
                mLastTimeProgramDialog = builder.show();
            }
        } else {
            if (m_cPlayer != null) {
                m_PlayerState = AMMF_STATE.STARTED;
                m_cPlayer.start();
                m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.player_port_pause_selector);
                m_imgBtnPlayPauseP.setBackgroundResource(R.drawable.player_port_pause_selector);
                if (!mShowLastTimeProgramDailog && !mStartFromBeginning) {
                    m_cPlayer.seekTo(mCurProgramPausePos);
                }
            }
        }
    }

    //历史记录暂停文件播放位置
    private int mCurPorgramRecordpos = -1;
    /**
     * Position in milliseconds found for the current URL, or the last saved one; 0 means start
     * from the beginning.
     */
    private long mCurProgramPausePos = 0;
    private int history_pause_total = 0;

    /**
     * Saves the current position for a non-live stream under the URL's slot, taking a new slot
     * when the URL has none: with 3 slots in use it takes slot 3 and the count becomes 4, and with
     * 21 in use it writes slot 0.
     */
    private void saveProgramPostion() {
        try {
            if (m_cPlayer != null && !mParameter.isLive) {
                mCurProgramPausePos = m_cPlayer.getCurrentPosition();
                output("saveProgramPostion:" + mCurProgramPausePos);
                if (mCurProgramPausePos > 0) {
                    if (mCurPorgramRecordpos < 0) {
                        if (history_pause_total >= MAX_HISTORY_PAUSE) {
                            mCurPorgramRecordpos = 0;

                        } else {
                            mCurPorgramRecordpos = history_pause_total++;
                        }

                    }
                    commitRecordData(PROGRAM_FLAG + mCurPorgramRecordpos, mCurProgramPausePos + BREAK_SIGN + mParameter.realUrl);
                    commitRecordData(HISTORY_PAUSE_TOTAL, history_pause_total);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same slot logic as saveProgramPostion, but with the position passed in instead of the
     * player's.
     */
    private void saveProgramPostionWhenError(int pos) {
        try {
            if (m_cPlayer != null && !mParameter.isLive) {
                mCurProgramPausePos = pos;

                if (mCurProgramPausePos > 0) {
                    if (mCurPorgramRecordpos < 0) {
                        if (history_pause_total >= MAX_HISTORY_PAUSE) {
                            mCurPorgramRecordpos = 0;

                        } else {
                            mCurPorgramRecordpos = history_pause_total++;
                        }

                    }
                    commitRecordData(PROGRAM_FLAG + mCurPorgramRecordpos, mCurProgramPausePos + BREAK_SIGN + mParameter.realUrl);
                    commitRecordData(HISTORY_PAUSE_TOTAL, history_pause_total);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scans the used slots for a record whose URL matches this one with any query part removed, so
     * "u?k=1" and "u?k=2" share a slot; the first match sets the position and, when it is
     * positive, the slot index.
     */
    private void getPosition(String m_strUrl) {
        if (m_strUrl == null || m_strUrl.length() == 0)
            return;

        int total = getProgramCount(this, HISTORY_PAUSE_TOTAL);
        history_pause_total = total;

        mCurProgramPausePos = 0;
        mCurPorgramRecordpos = -1;
        if (total > 0) {
            //去除播放地址中的问号及其之后的部分
            int paramPos = m_strUrl.indexOf("?");
            if (paramPos != -1) {
                m_strUrl = m_strUrl.substring(0, paramPos);
            }
            for (int i = 0; i < total; i++) {
                String programRds = getProgramRecordInfo(this, i);

                // Records without the separator, including the "No data record" default of an
                // empty slot, are skipped.
                int breakPos = programRds.indexOf(BREAK_SIGN);
                if (breakPos < 0 || !programRds.substring(breakPos + 1).replaceFirst("\\?.*", "").equals(m_strUrl))
                    continue;

                //同一地址只维护一个暂停位置信息。
                mCurProgramPausePos = Integer.parseInt(programRds.substring(0, breakPos));
                if (mCurProgramPausePos > 0) {
                    mCurPorgramRecordpos = i;
                }
                return;
            }
        }
    }

    /**
     * Returns the raw "position#url" text of a slot, or "No data record" when the slot is empty.
     */
    public String getProgramRecordInfo(Context context, int which) {
        SharedPreferences preferences = context.getSharedPreferences(PAUSE_CACHE, Context.MODE_PRIVATE);
        return preferences.getString(PROGRAM_FLAG + which, "No data record");
    }

    /**
     * Reads an int from the resume cache, 0 when missing.
     */
    private int getProgramCount(Context context, String programName) {
        SharedPreferences preferences = context.getSharedPreferences(PAUSE_CACHE, Context.MODE_PRIVATE);
        return preferences.getInt(programName, 0);
    }

    /**
     * Writes one String or Integer to the resume cache and reports whether the commit succeeded;
     * null keys or values, and other value types, are not written.
     */
    private boolean commitRecordData(String key, Object value) {
        boolean result = false;
        if (key == null || value == null)
            return result;

        SharedPreferences sharePrefer = getSharedPreferences(PAUSE_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefer.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }

        if (editor.commit()) {
            result = true;
        }

        return result;
    }

    /**
     * Removes one slot's record; the slot count is left as it is.
     */
    public boolean removePausePos(Context context, int which) {
        SharedPreferences sharePrefer = context.getSharedPreferences(PAUSE_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePrefer.edit();
        editor.remove(PROGRAM_FLAG + which);

        return editor.commit();
    }
}
