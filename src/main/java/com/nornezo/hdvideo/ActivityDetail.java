/*
 * Plays one catalog item (a movie, a series or variety episode, a live channel, or a downloaded
 * local file) in an embedded video surface, with detail tabs beneath it. The static launch methods
 * pack a Bundle that handleIntent unpacks. initData posts a catalog query; the parsed reply sets
 * mPlayUrl and posts MSG_START_PLAY, which asks the user-content server for saved history, and
 * that reply leads to openFileStr and the shared CPlayer. Player events come back through onEvent,
 * which seeks to the saved position and starts a one-second progress loop on mHandler. Lifecycle,
 * surface and player callbacks coordinate through shared flags and mPlayerState, and a side path
 * projects the URL to a TV over DLNA.
 */
package com.nornezo.hdvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.hdvideo.bean.CollectionJsonObj;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.bean.Verification;
import com.nornezo.hdvideo.components.DetailVarietySeriesLayout;
import com.nornezo.hdvideo.components.SeriesLayout;
import com.nornezo.hdvideo.dlna.tool.DeviceItem;
import com.nornezo.hdvideo.dlna.tool.DeviceManage;
import com.nornezo.hdvideo.dlna.tool.TVProjectionPlayer;
import com.nornezo.hdvideo.dlna.tool.profile;
import com.nornezo.hdvideo.dlna.tool.tvPopupMenu;
import com.nornezo.hdvideo.fragment.DetailFragment;
import com.nornezo.hdvideo.fragment.DetailLiveFragment;
import com.nornezo.hdvideo.fragment.DetailLiveProgramFragment;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager.APP_BEHAVIOR_EVENT_ID;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer.APP_UI_EVENT_ID;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.Download;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.NetWork;
import com.nornezo.hdvideo.utils.PlayerTools;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.StringUtils;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.hdvideo.utils.Tools;
import static com.nornezo.hdvideo.utils.Tools.findMediaFile;
import com.nornezo.sdk.models.item.Channel;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.MediaFile;
import com.nornezo.sdk.models.item.Schedule;
import com.nornezo.sdk.models.item.SeriesItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * Besides being the screen, the activity is the callback target for its own Handler, the video
 * surface, the player UI events, view clicks, the detail and live fragments, the episode layouts
 * and the TV projection player. State written by one callback is therefore read by the others
 * through the fields below. mHandler is built in onCreate, so handleMessage runs on the main
 * thread.
 */
public class ActivityDetail extends RootFragmentActivity implements Handler.Callback,
        SurfaceHolder.Callback, CPlayer.APPUIEventListener, View.OnClickListener,
        DetailLiveProgramFragment.IProgramUpdate, DetailFragment.OnFragmentInteractionListener,
        TVProjectionPlayer.TVProjectionPlayerCallBack {
    private final String TAG = "ActivityDetail";
    /**
     * Request type tags that requestData carries through to processResult. TYPE_SERIES_DATA and
     * TYPE_MOVIE_DATA end in the same parser, which branches again on the content kind;
     * TYPE_LIVE_DATA goes to the channel parser.
     */
    public static final int TYPE_SERIES_DATA = 900;
    private static final int TYPE_MOVIE_DATA = 901;
    private static final int TYPE_LIVE_DATA = 902;
    /**
     * Episode numbers are 1-based: playSeries and processMovieOrSeriesResult subtract 1 to reach a
     * list position. For example, index 1 is element 0 of getSeriesItems().
     */
    public static final int SERIES_INDEX_DEFAULT = 1;
    /**
     * 开始播放
     */
    private static final int MSG_START_PLAY = 1000;
    /**
     * 获取播放进度
     */
    private static final int MSG_GET_POSITION = 1003;
    /**
     * 屏幕控制
     */
    private static final int MSG_REQUEST_ORIENTATION = 1004;
    /**
     * 手势指示图
     */
    private static final int MSG_HIDE_TOUCH_HINT = 1005;
    /**
     * One delay shared by the controller auto-hide timer and the timer that releases a forced
     * screen orientation back to the sensor.
     */
    private static final int DELAY_MILLIS_FIVE_SECONDS = 1000 * 5;
    private static final int MSG_DELAYED_HIDE_CONTROLLER = 1007;
    /**
     * The id of the "scan for devices" entry in the TV menu. Every other entry's id is its
     * position in the device list (0, 1, 2, …), so connection_menuitemClick tells them apart by
     * this value. It shares the number 1000 with MSG_START_PLAY, but menu ids and handler messages
     * never meet.
     */
    private static final int MENUID_SCANTVDEVICE = 1000;
    /**
     * These request types double as Message.what values: ContentOperationUpload posts each server
     * reply to mHandler with what set to the type. handleMessage then parses it under the matching
     * case, so these numbers must stay distinct from the MSG_ constants.
     */
    private static final int UPLOAD_COLLECTION = 10;
    private static final int CHECK_COLLECTION = 12;
    private static final int UPLOAD_HISTORY = 11;
    private static final int CHECK_HISTORY = 13;
    private static final int UPDATE_HISTORY = 14;
    /**
     * handleMessage reads msg.obj under this id as a List and keeps only its String elements
     * before calling addDownload.
     */
    public static final int MSG_ADD_DOWNLOAD = 2004;
    // Intent Key
    public static final String KEY_CONTENT = "content";
    public static final String KEY_LIVE_SCHEDULE = "liveSchedule";
    public static final String KEY_SERIES_INDEX = "seriesIndex";
    public static final String KEY_FOLDER_ID = "folderID";
    public static final String KEY_IS_PLAY_LOCAL_FILE = "isPlayLocalFile";
    public static final String KEY_LOCAL_FILE_PATH = "localFilePath";
    //V组件
    private Handler mHandler;
    private Context mContext;
    private RelativeLayout mWrapperRelLay;
    private ImageView mADImgV;
    private LinearLayout mTopBarLinLay;
    private Button mBackBtn;
    private TextView mNameTV;
    private LinearLayout mTouchHintLinLay;
    private ImageView mTouchHintImgV;
    private TextView mTouchHintTV;
    private LinearLayout mLoadingLinLay;
    private TextView mLoadHintTV;
    private LinearLayout mControllerLinLay;
    private Button mPlayBtn;
    private SeekBar mSeekBar;
    private TextView mCurrentTimeTV;
    private TextView mDurationTV;
    private Button mFullScreenBtn;
    private Button mSeriesBtn;
    private Button mLockBtn;
    private Button mNextBtn;
    private LinearLayout mBottomWrapperLinLay;
    private DetailVarietySeriesLayout mVarietyLayout;
    private TextView mOldSelectedTV;
    private ImageView mDownloadImgV;
    private ImageView mAirPlayImgV;
    private Button mShareBtn;
    private ImageView mFavouriteImgV;
    private ViewPager mViewPage;
    /**
     * Created lazily by the first showSeries call and reused after that; playSeries dismisses it
     * whenever an episode is chosen.
     */
    private PopupWindow mSeriesPopWindow;
    private SeriesLayout mSeriesLayout;
    /**
     * 指示列表是否正在展示
     */
    private boolean mIsControllerShowing;
    /**
     * Content comes from the launching Bundle. ContentDetail is rebuilt from each catalog reply
     * and is null until the first reply has been parsed.
     */
    private Content mContent;
    private ContentDetail mContentDetail;
    private Schedule mSchedule;
    private String mFolderCode;
    /**
     * 手势识别
     */
    private GestureDetector mGestureDetector;
    //系统属性
    /**
     * 当前方向
     */
    private int mCurrentOrientation;
    /**
     * 最初的亮度
     */
    private float mBrightness;
    //播放相关
    private AudioManager mAudioManager;
    /**
     * 视频总时长
     */
    private long mDuration;
    /**
     * 当前播放位置
     */
    private long mPlayPosition;
    /**
     * Written by openFileStr, onEvent, the pause toggle, onCompletion, resetPlayer and
     * stopPlayback. isPlaying, isStarted, the download button and the back path all read it.
     */
    private PLAYER_STATE mPlayerState = PLAYER_STATE.IDLE;
    /**
     * The numeric values do not follow playback order. isPlaying compares them with PREPARED (3),
     * so STARTED (4), PAUSED (5) and STOPPED (6) count as playing, while COMPLETED (2), PREPARING
     * (1) and IDLE (0) do not.
     */
    enum PLAYER_STATE {
        IDLE(0),
        PREPARING(1),
        COMPLETED(2),
        PREPARED(3),
        STARTED(4),
        PAUSED(5),
        STOPPED(6),
        UNDEFINED(-1);
        private int value;
        PLAYER_STATE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Maps a raw value back to a constant by a linear scan over values(). An unknown number
         * such as 9 yields UNDEFINED instead of throwing. This overload sits beside the
         * compiler-generated valueOf(String).
         */
        public static PLAYER_STATE valueOf(int value) {
            for (int index = 0; index < PLAYER_STATE.values().length; index++) {
                if (PLAYER_STATE.values()[index].getValue() == value) {
                    return PLAYER_STATE.values()[index];
                }
            }
            return PLAYER_STATE.UNDEFINED;
        }
    }
    /**
     * initPlayer takes the instance kept in CommonFunc when one exists, so this field can hold a
     * player created by an earlier screen.
     */
    private CPlayer mCPlayer = null;
    private VO_OSMP_ASPECT_RATIO mAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;

    //视图相关
    private voSurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;

    //播放引擎管理员
    private AppBehaviorManager mAppBehaviorManager = null;

    //View视图大小
    private int mVideoWidth = 0;
    /**
     * Set by setSurfaceSize to the wrapper's size in pixels. The scroll gesture divides by these
     * values to turn finger travel into seek, volume and brightness steps.
     */
    private int mVideoHeight = 0;
    //本地视频播放控制参数
    @Deprecated
    private int mLoadType = 0;
    /**
     * A cached copy of the music stream volume, read once in initVolume; setVolume steps it and
     * clamps it to 0..mMaxMusicVolume.
     */
    private int mCurrentMusicVolume = 0;
    private int mMaxMusicVolume = 0;
    /**
     * 当前播放的集数位置
     */
    private int mSeriesPlayIndex = SERIES_INDEX_DEFAULT;
    /**
     * The episode now loaded, or null for a movie or live item. Download and history use its code
     * and index in place of the whole item's.
     */
    private SeriesItem mSeriesItem;
    /**
     * Holds the local file path from the Bundle at first; for online items, the catalog reply or
     * an episode switch then overwrites it with the stream URL.
     */
    private String mPlayUrl;
    /**
     * 播放器是否已创建
     */
    private boolean mIsPlayerCreated = false;
    /**
     * Surface是否已创建
     */
    private boolean mISSurfaceCreated = false;

    /**
     * 播放器是否停止
     */
    private boolean mIsPlayerStop = false;
    /**
     * 应用级别的停止
     */
    private boolean mIsAppStop = false;

    /**
     * 播放处理已执行过
     */
    private boolean mIsPlayerRun = false;

    /**
     * 是否是重新加载Resume
     */
    private boolean mIsResume = false;
    /**
     * 是否正在缓冲
     */
    private boolean mIsBuffering = false;
    /**
     * Kept for the life of this activity: after addDownload queues one download, any further
     * request only shows the "already downloaded" toast.
     */
    private boolean isDownloaded = false;

    /**
     * 是否播放本地下载好的视频,若为false则为在线视频
     */
    private boolean mIsPlayLocalFile = false;
    /**
     * 是否锁屏
     */
    private boolean mIsScreenLocked = false;
    /**
     * True once a CHECK_HISTORY reply held a record. addHistory then sends a modifyHistory update
     * of mHistoryItem instead of a new addHistory entry.
     */
    private boolean misHistory = false;
    private boolean mIsCollect;
    /**
     * The history record parsed from the CHECK_HISTORY reply. UPDATE_HISTORY edits only its
     * progress and sends it back, keeping the other fields the server returned.
     */
    private CollectionJsonObj mHistoryItem;

    private DbUtils mDBUtils;

    /**
     * Rebuilt on each showRemoteMenu call. The device observer refreshes it in place while it
     * exists.
     */
    private tvPopupMenu mRemoteMenu = null;
    private DeviceManage mDeviceMgr = null;


    private String mDlnaPlayUrl;
    private int m_lLoadType = 0;

    /**
     * Set only once detail fragments are built from a catalog reply, and null before that;
     * playSeries checks for null before pushing the episode index to it.
     */
    private DetailFragment mDetailFragment;
    private DetailLiveFragment mDetailLiveFragment;

    /**
     * Handles a tap in the TV menu. The scan entry shows a spinner and starts UPnP discovery. Any
     * other id is taken as a device position: local playback is stopped, the stream is handed to
     * that TV, and DlnaPlay is opened. The launch extras go along with the device id, URL and
     * title, and then this activity finishes. The listener returns false for every tap.
     */
    tvPopupMenu.OnTVMenuItemClickListener connection_menuitemClick = new tvPopupMenu.OnTVMenuItemClickListener() {
        @Override
        public boolean onTVMenuItemClick(tvPopupMenu.MenuItem item) {
            if (item != null) {
                if (item.mItemID == MENUID_SCANTVDEVICE) {
                    // 扫描电视设备
                    mRemoteMenu.showProgress(true);
                    mDeviceMgr.startUpnpService();
                } else {
                    // 投屏到所选设备
                    stopPlayback();
                    PlayerTools.controlBackLight(ActivityDetail.this, false);
                    if (m_lLoadType == 1) {
                        MyLog.i("Intent Click stop out");
                        ActivityDetail.this.finish();
                    }
                    playDlna(item.mItemID);
                    Intent intent = new Intent(ActivityDetail.this, DlnaPlay.class);
                    // Begins from the extras this screen was launched with, so DlnaPlay also
                    // receives the content and schedule keys alongside the projection values.
                    Bundle bundle = ActivityDetail.this.getIntent().getExtras();
                    bundle.putInt("DeviceID", item.mItemID);
                    bundle.putString("playUrl", mPlayUrl);
                    bundle.putString("title", mContent.getName());
                    intent.putExtras(bundle);
                    ActivityDetail.this.startActivity(intent);
                    ActivityDetail.this.finish();
                }
            }
            return false;
        }
    };

    /**
     * Keeps the open TV menu in step with discovery. A finished scan hides the spinner. An added
     * or removed device, or a change of projection device, rebuilds the whole list. Any other
     * status is ignored, and nothing happens while no menu exists.
     */
    DeviceManage.statusChangeObserver mScanTVStatusChangeObserver = new DeviceManage.statusChangeObserver() {
        @Override
        public void notify(int status, Object data) {
            switch (status) {
                case DeviceManage.STATUS_SCAN_FINISHED:
                    if (mRemoteMenu != null) {
                        mRemoteMenu.showProgress(false);
                    }
                    break;
                case DeviceManage.STATUS_DEVICE_ADDED:
                case DeviceManage.STATUS_DEVICE_REMOVED:
                case DeviceManage.STATUS_PROJECTION_DEVICE_CHANGED:
                    // 刷新设备列表
                    if (mRemoteMenu != null) {
                        mRemoteMenu.clearMenuItem();
                        mRemoteMenu.addCaption(-1, ActivityDetail.this.getString(R.string.menu_select_connection));
                        // Entry ids are list positions taken from the shared device manager;
                        // playDlna later hands the chosen id back to getItem. The remote-control
                        // device gets the extra label and flags.
                        for (int i = 0; i < profile.getInstance().getDeviceManage().getCount(); i++) {
                            DeviceItem device = profile.getInstance().getDeviceManage().getItem(i);
                            String strDeviceName = device.toString();
                            if (profile.getInstance().getDeviceManage().getRemoteControlDevice() == device) {
                                mRemoteMenu.add(i, strDeviceName,
                                        ActivityDetail.this.getString(R.string.menu_remote), false, true, false);
                            } else {
                                mRemoteMenu.add(i, strDeviceName);
                            }
                        }
                        mRemoteMenu.add(MENUID_SCANTVDEVICE,
                                ActivityDetail.this.getString(R.string.tvhelpmain_scan_title));
                        mRemoteMenu.showListview();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order matters. The layout must be inflated before setupViews looks up views. mHandler
     * must exist before delayCleanScreenOrientation posts to it. handleIntent comes last because
     * initData resets the views and may post MSG_START_PLAY. The portrait request is only held for
     * five seconds when system auto-rotate is on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Captures the system brightness as a 0..1 value, so vertical gestures on the left half
        // adjust it from the current level.
        getScreenBrightness();
        setContentView(R.layout.activity_detail);
        mHandler = new Handler(this);
        mContext = this;
        setupViews();
        mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;
        setRequestedOrientation(mCurrentOrientation);
        delayCleanScreenOrientation();
        initPlayer();
        mDBUtils = DataBaseHelper.getInstance(this);
        initVolume();
        setSurfaceSize();
        mGestureDetector = new GestureDetector(this, new PlayerGestureListener());
        handleIntent(getIntent());
    }

    /**
     * The device manager is a process-wide singleton held by profile. The observer registered here
     * is removed again in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mDeviceMgr = profile.getInstance().getDeviceManage();
        mDeviceMgr.init(new Handler(), getApplicationContext());
        mDeviceMgr.registerObserver(mScanTVStatusChangeObserver);
    }

    /**
     * Once playback has run, returning to the foreground marks a resume as pending. The player is
     * resumed here only if the surface already exists; otherwise surfaceCreated resumes it when
     * the surface comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
        if (mIsPlayerRun) {
            mIsResume = true;
        }
        if (mISSurfaceCreated && mIsPlayerRun) {
            mCPlayer.resume(mSurfaceView);
            mIsResume = false;
        }
    }

    /**
     * Suspends the player and sets mIsResume. With the flag set, surfaceDestroyed keeps the play
     * view attached instead of clearing it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
        if (mIsPlayerRun) {
            mCPlayer.suspend();
            mIsResume = true;
        }
    }
    /**
     * The history for the item being left is sent before handleIntent replaces mContent and the
     * episode index.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addHistory();
        handleIntent(intent);
    }

    /**
     * Pending messages are dropped first, so the progress loop and delayed hides cannot run
     * against a released player. stopVideo then runs before destroyPlayer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mViewPage.clearOnPageChangeListeners();
        profile.getInstance().getDeviceManage().unregisterObserver(mScanTVStatusChangeObserver);
        stopVideo();
        destroyPlayerAndDownLoader();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // changeConfiguration ignores a notification whose orientation equals the one already
        // recorded.
        changeConfiguration(newConfig.orientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. onClickBackBtn decides whether it leaves the screen or
        // only returns from landscape to portrait, and while the screen is locked it does nothing.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onClickBackBtn();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    public void showVarietyLayout() {
        mVarietyLayout.show(mSeriesPlayIndex);
    }

    /**
     * 播放
     * @param index 请传Item.getIndex()的值
     */
    @Override
    public void playSeries(int index) {
        // Saves progress for the episode being left while the index and player position still
        // describe it.
        addHistory();
        // Posted to the main-thread handler, so the popup is dismissed after the current call
        // returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSeriesPopWindow != null && mSeriesPopWindow.isShowing()) {
                    mSeriesPopWindow.dismiss();
                }
            }
        });
        if (mContentDetail != null && mContentDetail.getSeriesItems() != null
                && index > 0 && index <= mContentDetail.getSeriesItems().size()
                && (mContent.isSeries() || mContent.isVariety())) {
            SeriesItem seriesItem = mContentDetail.getSeriesItems().get(index - 1);
            if (seriesItem == null) {
                Log.w(TAG, "playSeries() series is null");
                return;
            }
            MediaFile mediaFile = findMediaFile(seriesItem.getMediaFiles());
            if (mediaFile == null) {
                Log.w(TAG, "processMovieOrSeriesResult() mediaFile is null");
                return;
            }
            mPlayUrl = mediaFile.getUrl();
            if (TextUtils.isEmpty(mPlayUrl)) {
                Log.w(TAG, "processMovieResult() playUrl is empty");
                return;
            }
            mSeriesItem = seriesItem;
            // The stored index comes from the item's own index string, not from the list position
            // used above; parseInt throws if that string is not a number.
            mSeriesPlayIndex = Integer.parseInt(mSeriesItem.getIndex());
            if (mDetailFragment != null) {
                mDetailFragment.updateCurrentPlaySeriesIndex(mSeriesPlayIndex);
            }
            // The player is not stopped here. The next openFileStr calls stopVideo, because
            // mIsPlayerCreated is already true.
            resetPlayer();
            setCollectImg();
            mHandler.sendEmptyMessage(MSG_START_PLAY);
        }
    }

    @Override
    public int getCurrentPlaySeriesIndex() {
        return mSeriesPlayIndex;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Refreshes the recorded orientation, because the surface can be recreated after a
        // rotation.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mISSurfaceCreated = true;
        // Resumes only when a resume is pending and neither the player-level stop nor the
        // app-level stop is set.
        if (!mIsPlayerStop && !mIsAppStop && mIsResume) {
            mCPlayer.resume(mSurfaceView);
            mIsResume = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The player is told when the surface has settled; setSurfaceChangeFinished is called for
        // every size or format change.
        mCPlayer.setSurfaceChangeFinished();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mISSurfaceCreated = false;
        // During a pause-and-resume cycle the play view stays bound, so that resume can reuse it;
        // otherwise the player loses its view along with the surface.
        if (!mIsResume) {
            mCPlayer.setPlayView(null);
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID evtID, int param1, int param2, Object obj) {
        switch (evtID) {
            case APP_UI_EVENT_VIDEO_SIZE_CHANGED: {
                mAppBehaviorManager.processEvent(evtID.getValue(), param1, param2, null);
                setSurfaceSize();
                break;
            }
            case APP_UI_EVENT_VIDEO_ASPECT_RATIO: {
                mAppBehaviorManager.processEvent(evtID.getValue(), param1, param2, null);
                mAspectRatio = VO_OSMP_ASPECT_RATIO.valueOf(param1);
                break;
            }
            case APP_UI_EVENT_VIDEO_START_BUFFER:
            case APP_UI_EVENT_AUDIO_START_BUFFER: {
                // 开始缓冲, 显示Loading
                mIsBuffering = true;
                mADImgV.setVisibility(View.GONE);
                mLoadingLinLay.setVisibility(View.VISIBLE);
                mSeekBar.setEnabled(false);
                break;
            }
            case APP_UI_EVENT_VIDEO_STOP_BUFFER:
            case APP_UI_EVENT_AUDIO_STOP_BUFFER: {
                // 缓冲结束, 开始播放, 隐藏Loading
                mLoadingLinLay.setVisibility(View.GONE);
                if (!mContent.isLive()) {
                    mSeekBar.setEnabled(true);
                }
                // Apart from resuming from pause, this buffering-end event is the only path to
                // STARTED. Until the first buffer completes, the pause toggle, the download button
                // and the horizontal seek gesture stay inactive.
                mPlayerState = PLAYER_STATE.STARTED;
                break;
            }
            case APP_UI_EVENT_PD_BUFFERING_PERCENT: {
                mAppBehaviorManager.processEvent(evtID.getValue(), param1, param2, null);
                onBufferingUpdate(param1);
                break;
            }
            case APP_UI_EVENT_OPEN_FINISHED: {
                if (mIsPlayLocalFile) {
                    mADImgV.setVisibility(View.GONE);
                }
                mIsPlayerStop = false;
                onPrepared();
                // mPlayPosition is reset to 0 before each start and set from a history record when
                // one exists. A resumed item seeks there once the open completes, and a fresh one
                // starts from the beginning.
                if (mPlayPosition != 0) {
                    mCPlayer.seekTo(mPlayPosition);
                }
                break;
            }
            case APP_UI_EVENT_PROGRAM_CHANGED:
            case APP_UI_EVENT_PROGRAM_RESET: {
                mAppBehaviorManager.processEvent(evtID.getValue(), param1, param2, null);
                break;
            }
            case APP_UI_EVENT_PLAY_COMPLETE: {
                mAppBehaviorManager.processEvent(evtID.getValue(), param1, param2, null);
                onCompletion();
                break;
            }
            default:
                break;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID evtID, int param1, int param2,
                                               Object obj) {
        return null;
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getPanelID() {
        return 0;
    }

    @Deprecated
    public void onPlayerStopBackground() {
        // Pauses through the same path as the play button, and only when the state is STARTED;
        // exceptions are printed and swallowed.
        if (mCPlayer != null) {
            try {
                if (mPlayerState == PLAYER_STATE.STARTED) {
                    onClickPlayBtn();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateProgram(Schedule schedule) {
        // Forwards a program change from the live program list to the live detail fragment; null
        // schedules and a missing fragment are ignored.
        if (schedule != null && mDetailLiveFragment != null) {
            mDetailLiveFragment.updateProgramTV(schedule);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_PLAY: {
                if (mPlayUrl != null && !TextUtils.isEmpty(mPlayUrl)) {
                    try {
                        // Starting playback goes through the history lookup: getHistoryPosition
                        // either opens a local file at once or sends CHECK_HISTORY, whose reply
                        // below opens the stream.
                        getHistoryPosition(mContent, mSeriesPlayIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "MSG_START_PLAY mPlayUrl is empty");
                }
                break;
            }
            case MSG_GET_POSITION: {
                if (mCPlayer != null) {
                    // The progress loop reschedules itself every 1000 ms. onCompletion,
                    // stopPlayback and onDestroy break it by removing MSG_GET_POSITION.
                    updateProgress();
                    mHandler.sendEmptyMessageDelayed(MSG_GET_POSITION, 1000);
                }
                break;
            }
            case MSG_REQUEST_ORIENTATION: {
                // Releases the orientation forced by the full-screen button or the back button, so
                // the sensor decides again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            }
            case MSG_HIDE_TOUCH_HINT: {
                mTouchHintLinLay.setVisibility(View.GONE);
                break;
            }
            case MSG_DELAYED_HIDE_CONTROLLER: {
                hideController();
                break;
            }
            case UPLOAD_COLLECTION: {
                // 上传收藏
                String collection_return = msg.obj.toString();
                try {
                    JSONObject resultObj = new JSONObject(collection_return);
                    String code = resultObj.getString("code");
                    if ("1000".equals(code)) {
                        ShowMessage.TostMsg("收藏成功");
                    } else {
                        ShowMessage.TostMsg("收藏失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case CHECK_COLLECTION: {
                // 判断是否收藏
                String check_coll = msg.obj.toString();
                try {
                    JSONObject resultObj = new JSONObject(check_coll);
                    String code = resultObj.getString("code");
                    String coll = resultObj.getString("result");
                    // Only logged: the favourite icon is driven by the local Tools.inCollection
                    // result, not by this reply.
                    if ("1000".equals(code) && !"null".equals(coll)) {
                        MyLog.Logi(TAG, "收藏过");

                    } else {
                       MyLog.Loge(TAG, "未收藏过");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            case UPLOAD_HISTORY: {
                String history_return = msg.obj.toString();
                try {
                    JSONObject resultObj = new JSONObject(history_return);
                    String code = resultObj.getString("code");
                    if ("1000".equals(code)) {
                        MyLog.Logi(TAG, "成功添加播放记录 当前位置"+mPlayPosition + " ## 视频长度"+mDuration+ "## index--"+mSeriesPlayIndex);
                    } else {
                        MyLog.Loge(TAG, "添加播放记录失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;
            }
            case CHECK_HISTORY: {
                // 判断是否播放过
                String check_his = msg.obj.toString();
                try {
                    JSONObject resultObj = new JSONObject(check_his);
                    String code = resultObj.getString("code");
                    String history = resultObj.getString("result");
                    if ("1000".equals(code) && !"null".equals(history)) {
                        Gson gson = new Gson();
                        mHistoryItem = gson.fromJson(history, CollectionJsonObj.class);
                        mPlayPosition = mHistoryItem.getContent_progress();
                        misHistory = true;
                        MyLog.Logi(TAG, "播放过 位置 "+mPlayPosition+" ## 视频长度"+mHistoryItem.getContent_length() + "## index--" + mHistoryItem.getContent_sequence());
                    } else {
                        misHistory = false;
                        MyLog.Loge( TAG, "未播放过");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // && binds tighter than ||, so this reads (phone is non-empty) or (login is not
                // required). Otherwise a dialog offers the login panel and nothing is opened.
                if (Constants.phone != null && Constants.phone.length() > 0 || !Constants.needLogin) {
                    //播放 有无历史都播放
                    try {
                        openFileStr(mPlayUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                //提示
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage(R.string.detail_login_message);
                builder.setPositiveButton(R.string.detail_login_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PanelManage.getInstance().PushView(PanelInfo.ID_LOGIN, null);
                    }
                });
                builder.setNegativeButton(R.string.detail_login_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            }
            case UPDATE_HISTORY: {
                // 更新播放进度
                String update_his = msg.obj.toString();
                try {
                    JSONObject resultObj = new JSONObject(update_his);
                    String code = resultObj.getString("code");

                    if ("1000".equals(code)) {
                       MyLog.Logi(TAG,"更新进度成功");
                    } else {
                       MyLog.Loge( TAG,"更新进度失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            case MSG_ADD_DOWNLOAD: {
                // 添加下载
                if (msg.obj != null) {
                    // Non-String elements are dropped. An object that is not a List would throw
                    // ClassCastException here.
                    List<?> tempStrings = (List<?>) msg.obj;
                    List<String> m3u8List = new ArrayList<String>();
                    for (Object o : tempStrings) {
                        if (o instanceof String) {
                            m3u8List.add((String) o);
                        }
                    }
                    if (m3u8List.size() > 0) {
                        addDownload(m3u8List);
                    } else {
                        ShowMessage.TostMsg("缓存失败，请重试");
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click restarts the five-second auto-hide timer, so the controller stays up while
        // the user keeps tapping.
        mHandler.removeMessages(MSG_DELAYED_HIDE_CONTROLLER);
        mHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_CONTROLLER, DELAY_MILLIS_FIVE_SECONDS);
        switch (v.getId()) {
            case R.id.detail_back_imgBtn: {
                onClickBackBtn();
                break;
            }
            // Flips between forced landscape and forced portrait. changeConfiguration then resizes
            // the surface. delayCleanScreenOrientation hands control back to the sensor after five
            // seconds when auto-rotate is on.
            case R.id.detail_full_screen_btn: {
                if (isScreenPortrait()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    delayCleanScreenOrientation();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    delayCleanScreenOrientation();
                }
                hideController();
                break;
            }
            case R.id.detail_series_btn: {
                showSeries();
                break;
            }
            case R.id.detail_play_btn: {
                onClickPlayBtn();
                break;
            }
            case R.id.detail_lock_btn: {
                onClickLockBtn(!mIsScreenLocked);
                break;
            }
            case R.id.detail_next_btn: {
                playSeries(mSeriesPlayIndex + 1);
                break;
            }
            // Tab ids map to pager pages in the order initSwitchUI added them: intro 0 and pricing
            // 1 for on-demand items; live 0, schedule 1 and pricing 2 for channels.
            case R.id.detail_introduction_tv: {
                updateSwitchTextView((TextView)v);
                mViewPage.setCurrentItem(0);
                break;
            }
            case R.id.detail_payment_tv: {
                updateSwitchTextView((TextView)v);
                mViewPage.setCurrentItem(1);
                break;
            }
            case R.id.detail_live_station_tv: {
                updateSwitchTextView((TextView)v);
                mViewPage.setCurrentItem(0);
                break;
            }
            case R.id.detail_live_program_tv: {
                updateSwitchTextView((TextView)v);
                mViewPage.setCurrentItem(1);
                break;
            }
            case R.id.detail_live_payment_tv: {
                updateSwitchTextView((TextView)v);
                mViewPage.setCurrentItem(2);
                break;
            }
            case R.id.detail_favourite_imgV: {
                // Tools.addCollection receives the current mIsCollect and its result picks the
                // toast. Only a successful add is also sent to the server as UPLOAD_COLLECTION;
                // setCollectImg then re-reads the local state to redraw the icon.
                boolean success = Tools.addCollection(mContent, mFolderCode, mSeriesPlayIndex, mContext, mIsCollect);
                if (mIsCollect) {
                    if (success) {
                        ShowMessage.TostMsg("已取消收藏");
                    } else {
                        ShowMessage.TostMsg("取消失败");
                    }
                } else if (success) {
                    ShowMessage.TostMsg("已收藏");
                    uploadCollectionOrHistoryWithType(mContent, UPLOAD_COLLECTION);
                } else {
                    ShowMessage.TostMsg("收藏失败");
                }
                setCollectImg();
                break;
            }
            case R.id.detail_download_imgV: {
                // Acts only while playing (STARTED). Series and variety items open an
                // episode-picker panel with the detail and current index. A movie is fetched
                // through Download.parseStringFromUrl with mHandler and the episode or item code.
                // The string list that handleMessage receives under MSG_ADD_DOWNLOAD is what
                // addDownload queues.
                if (mPlayerState == PLAYER_STATE.STARTED) {
                    if (mContent.isSeries()) {
                        MyLog.i("跳到电视剧选集");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ContentDetail", mContentDetail);
                        bundle.putInt("ItemIndex", mSeriesPlayIndex);
                        PanelManage.getInstance().PushView(PanelInfo.ID_Tvdownload, bundle);
                    } else if (mContent.isVariety()) {
                        MyLog.i("跳到综艺选集");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ContentDetail", mContentDetail);
                        bundle.putInt("ItemIndex", mSeriesPlayIndex);
                        PanelManage.getInstance().PushView(PanelInfo.ID_VarietyDownload, bundle);
                    } else {
                        if (Tools.isDownloading(mContent, mContext)) {
                            ShowMessage.TostMsg("该视频已下载，您可在个人中心查看");
                        } else if (mContentDetail != null && mPlayUrl != null) {
                            String code = mContentDetail.getCode();
                            if (mSeriesItem != null)
                                code = mSeriesItem.getCode();
                            List<String> TsUrls = new ArrayList<>();
                            Download.parseStringFromUrl(mPlayUrl, TsUrls, mHandler, code);
                        } else {
                            ShowMessage.TostMsg("缓存失败，请重试");
                        }
                    }
                }
                break;
            }
            case R.id.detail_airplay_imgV: {
                showRemoteMenu(mContext);
                break;
            }
        }
    }

    void showRemoteMenu(Context context){
        // Without Wi-Fi no menu is built; the observer is called directly with status 0 and no
        // data. With Wi-Fi, any open menu is closed and a new one is filled from the device
        // manager, in the same layout the observer uses when it refreshes.
        if(!profile.getInstance().getWifiMgr(context).isEnableWifiNetwork())
            mScanTVStatusChangeObserver.notify(0, null);
        else{
            closeCurrentMenu();
            mRemoteMenu = new tvPopupMenu(context);
            mRemoteMenu.addCaption(-1, context.getString(R.string.menu_select_connection));
            DeviceItem deviceItem = null;

            for(int i=0; i<profile.getInstance().getDeviceManage().getCount(); i ++){
                deviceItem = profile.getInstance().getDeviceManage().getItem(i);
                String strDeviceName = deviceItem.toString();
                if(profile.getInstance().getDeviceManage().getRemoteControlDevice() == deviceItem){
                    mRemoteMenu.add(i, strDeviceName, context.getString(R.string.menu_remote), false, true, false);
                }else
                    mRemoteMenu.add(i, strDeviceName);
            }

            mRemoteMenu.add(MENUID_SCANTVDEVICE, context.getString(R.string.tvhelpmain_scan_title));
            mRemoteMenu.setOnMenuItemClickListener(connection_menuitemClick);
            mRemoteMenu.show(getWindow().findViewById(android.R.id.content));
        }
    }

    void closeCurrentMenu(){
        if(mRemoteMenu != null && mRemoteMenu.isShowing())
            mRemoteMenu.closeMenu();
    }

    public void playDlna(int TVPos) {
        // The menu position selects the device, which becomes the projection target. The stream is
        // wrapped in a DIDL VideoItem: the title also serves as its id, the parent id is "1", and
        // one resource holds mPlayUrl with a default MimeType.
        DeviceItem tvItem = profile.getInstance().getDeviceManage().getItem(TVPos);
        profile.getInstance().getDeviceManage().setProjectionDevice(tvItem);
        TVProjectionPlayer.getInstance().setCallBack(this);

        VideoItem item = new VideoItem();
        item.setTitle(mContent.getName());
        item.setId(mContent.getName());
        item.setParentID("1");
        Res res = new Res();
        res.setValue(mPlayUrl);
        ProtocolInfo protocolInfo = new ProtocolInfo(new MimeType());
        res.setProtocolInfo(protocolInfo);
        item.addResource(res);
        setTVVideoURI(item);
    }

    public boolean setTVVideoURI(VideoItem videoItem) {
        // The first resource's value becomes the URI and the whole item is serialized as DIDL
        // metadata; if serialization throws, it returns false before TV mode is touched. TV mode
        // is switched on before the request and switched off again, with the callback cleared,
        // when setMultimediaURI returns false. Asynchronous results arrive in actionResult.
        String tvURI = videoItem.getFirstResource().getValue();
        MyLog.i("tvUri = "+ tvURI);
        DIDLContent didl = new DIDLContent();
        didl.addItem(videoItem);
        String metaData = "";
        try {
            metaData = new DIDLParser().generate(didl);
        } catch (Exception ex) {
            Log.e(profile.TAG, "video get DIDLContent failed:" + ex.toString());
            ex.printStackTrace();
            return false;
        }

        boolean bret = false;
        TVProjectionPlayer.getInstance().setTVMode(true);
        if (TVProjectionPlayer.getInstance().setMultimediaURI(tvURI, metaData, 0)) {
            bret = true;
            TVProjectionPlayer.getInstance().setCallBack(this);
        } else {
            TVProjectionPlayer.getInstance().setTVMode(false);
            TVProjectionPlayer.getInstance().setCallBack(null);
        }
        return bret;
    }

    @Override
    public void actionResult(int ActionType, boolean bSuccess, String errMsg, Object data) {
        int strTipStringID = 0;
        String strTipMsg = null;
        switch (ActionType) {
            case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION:
                if (bSuccess == false) {
                    Log.e(profile.TAG, "SET_MULTIMEDIAURI_ACTION failed :" + errMsg);
                } else {
                    Log.d(profile.TAG, "SET_MULTIMEDIAURI_ACTION success");
                    TVProjectionPlayer.getInstance().play();
                }
                break;
            case TVProjectionPlayer.PLAY_ACTION:
                if (bSuccess == false) {
                    Log.e(profile.TAG, "PLAY_ACTION failed :" + errMsg);
                } else {
                    Log.d(profile.TAG, "PLAY_ACTION success ");
                }
                break;
        }
        if (strTipStringID != 0) {
            profile.getInstance().showStatusInfo(strTipMsg, this);
        }
    }


    /**
     * Entry point for online items: no local flag, no path, and the caller's schedule, episode and
     * folder code.
     */
    public static void launch(Content content, Schedule schedule, int seriesIndex, String folderCode) {
        launch(content, schedule, seriesIndex, folderCode, false, null);
    }

    /**
     * Entry point for downloaded files: episode 1, no schedule and no folder code. initData then
     * skips the catalog query and plays the path directly.
     */
    public static void launch(Content content, boolean isPlayLocalFile, String localFilePath) {
        launch(content, null, SERIES_INDEX_DEFAULT, null, isPlayLocalFile, localFilePath);
    }

    private static void launch(Content content, Schedule schedule, int seriesIndex, String folderCode,
                              boolean isPlayLocalFile,String localFilePath) {
        // Content and Schedule go in through putSerializable, so both must be Serializable. The
        // Bundle is then handed to PanelManage under the detail panel id, not to an Intent built
        // here.
        Bundle bd = new Bundle();
        bd.putSerializable(KEY_CONTENT, content);
        bd.putSerializable(KEY_LIVE_SCHEDULE, schedule);
        bd.putInt(KEY_SERIES_INDEX, seriesIndex);
        bd.putString(KEY_FOLDER_ID, folderCode);
        bd.putBoolean(KEY_IS_PLAY_LOCAL_FILE,isPlayLocalFile);
        bd.putString(KEY_LOCAL_FILE_PATH,localFilePath);
        PanelManage.getInstance().PushView(PanelInfo.ID_ACTIVITY_DETAIL, bd);
    }

    /** 打开后开始播放*/
    private void openFileStr(String playUrl) throws IllegalArgumentException, IllegalStateException, IOException {
        // The duration is cleared first, so history sent before the first progress tick records 0.
        // An invalid URL or a finishing activity stops here, leaving the state and labels as they
        // were.
        mDuration = 0;
        if (!PlayerTools.isInputTextValid(playUrl)
                || isFinishing()) {
            return;
        }
        // The player is created once per activity; later calls stop the running stream, set the
        // new URL, and start again on the same player.
        if (mIsPlayerCreated) {
            stopVideo();
        }
        mCPlayer.setPlayerURL(playUrl);
        if (!mIsPlayerCreated) {
            mCPlayer.createPlayer();
            mIsPlayerCreated = true;
        }
        // 开始播放
        startPlayer();

        mPlayerState = PLAYER_STATE.PREPARING;

        mCurrentTimeTV.setText(TimeTools.stringForTime(0));
        mDurationTV.setText(TimeTools.stringForTime(0));
    }

    private void initPlayer() {
        // The player and its behavior manager are kept in CommonFunc. A new pair, configured from
        // appcfg.xml in the user path, is made only when none is stored. In both cases the
        // delegate and UI listener are rebound, so events reach this activity.
        mCPlayer = CommonFunc.getCPlayer();
        if (mCPlayer == null) {
            // cfg 配置文件的路径
            String filePath = CommonFunc.getUserPath(this) + "/appcfg.xml";
            AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
            abManager.loadCfgFile(filePath);
            mCPlayer = new CPlayer(this);
            mCPlayer.setBehavior(abManager);
            CommonFunc.setCPlayer(mCPlayer);
        }
        mAppBehaviorManager = mCPlayer.getBehavior();
        mAppBehaviorManager.setDelegate(mAppBehaviorManagerDelegate);
        mCPlayer.setUIListener(this);
    }

    private void startPlayer() {
        // With the app-level stop set, nothing happens. Otherwise the surface is attached and
        // start is called. mIsPlayerRun becomes true only when processReturnCode maps the result
        // to something other than 1, and from then on pause and resume act on the player.
        if (!mIsAppStop) {
            mCPlayer.setPlayView(mSurfaceView);
            VO_OSMP_RETURN_CODE nRet = mCPlayer.start();
            int rc = mAppBehaviorManager.processReturnCode("CPlayer start", nRet.getValue());
            if (rc != 1) {
                syncOpenPreparation();
                mIsPlayerRun = true;
                return;
            }
        }
    }

    private void setVolume(int volume) {
        // Applies a signed step and clamps it. With a maximum of 15 and a current level of 15, a
        // +1 step yields 16 and is clamped back to 15. The flag value 1 is
        // AudioManager.FLAG_SHOW_UI, so the system volume panel appears.
        mCurrentMusicVolume += volume;

        if (mCurrentMusicVolume < 0) {
            mCurrentMusicVolume = 0;
        } else if (mCurrentMusicVolume > mMaxMusicVolume) {
            mCurrentMusicVolume = mMaxMusicVolume;
        }
        AudioManager manager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentMusicVolume, 1);
    }

    private void stopVideo() {
        // mIsPlayerStop makes updateProgress skip polling until the next open clears the flag.
        mIsPlayerStop = true;
        if (mCPlayer != null) {
            mCPlayer.stop();
        }
        resetPlayer();
    }

    private void resetPlayer() {
        // Only the local state and controls are reset here: the player itself keeps running, the
        // state becomes IDLE and the button shows its playing image again.
        mAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO; //将宽高比复位为默认状态
        mPlayerState = PLAYER_STATE.IDLE;
        mPlayBtn.setBackgroundResource(R.drawable.detail_play_pause_selector);
        hideController();
    }

    /**
     * Carries out actions chosen by the behavior manager. STOP sets the app-level stop, which
     * keeps startPlayer from restarting. CONTINUE and PAUSE clear it, and PAUSE also pauses the
     * player without changing mPlayerState. SWITCH_ENGINE stops and destroys the player.
     */
    private AppBehaviorManagerDelegate mAppBehaviorManagerDelegate = new AppBehaviorManagerDelegate() {
        @Override
        public VO_OSMP_RETURN_CODE handleBehaviorEvent(
                APP_BEHAVIOR_EVENT_ID eventID, String extra) {

            switch (eventID) {
                case APP_BEHAVIOR_STOP_PLAY:
                    mIsAppStop = true;
                    stopVideo();
                    break;
                case APP_BEHAVIOR_CONTINUE_PLAY:
                    mIsAppStop = false;
                    break;
                case APP_BEHAVIOR_PAUSE_PLAY:
                    mIsAppStop = false;
                    mCPlayer.pause();
                    break;
                case APP_BEHAVIOR_FAST_FORWARD_SECONDS: {
                    // Skips ahead by 5 × 1000 units of the player's position scale. From 60000,
                    // the target is 65000, and the seek happens only if that is still before the
                    // right edge of the seekable range.
                    long curPos = mCPlayer.getCurrentPosition() + 5 * 1000;
                    if (curPos < mCPlayer.getRightPosition()) {
                        mCPlayer.seekTo(curPos);
                    }
                }
                break;
                case APP_BEHAVIOR_SWITCH_ENGINE:
                    stopVideo();
                    destroyPlayerAndDownLoader();
                    break;
                default:
                    break;
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    };

    private void initVolume() {
        // Maximum and current levels are read once here; setVolume steps from this cached value
        // rather than re-reading the stream.
        mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        // 最大音量
        mMaxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mCurrentMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    private void syncOpenPreparation() {
        // With a synchronous source the stop flag is cleared right after start. Otherwise it stays
        // set until APP_UI_EVENT_OPEN_FINISHED clears it.
        if (mCPlayer.getPlayerSourceFlag() == VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC) {
            mIsPlayerStop = false;
        }
    }

    public void onPrepared() {
        // Live streams never start the progress loop, because their seek bar and time labels stay
        // hidden.
        mPlayerState = PLAYER_STATE.PREPARED;
        if (!mContent.isLive()) {
            mHandler.sendEmptyMessage(MSG_GET_POSITION);
        }
    }

    public void onCompletion() {
        // Stops polling, zeroes the bar and labels, and shows the poster image again.
        mPlayerState = PLAYER_STATE.COMPLETED;
        mHandler.removeMessages(MSG_GET_POSITION);
        resetPlayer();
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mCurrentTimeTV.setText(TimeTools.stringForTime(0));
        mDurationTV.setText(TimeTools.stringForTime(0));
        mADImgV.setVisibility(View.VISIBLE);
        // When the loop option's select value is 0, the stream is stopped. Either way the next
        // episode is tried; for a movie, a live channel or the last episode, playSeries ignores
        // the request.
        if (mAppBehaviorManager.getOptionItemByID(
                AppBehaviorManagerImpl.OPTION_ID.OPTION_LOOP_ID.getValue()).getSelect() == 0) {
            stopVideo();
        }
        playSeries(mSeriesPlayIndex + 1);
    }

    private boolean isPlaying(){
        // STARTED, PAUSED and STOPPED all count here, because of the enum values.
        return mPlayerState.getValue() > PLAYER_STATE.PREPARED.getValue();
    }

    private boolean isStarted(){
        return mPlayerState.getValue() == PLAYER_STATE.STARTED.getValue();
    }

    private void initData(Content content, String folderCode) {
        // A null content is logged and ignored. Otherwise the controls are reset before any new
        // request goes out.
        if (content == null) {
            Log.w(TAG, "initData() content is null");
            return;
        }
        resetPlayer();
        mContent = content;
        // mFolderCode 形如 156197,158421，取第一个作为栏目ID
        mFolderCode = !TextUtils.isEmpty(folderCode) && folderCode.length() > 8
                ? StringUtils.splitStringBySymbol(folderCode, ",")[0] : folderCode;
        // A local file needs no catalog data. The screen is forced to landscape and MSG_START_PLAY
        // follows 200 ms later, using the path already stored in mPlayUrl.
        if (mIsPlayLocalFile) {
            // 播放本地视频
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mHandler.sendEmptyMessageDelayed(MSG_START_PLAY,200);
        } else if (mContent.isSeries() || mContent.isVariety()) {
            // 向服务器发送请求 获取到一些数据
            requestData(RequestAndParserXml.requestFactory("CONTENT_QUERY"
                    ,content.getCode()
                    , "wasu"
                    , mFolderCode
                    , null
                    , null, null, null),TYPE_SERIES_DATA);
        } else if (mContent.isMovie() || mContent.isCatalog()) {
            // 向服务器发送请求 获取到一些数据
            requestData(RequestAndParserXml.requestFactory("CONTENT_QUERY"
                    , content.getCode()
                    , "wasu"
                    , mFolderCode
                    , null
                    , null, null, null),TYPE_MOVIE_DATA);
        } else if (mContent.isLive()) {
            // 向服务器发送请求 获取到一些数据
            requestData(RequestAndParserXml.requestFactory("CONTENT_QUERY"
                    , content.getCode()
                    , "wasu"
                    , mFolderCode
                    , null
                    , null, null, null),TYPE_LIVE_DATA);
        }
    }

    private void setupViews() {
        mWrapperRelLay = (RelativeLayout) findViewById(R.id.detail_wrapper_relLay);
        mSurfaceView = (voSurfaceView)findViewById(R.id.detail_vo_surfaceView);
        mSurfaceView.setClickable(true);
        mSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees each touch first. An event it does not consume falls
                // through, and lifting the finger schedules the touch hint to hide; returning
                // false leaves the event to the view.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        endGesture();
                        break;
                }
                return false;
            }
        });
        getWindow().setFormat(PixelFormat.UNKNOWN);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // The surface is set to 32-bit RGBA while the window format is left unknown.
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mADImgV = (ImageView)findViewById(R.id.detail_ad_imgV);

        mLoadingLinLay = (LinearLayout)findViewById(R.id.detail_loading_wrapper_linLay);
        mLoadingLinLay.setVisibility(View.GONE);
        mLoadHintTV = (TextView)findViewById(R.id.detail_loading_hint_tv);
        // Every player control starts hidden or invisible. showController and initSwitchUI make
        // them visible later according to the state and the content kind.
        mControllerLinLay = (LinearLayout)findViewById(R.id.detail_controller_linLay);
        mControllerLinLay.setVisibility(View.GONE);
        mCurrentTimeTV = (TextView)findViewById(R.id.detail_current_tv);
        mCurrentTimeTV.setVisibility(View.INVISIBLE);
        mDurationTV = (TextView)findViewById(R.id.detail_duration_tv);
        mDurationTV.setVisibility(View.INVISIBLE);
        mSeekBar = (SeekBar)findViewById(R.id.detail_seekBar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarListener);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mSeekBar.setEnabled(false);
        mSeekBar.setVisibility(View.INVISIBLE);
        mFullScreenBtn = (Button)findViewById(R.id.detail_full_screen_btn);
        mFullScreenBtn.setOnClickListener(this);
        mFullScreenBtn.setVisibility(View.GONE);
        mSeriesBtn = (Button)findViewById(R.id.detail_series_btn);
        mSeriesBtn.setVisibility(View.GONE);
        mSeriesBtn.setOnClickListener(this);
        mShareBtn = (Button) findViewById(R.id.detail_share_btn);
        mShareBtn.setVisibility(View.GONE);
        mShareBtn.setOnClickListener(this);
        mLockBtn = (Button)findViewById(R.id.detail_lock_btn);
        mLockBtn.setVisibility(View.GONE);
        mLockBtn.setOnClickListener(this);
        mNextBtn = (Button)findViewById(R.id.detail_next_btn);
        mNextBtn.setVisibility(View.GONE);
        mNextBtn.setOnClickListener(this);
        mPlayBtn = (Button)findViewById(R.id.detail_play_btn);
        mPlayBtn.setVisibility(View.GONE);
        mPlayBtn.setOnClickListener(this);

        mTouchHintLinLay = (LinearLayout)findViewById(R.id.detail_touch_hint_linLay);
        mTouchHintLinLay.setVisibility(View.GONE);
        mTouchHintImgV = (ImageView)findViewById(R.id.detail_touch_hint_imgV);
        mTouchHintTV = (TextView)findViewById(R.id.detail_hint_tv);
        mTopBarLinLay = (LinearLayout)findViewById(R.id.detail_top_bar_linLay);
        mTopBarLinLay.setVisibility(View.GONE);
        mBackBtn = (Button)findViewById(R.id.detail_back_imgBtn);
        mBackBtn.setOnClickListener(this);
        mNameTV = (TextView)findViewById(R.id.detail_name_tv);
        mBottomWrapperLinLay = (LinearLayout)findViewById(R.id.detail_bottom_wrapper_linLay);
        mViewPage = (ViewPager)findViewById(R.id.detail_vp);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the tab whose index equals the page index. This works because
                // initSwitchUI adds the tabs as the first children of the bottom bar, in page
                // order.
                updateSwitchTextView((TextView)mBottomWrapperLinLay.getChildAt(position));
            }
        });
        mVarietyLayout = (DetailVarietySeriesLayout)findViewById(R.id.detail_variety_series_layout);
        mVarietyLayout.setOnFragmentInteractionListener(this);
        mVarietyLayout.setVisibility(View.INVISIBLE);

    }
    private void changeConfiguration(int orientation) {
        // Reacts only to a real change. Returning to portrait leaves full screen and also lifts
        // the lock, since the lock button is only offered in landscape. The wrapper is resized,
        // the player is reset to ORIGINAL aspect at the new size, and the controller is shown.
        if (orientation != mCurrentOrientation) {
            mCurrentOrientation = orientation;
            if (isScreenPortrait()) {
                setFullScreen(false);
                onClickLockBtn(false);
            } else {
                setFullScreen(true);
            }
            setSurfaceSize();
            mAspectRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_ORIGINAL;
            mCPlayer.updateToDefaultVideoSize(mAspectRatio);
            showController();
        }
    }

    private boolean isScreenPortrait() {
        // mCurrentOrientation holds Configuration.ORIENTATION_* values. Comparing it with
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT works because both portrait constants equal 1;
        // the landscape constants are 2 and 0 and do not match.
        return mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    private void showLockBtn() {
        // The lock button is offered only in landscape and only once playback has reached a
        // playing state.
        if (!isScreenPortrait() && isPlaying()) {
            mLockBtn.setVisibility(View.VISIBLE);
        } else {
            mLockBtn.setVisibility(View.GONE);
        }
    }

    private void showSeriesBtn() {
        // The episode list button appears only in landscape and only for series and variety items.
        if (!isScreenPortrait() && (mContent.isSeries() || mContent.isVariety())) {
            mSeriesBtn.setVisibility(View.VISIBLE);
        } else {
            mSeriesBtn.setVisibility(View.GONE);
        }
    }
    private void showFullScreenBtn() {
        if (isScreenPortrait()) {
            mFullScreenBtn.setVisibility(View.VISIBLE);
        } else {
            mFullScreenBtn.setVisibility(View.GONE);
        }
    }

    private void showNextSeriesBtn() {
        // A next episode exists when the list size is greater than the 1-based current index. With
        // 10 episodes, index 9 shows the button and index 10 hides it.
        if (!isScreenPortrait() && isPlaying() && !mContent.isLive()
                && mContentDetail != null && mContentDetail.getSeriesItems() != null
                && mContentDetail.getSeriesItems().size() > mSeriesPlayIndex) {
            mNextBtn.setVisibility(View.VISIBLE);
        } else {
            mNextBtn.setVisibility(View.GONE);
        }
    }

    private void showTitle() {
        // Portrait shows no title. Landscape prefers the name from the launch Content and falls
        // back to the detail name; if both are empty, the previous text stays.
        if (isScreenPortrait()) {
            mNameTV.setText("");
        } else if (mContent != null && !TextUtils.isEmpty(mContent.getName())) {
            mNameTV.setText(mContent.getName());
        } else if (mContentDetail != null && !TextUtils.isEmpty(mContentDetail.getName())) {
            mNameTV.setText(mContentDetail.getName());
        }
    }

    private void showSeries() {
        // Needs the parsed detail; before the first catalog reply the button does nothing. The
        // popup is focusable, so it takes key events while open. It is anchored to the right edge
        // of the video wrapper, and the current episode is pushed to the layout on each opening.
        if (mContentDetail != null) {
            if (mSeriesPopWindow == null) {
                mSeriesLayout = new SeriesLayout(this);
                mSeriesLayout.setData(mContentDetail);
                mSeriesLayout.setFragmentInteractionListener(this);
                mSeriesPopWindow = new PopupWindow(mSeriesLayout,
                        (int) getResources().getDimension(R.dimen.common_measure_503dp),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mSeriesPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_sixty_six_alpha));
                mSeriesPopWindow.setAnimationStyle(R.style.SeriesPopupWindowStyle);
                mSeriesPopWindow.setOutsideTouchable(false);
                mSeriesPopWindow.setClippingEnabled(false);
                mSeriesPopWindow.setFocusable(true);
            }
            if(mSeriesLayout!=null){
                mSeriesLayout.setCurrentPlaySeriesIndex(mSeriesPlayIndex);
            }
            mSeriesPopWindow.showAtLocation(mWrapperRelLay, Gravity.RIGHT, 0, 0);
            mSeriesPopWindow.update();
        }
    }

    private void initVarietyLayout(ContentDetail contentDetail) {
        // Only variety items feed the variety layout; it stays invisible until showVarietyLayout
        // is called.
        if (contentDetail != null && mContent.isVariety()) {
            mVarietyLayout.setData(contentDetail);
        }
    }

    private void showController() {
        // A pending hide is cancelled, then rescheduled five seconds out at the end. The playback
        // controls appear only in a playing state, and live items never get the play button, seek
        // bar or time labels.
        mHandler.removeMessages(MSG_DELAYED_HIDE_CONTROLLER);
        mTopBarLinLay.setVisibility(View.VISIBLE);
        showTitle();
        showLockBtn();
        showSeriesBtn();
        showNextSeriesBtn();
        showFullScreenBtn();
        if (isPlaying()) {
            mControllerLinLay.setVisibility(View.VISIBLE);
            if (!mContent.isLive()) {
                mPlayBtn.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.VISIBLE);
                mCurrentTimeTV.setVisibility(View.VISIBLE);
                mDurationTV.setVisibility(View.VISIBLE);
            }
        }
        mIsControllerShowing = true;
        mHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_CONTROLLER, DELAY_MILLIS_FIVE_SECONDS);
    }
    private void hideController() {
        mHandler.removeMessages(MSG_DELAYED_HIDE_CONTROLLER);
        // While locked, the lock button stays on screen, so the user can still unlock.
        if (!mIsScreenLocked) {
            mLockBtn.setVisibility(View.GONE);
        }
        mTopBarLinLay.setVisibility(View.GONE);
        mControllerLinLay.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.GONE);
        mNextBtn.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.INVISIBLE);
        mCurrentTimeTV.setVisibility(View.INVISIBLE);
        mDurationTV.setVisibility(View.INVISIBLE);
        mFullScreenBtn.setVisibility(View.GONE);
        mSeriesBtn.setVisibility(View.GONE);
        mIsControllerShowing = false;
    }

    private void updateSwitchTextView(TextView tv) {
        // Single selection: the previous tab goes back to black on transparent before the new one
        // is highlighted. A null view changes nothing.
        if (tv != null) {
            if (mOldSelectedTV != null) {
                mOldSelectedTV.setTextColor(getResources().getColor(R.color.black));
                mOldSelectedTV.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            mOldSelectedTV = tv;
            mOldSelectedTV.setTextColor(getResources().getColor(R.color.variety_text_color_selected));
            mOldSelectedTV.setBackgroundResource(R.drawable.detail_switch_text_bg);
        }
    }

    private void initSwitchUI() {
        TextView tv;
        // The bar is built only while it has no children, so content loaded later through
        // onNewIntent keeps the tabs built for the first item.
        if (mBottomWrapperLinLay.getChildCount() <= 0) {
            //直播
            if (mContent.isLive()) {
                //直播的进度条 隐藏
                mCurrentTimeTV.setVisibility(View.INVISIBLE);
                mSeekBar.setVisibility(View.INVISIBLE);
                mDurationTV.setVisibility(View.INVISIBLE);

                // One weighted LayoutParams instance is shared by the three live tabs, which split
                // the spare width equally.
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tv = new TextView(this);
                tv.setId(R.id.detail_live_station_tv);
                tv.setText("正在直播");
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setLayoutParams(tvParams);
                tv.setOnClickListener(this);
                mBottomWrapperLinLay.addView(tv);
                updateSwitchTextView(tv);

                tv = new TextView(this);
                tv.setId(R.id.detail_live_program_tv);
                tv.setText("节目单");
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setLayoutParams(tvParams);
                tv.setOnClickListener(this);
                mBottomWrapperLinLay.addView(tv);

                tv = new TextView(this);
                tv.setId(R.id.detail_live_payment_tv);
                tv.setText("资费简介");
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setLayoutParams(tvParams);
                tv.setOnClickListener(this);
                // The pricing tab takes its place in the row but stays invisible, so its page can
                // only be reached by swiping.
                tv.setVisibility(View.INVISIBLE);
                mBottomWrapperLinLay.addView(tv);

                LinearLayout.LayoutParams airPlayParams = new LinearLayout.LayoutParams((int)
                        getResources().getDimension(R.dimen.common_measure_36dp),
                        (int) getResources().getDimension(R.dimen.common_measure_28dp));
                airPlayParams.setMargins(0,0,(int)getResources().getDimension(R.dimen.common_measure_28dp),0);

                mAirPlayImgV = new ImageView(this);
                mAirPlayImgV.setId(R.id.detail_airplay_imgV);
                mAirPlayImgV.setOnClickListener(this);
                mAirPlayImgV.setImageResource(R.drawable.detail_airplay_selector);
                mAirPlayImgV.setLayoutParams(airPlayParams);
                mBottomWrapperLinLay.addView(mAirPlayImgV);

            } else {
                //电视剧 电影显示进度条
                mCurrentTimeTV.setVisibility(View.VISIBLE);
                mSeekBar.setVisibility(View.VISIBLE);
                mDurationTV.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tv = new TextView(this);
                tv.setId(R.id.detail_introduction_tv);
                tv.setText("详情简介");
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setLayoutParams(tvParams);
                tv.setOnClickListener(this);
                mBottomWrapperLinLay.addView(tv);
                updateSwitchTextView(tv);

                tv = new TextView(this);
                tv.setId(R.id.detail_payment_tv);
                tv.setText("资费说明");
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setOnClickListener(this);
                tv.setVisibility(View.INVISIBLE);
                mBottomWrapperLinLay.addView(tv);

                LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams((int)
                        getResources().getDimension(R.dimen.common_measure_32dp),
                        (int) getResources().getDimension(R.dimen.common_measure_25dp));
                downloadParams.setMargins((int)getResources().getDimension(R.dimen.common_measure_28dp),0,
                        (int)getResources().getDimension(R.dimen.common_measure_28dp),0);

                mDownloadImgV = new ImageView(this);
                mDownloadImgV.setId(R.id.detail_download_imgV);
                mDownloadImgV.setOnClickListener(this);
                mDownloadImgV.setImageResource(R.drawable.detail_download_selector);
                mDownloadImgV.setLayoutParams(downloadParams);
                mBottomWrapperLinLay.addView(mDownloadImgV);

                LinearLayout.LayoutParams airPlayParams = new LinearLayout.LayoutParams((int)
                        getResources().getDimension(R.dimen.common_measure_36dp),
                        (int) getResources().getDimension(R.dimen.common_measure_28dp));
                airPlayParams.setMargins(0,0,(int)getResources().getDimension(R.dimen.common_measure_28dp),0);

                mAirPlayImgV = new ImageView(this);
                mAirPlayImgV.setId(R.id.detail_airplay_imgV);
                mAirPlayImgV.setOnClickListener(this);
                mAirPlayImgV.setImageResource(R.drawable.detail_airplay_selector);
                mAirPlayImgV.setLayoutParams(airPlayParams);
                mBottomWrapperLinLay.addView(mAirPlayImgV);

                LinearLayout.LayoutParams favouriteParams = new LinearLayout.LayoutParams((int)
                        getResources().getDimension(R.dimen.common_measure_29dp),
                        (int) getResources().getDimension(R.dimen.common_measure_29dp));
                favouriteParams.setMargins(0,0,(int)getResources().getDimension(R.dimen.common_measure_28dp),0);

                mFavouriteImgV = new ImageView(this);
                mFavouriteImgV.setId(R.id.detail_favourite_imgV);
                mFavouriteImgV.setOnClickListener(this);
                mFavouriteImgV.setLayoutParams(favouriteParams);
                mBottomWrapperLinLay.addView(mFavouriteImgV);
                // Called only after mFavouriteImgV exists, because setCollectImg does nothing
                // while the view is null.
                setCollectImg();

            }
            mBottomWrapperLinLay.setVisibility(View.VISIBLE);
        }
    }

    public void onBufferingUpdate(int percent) {
        // Buffering progress also brings back the loading panel and locks the seek bar, in case
        // the start-buffer event has not shown it.
        if (!mLoadingLinLay.isShown()) {
            mLoadingLinLay.setVisibility(View.VISIBLE);
            mSeekBar.setEnabled(false);
        }

        // Percent is clamped to 0..100. The secondary bar takes the percent directly, on the same
        // 0..100 scale as the progress.
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        // For a percent of 42, the hint reads "缓冲中... 42%".
        String strText = String.format("缓冲中... %d%%", percent).toString();
        mLoadHintTV.setText(strText);

        mSeekBar.setSecondaryProgress(percent);
    }

    private void endGesture() {
        // The touch hint hides one second after the finger lifts. A new gesture cancels the
        // pending hide first.
        mHandler.removeMessages(MSG_HIDE_TOUCH_HINT);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOUCH_HINT, 1000);
    }

    private void setFullScreen(boolean enabled) {
        if (enabled) {
            // Entering full screen also lets the window extend under the system bars; leaving it
            // clears both flags.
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
    private OnSeekBarChangeListener mOnSeekBarListener = new OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While the user drags, the controller must not auto-hide.
            mHandler.removeMessages(MSG_DELAYED_HIDE_CONTROLLER);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.sendEmptyMessageDelayed(MSG_DELAYED_HIDE_CONTROLLER, DELAY_MILLIS_FIVE_SECONDS);
            // The seek target is a fraction of the bar. Progress 25 of max 100 gives 0.25, passed
            // to the float overload of seekTo. updateProgress writes progress on that same 0..100
            // scale.
            float progress = seekBar.getProgress();
            float max = seekBar.getMax();
            mSeekBar.setProgress((int) progress);
            float seek = progress / max;
            mCPlayer.seekTo(seek);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    private void updateProgress() {
        // Nothing is updated while the surface is gone or the player is stopped.
        if (mISSurfaceCreated && !mIsPlayerStop) {
            long currentPosition = mCPlayer.getCurrentPosition();
            long leftPosition = mCPlayer.getLeftPosition();
            long rightPosition = mCPlayer.getRightPosition();
            // Positions are measured from the left edge of the player's seekable range. With left
            // 0, right 120000 and current 30000, progress is 25 and the labels format 30 and 120.
            // When the range is empty, the bar is not touched, which avoids dividing by zero.
            long pos = currentPosition - leftPosition;
            mDuration = rightPosition - leftPosition;
            if (mDuration > 0) {
                int progress = (int) (100 * pos / mDuration);
                mSeekBar.setProgress(progress);
            }
            mCurrentTimeTV.setText(CommonFunc.formatTime(pos / 1000));
            mDurationTV.setText(CommonFunc.formatTime(mDuration / 1000));
        }
    }

    private void setSurfaceSize() {
        // Landscape fills the screen. Portrait uses the full width with a 16:9 height: a width of
        // 1080 gives 1080 × 9 / 16 = 607 in integer division. The result is also stored for the
        // gesture math.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWrapperRelLay.getLayoutParams();
        lp.width = screenWidth;
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = screenHeight;
        } else {
            lp.height = screenWidth * 9 / 16;
        }
        mVideoWidth = lp.width;
        mVideoHeight = lp.height;
        mWrapperRelLay.setLayoutParams(lp);
    }

    private void delayCleanScreenOrientation() {
        // Runs only when system auto-rotate is on (setting value 1). Any earlier pending release
        // is replaced, so the latest forced orientation holds for the full five seconds.
        if (getSystemRotationStatus() == 1) {
            mHandler.removeMessages(MSG_REQUEST_ORIENTATION);
            mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ORIENTATION, DELAY_MILLIS_FIVE_SECONDS);
        }
    }

    private int getSystemRotationStatus() {
        // Missing settings read as 0, which is treated as auto-rotate off.
        return Settings.System.getInt(
                getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    protected void stopPlayback() {
        // The bar and labels are zeroed in every state. The rest runs only when something was
        // started: history is sent before stopVideo, while the player still reports the position
        // being left, and then the progress loop ends.
        mCurrentTimeTV.setText(TimeTools.stringForTime(0));
        mDurationTV.setText(TimeTools.stringForTime(0));
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        if (mPlayerState != PLAYER_STATE.IDLE) {
            mPlayerState = PLAYER_STATE.STOPPED;
            addHistory();
            stopVideo();
            PlayerTools.controlBackLight(this, false);
            mHandler.removeMessages(MSG_GET_POSITION);
        }
    }

    private void initDetailFragment(ContentDetail contentDetail) {
        // Builds a one-page pager holding the detail fragment, then the tab bar. A null detail or
        // a finishing activity builds nothing.
        if (contentDetail == null || isFinishing()) {
            return;
        }
        List<Fragment> fragments = new ArrayList<Fragment>();
        mDetailFragment = DetailFragment.newInstance(contentDetail, mFolderCode);
        fragments.add(mDetailFragment);
        VPAdapter adapter = new VPAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mViewPage.setAdapter(adapter);
        initSwitchUI();
    }

    private void initLiveFragment(ContentDetail contentDetail) {
        if (contentDetail == null || isFinishing()) {
            return;
        }
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Two pages: the channel detail with the launch schedule, and the program list built from
        // the detail's tags. The offscreen limit equals the page count, so both fragments stay
        // alive while switching.
        mDetailLiveFragment = DetailLiveFragment.newInstance(mContentDetail, mSchedule, mFolderCode);
        fragments.add(mDetailLiveFragment);
        fragments.add(DetailLiveProgramFragment.newInstance(
                contentDetail.getTags(), mFolderCode, mContent));
        VPAdapter adapter = new VPAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mViewPage.setAdapter(adapter);
        mViewPage.setOffscreenPageLimit(fragments.size());
        initSwitchUI();
    }

    private void requestData(String request, final int type) {

        // The XML request is POSTed to the catalog service. Any reply with a non-empty body counts
        // as success and is parsed; an empty body, a transport failure or an encoding error
        // reaches processResult with success set to false.
        if (TextUtils.isEmpty(request)) {
            return;
        }
        try {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            requestParams.setBodyEntity(new StringEntity(request));
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://203.0.113.10:8080/catalog_service/catalog"
                    , requestParams, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    if (responseInfo != null && responseInfo.result != null
                            && !TextUtils.isEmpty(responseInfo.result.toString())) {
                        processResult(type, true, responseInfo.result.toString());
                    } else {
                        processResult(type, false, null);
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    processResult(type, false, null);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            processResult(type, false, null);
        }
    }

    private void processResult(int type, boolean success, String result) {
        // Series and movie share one parser, which branches again on the content kind; unknown
        // types are ignored.
        switch (type) {
            case TYPE_SERIES_DATA:
            case TYPE_MOVIE_DATA:
                processMovieOrSeriesResult(success, result);
                break;
            case TYPE_LIVE_DATA:
                processLiveResult(success, result);
                break;
            default:
                break;
        }
    }

    private void processLiveResult(boolean success, String result) {
        // Only the first channel's URL is used. A failed request, or a reply without channels,
        // leaves the screen without playback or tabs and logs nothing.
        if (success && !TextUtils.isEmpty(result)) {
            mContentDetail = new ContentDetail();
            RequestAndParserXml.parserContentDetailXml(result, mContentDetail);
            List<Channel> channels = mContentDetail.getChannels();
            if (channels == null || channels.isEmpty()) {
                return;
            }
            mPlayUrl = channels.get(0).getPlay_url();
            mHandler.sendEmptyMessage(MSG_START_PLAY);
            initLiveFragment(mContentDetail);
        }
    }

    private void processMovieOrSeriesResult(boolean success, String result) {
        if (success && !TextUtils.isEmpty(result)) {
            mContentDetail = new ContentDetail();
            RequestAndParserXml.parserContentDetailXml(result, mContentDetail);
            MediaFile mediaFile = null;
            // Series and variety items take the requested episode when it is within range and
            // otherwise the first one. For example, a requested episode 5 with 3 items loads item
            // 0. Movies and catalogs read the media files of the detail itself.
            if (mContent.isSeries() || mContent.isVariety()) {
                List<SeriesItem> seriesItems = mContentDetail.getSeriesItems();
                if (seriesItems == null || seriesItems.isEmpty()) {
                    Log.d(TAG, "processMovieOrSeriesResult() seriesItems is empty");
                    return;
                }
                initVarietyLayout(mContentDetail);
                if ((mSeriesPlayIndex - 1) >= 0 && (mSeriesPlayIndex -1) < seriesItems.size()) {
                    mSeriesItem = seriesItems.get(mSeriesPlayIndex - 1);
                } else {
                    mSeriesItem = seriesItems.get(0);
                }
                mediaFile = findMediaFile(mSeriesItem.getMediaFiles());
            } else {
                mediaFile = findMediaFile(mContentDetail.getMediaFiles());
            }
            if (mediaFile == null) {
                Log.w(TAG, "processMovieOrSeriesResult() mediaFile is null");
                return;
            }
            mPlayUrl = mediaFile.getUrl();
            if (TextUtils.isEmpty(mPlayUrl)) {
                Log.w(TAG, "processMovieResult() playUrl is empty");
                return;
            }
            // Playback is queued before the tabs are built; a missing media file or an empty URL
            // returns earlier and builds neither.
            mHandler.sendEmptyMessage(MSG_START_PLAY);
            initDetailFragment(mContentDetail);
        } else {
            Log.w(TAG, "processMovieOrSeriesResult() fail");
        }
    }

    private void handleIntent(Intent intent) {
        // An intent without extras changes nothing. The local path is stored in mPlayUrl even for
        // online items, where the catalog reply replaces it. The folder code is read with
        // getSerializable, which also returns the String stored by putString.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mIsPlayLocalFile = bundle.getBoolean(KEY_IS_PLAY_LOCAL_FILE,false);
            mPlayUrl = bundle.getString(KEY_LOCAL_FILE_PATH);
            mSchedule = (Schedule) bundle.getSerializable(KEY_LIVE_SCHEDULE);
            mSeriesPlayIndex = bundle.getInt(KEY_SERIES_INDEX, SERIES_INDEX_DEFAULT);
            initData((Content) bundle.getSerializable(KEY_CONTENT)
                    , (String) bundle.getSerializable(KEY_FOLDER_ID));
        }
    }

    private void testRemoteUrl() {
        if (mContent.isLive()) {
            mDlnaPlayUrl = "http://203.0.113.20:9081/hfb/video/m3u8/video/beihaidaohuayuan_hlsout_h265/beihaidaohuayuan_hlsout_h265/Stream.m3u8";
        } else {
            mDlnaPlayUrl = "http://203.0.113.20:9081/hfb/video/m3u8/video/miandianfengguang_hlsout_h265/miandianfengguang_hlsout_h265/Stream.m3u8";
        }
    }

    /**
     * Serves a fixed list of fragments. instantiateItem adds the fragment in its own transaction,
     * committed allowing state loss, under the same "android:switcher:viewId:itemId" tag format
     * the base adapter uses. It does not look up an existing fragment by tag. setPrimaryItem moves
     * menu visibility and the user-visible hint to the fragment now shown.
     */
    class VPAdapter extends FragmentPagerAdapter {
        private Fragment mCurrentPrimaryItem = null;
        private List<Fragment> mFragments;
        private FragmentManager mFragmentManager;
        public VPAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }
        public void setFragments(List<Fragment> fragments) {
            mFragments = fragments;
        }
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FragmentTransaction trans = mFragmentManager.beginTransaction();
            final long itemId = getItemId(position);
            Fragment fragment = getItem(position);
            trans.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId)).commitAllowingStateLoss();
            // Fragments added off screen start hidden, so only the primary page reports itself
            // visible.
            if (fragment != mCurrentPrimaryItem) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }
        private String makeFragmentName(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // Reports 0 until setFragments is called, so the pager can hold the adapter before any
            // list is set.
            return mFragments == null ? 0 : mFragments.size();
        }
    }
    private void getScreenBrightness() {
        try {
            // The system value on its 0..255 scale becomes a window fraction: 128 gives about
            // 0.502. If the setting cannot be read, the brightness stays 0.
            mBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setBrightness(float brightness) {
        // Applies a signed step clamped to 0..1. Only this window's brightness changes; the system
        // setting is left as is.
        mBrightness += brightness;
        if (mBrightness > 1.0f) {
            mBrightness = 1.0f;
        } else if (mBrightness < 0) {
            mBrightness = 0.0f;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = mBrightness;
        getWindow().setAttributes(params);
    }
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // While the screen is locked, taps do not toggle the controller.
            if (mIsScreenLocked) {
                return super.onSingleTapUp(e);
            }
            // 单击画面切换控制栏的显示与隐藏
            if (mIsControllerShowing) {
                hideController();
            } else {
                showController();
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float oldX = e1.getRawX();
            // A scroll counts as horizontal when |dx| exceeds |dy| by more than 20 pixels;
            // otherwise it counts as vertical only if |dy| is over 20. GestureDetector reports
            // distance as previous minus current, so a positive distanceX means the finger moved
            // left.
            if (Math.abs(distanceX) - Math.abs(distanceY) > 20) {
                // 进度条滑动
                if (mIsScreenLocked) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                if (isStarted() && !mContent.isLive() && Math.abs(distanceX) > 20) {
                    long currentPosition = mCPlayer.getCurrentPosition();
                    long leftPosition = mCPlayer.getLeftPosition();
                    long rightPosition = mCPlayer.getRightPosition();
                    long duration = rightPosition - leftPosition;
                    long pos = currentPosition - leftPosition;
                    // The seek step scales the finger's travel by the video width. With width
                    // 1080, a duration of 600000 and distanceX −54, the step is 54 / 1080 × 600000
                    // = 30000 forward. Each scroll event seeks again from the player's current
                    // position.
                    long seek_temp = (int) (Math.abs(distanceX) / mVideoWidth * duration);
                    seek_temp = distanceX > 0 ? -seek_temp : seek_temp;
                    pos = pos + seek_temp;
                    /** 边界检测 */
                    if (pos > duration) {
                        pos = duration;
                    }
                    if (pos < 0) {
                        pos = 0;
                    }
                    if (seek_temp > 0) {
                        mTouchHintImgV.setImageResource(R.drawable.detail_fast_forward);
                    } else {
                        mTouchHintImgV.setImageResource(R.drawable.detail_rewind);
                    }
                    String playDuration = TimeTools.stringForTime(duration);
                    String playCurrent = TimeTools.stringForTime(pos);
                    mTouchHintTV.setText(playCurrent + "/" + playDuration);
                    mTouchHintLinLay.setVisibility(View.VISIBLE);
                    if (duration > 0) {
                        int progress = (int) (100 * pos / duration);
                        mSeekBar.setProgress(progress);
                    }
                    mCPlayer.seekTo(pos);
                }
            } else if (Math.abs(distanceY) > 20) {
                // 亮度 或者音量
                if (oldX > mVideoWidth / 2) {
                    int increment = 1;
                    increment = distanceY < 0 ? -increment : increment;
                    setVolume(increment);
                } else {
                    float increment = Math.abs(distanceY) / mVideoHeight;
                    increment = distanceY < 0 ? -increment : increment;
                    setBrightness(increment);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    private void destroyPlayerAndDownLoader() {
        // Releases the player engine if one exists.
        if (mCPlayer != null) {
            mCPlayer.destroyPlayer();
        }
    }
    private void ContentOperationUpload(String cmd, String verification, String value, final int type) {
        // Builds the XML command with the verification JSON and value, then POSTs it as text/xml
        // to the user-content server. A reply is posted to mHandler with what set to the request
        // type and obj holding the raw result.
        String request = RequestAndParserXml.postString(cmd, verification, value);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Content-Type", "text/xml");
        try {
            requestParams.setBodyEntity(new StringEntity(request));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        httpUtils.send(HttpRequest.HttpMethod.POST
                , "http://user.example/user_content/http/Server.do", requestParams
                , new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                MyLog.Logi(TAG, "onSuccess  ## "+responseInfo.result.toString());

                Message msg = new Message();
                msg.what = type;
                msg.obj = responseInfo.result;
                mHandler.sendMessage(msg);

            }

            // On failure only a CHECK_HISTORY request posts an empty reply, so playback still
            // starts. Other requests post nothing to the handler.
            @Override
            public void onFailure(HttpException e, String s) {
                MyLog.Logi(TAG, "onFailure  ## "+e.toString() + " || message  ## "+s);
                if (type == CHECK_HISTORY) {
                    Message msg = new Message();
                    msg.what = type;
                    msg.obj = "";
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void uploadCollectionOrHistoryWithType(Content content,final int type) {
        // Fills one record from the content: the code as both content and parent id, a thumbnail
        // for live items or the image chosen by Tools.getImageUrl with the keys "3", "2", "1",
        // plus the folder code, episode number and type. The request type then selects which
        // server command is sent.
        Verification verification = Tools.getVerification();
        String verificationJson = new Gson().toJson(verification);
        CollectionJsonObj collectionJsonObj = new CollectionJsonObj();
        collectionJsonObj.setContent_id(content.getCode());
        collectionJsonObj.setParent_content_id(content.getCode());
        collectionJsonObj.setContent_name(content.getName());
        if (content.isLive()) {
            collectionJsonObj.setIcon(content.getThumbnail());
        } else {
            // A non-live item with no image files returns before any request is built, except
            // for CHECK_HISTORY, which drives playback start.
            if(content.getImage_files() == null){
                if (type != CHECK_HISTORY) {
                    return;
                }
            } else {
                ImageFile imageFiles = Tools.getImageUrl(content.getImage_files(), "3", "2", "1");
                if (imageFiles != null) {
                    collectionJsonObj.setIcon(imageFiles.getUrl());
                }
            }
        }
        collectionJsonObj.setColumn_id(mFolderCode);
        collectionJsonObj.setContent_sequence(String.valueOf(mSeriesPlayIndex));
        collectionJsonObj.setContent_type(content.getType());
        String value;
        switch (type) {
            case UPLOAD_COLLECTION: {
                // 添加收藏
                value = RequestAndParserXml.addCollectionValue(collectionJsonObj,
                        verification.getTimestamp());
                ContentOperationUpload("addCollection", verificationJson, value, type);
                break;
            }
            case UPLOAD_HISTORY: {
                // 添加历史记录
                mPlayPosition = mCPlayer.getCurrentPosition();
                if (content.isLive()) {
                    mPlayPosition = 0;
                }
                collectionJsonObj.setContent_length(mDuration);
                collectionJsonObj.setContent_progress(mPlayPosition);
                value = RequestAndParserXml.addCollectionValue(collectionJsonObj,
                        verification.getTimestamp());
                ContentOperationUpload("addHistory", verificationJson, value, type);
                break;
            }
            case CHECK_COLLECTION: {
                // 判断是否收藏
                String[] coll = {content.getCode(), content.getCode()};
                value = RequestAndParserXml.checkHistoryValue(coll, verification.getTimestamp());
                ContentOperationUpload("identificationCollection", verificationJson, value, type);
                break;
            }
            case CHECK_HISTORY: {
                String[] history = {content.getCode(), content.getCode()};
                value = RequestAndParserXml.checkHistoryValue(history, verification.getTimestamp());
                ContentOperationUpload("identificationHistory", verificationJson, value, type);
                break;
            }
            case UPDATE_HISTORY: {
                // 更新播放进度
                mPlayPosition = mCPlayer.getCurrentPosition();
                if (content.isLive()) {
                    mPlayPosition = 0;
                }
                mHistoryItem.setContent_progress(mPlayPosition);
                value = RequestAndParserXml.addCollectionValue(mHistoryItem,
                        verification.getTimestamp());
                ContentOperationUpload("modifyHistory", verificationJson, value, type);
                break;
            }
        }
    }

    private void onClickPlayBtn() {
        // mCPlayer.pause() is called in every state. The local state, icon and seek bar toggle
        // only between STARTED and PAUSED; a paused stream keeps the seek bar disabled.
        mCPlayer.pause();
        if (mPlayerState == PLAYER_STATE.STARTED) {
            mSeekBar.setEnabled(false);
            mPlayBtn.setBackgroundResource(R.drawable.detail_play_start_selector);
            mPlayerState = PLAYER_STATE.PAUSED;
        } else if (mPlayerState == PLAYER_STATE.PAUSED) {
            mSeekBar.setEnabled(true);
            mPlayBtn.setBackgroundResource(R.drawable.detail_play_pause_selector);
            mPlayerState = PLAYER_STATE.STARTED;
        }
    }

    private void onClickBackBtn() {
        // Ignored while locked. In portrait, or for a local file, playback stops, the backlight
        // control is released and the activity finishes. In landscape, back only returns to
        // portrait.
        if (!mIsScreenLocked) {
            if (isScreenPortrait() || mIsPlayLocalFile) {
                stopPlayback();
                mCurrentTimeTV.setText(TimeTools.stringForTime(0));
                mDurationTV.setText(TimeTools.stringForTime(0));
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                stopPlayback();
                PlayerTools.controlBackLight(this, false);
                if (mLoadType == 1) {
                    PanelManage.getInstance().PopView(null);
                }
                finish();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                delayCleanScreenOrientation();
            }
        }
    }

    private void onClickLockBtn(boolean isLock) {
        // Locking hides the controller, and hideController keeps the lock button visible;
        // unlocking shows the full controller again.
        mIsScreenLocked = isLock;
        if (mIsScreenLocked) {
            mLockBtn.setBackgroundResource(R.drawable.detail_lock_btn_selector);
            hideController();
        } else {
            mLockBtn.setBackgroundResource(R.drawable.detail_unlock_btn_selector);
            showController();
        }
    }
//请求历史获取播放位置

    private void getHistoryPosition(Content content, int index) {
        // Every start begins at position 0. A local file opens at once, with no history, and the
        // parameter index is not read. An online item sends CHECK_HISTORY, and its reply, or the
        // empty reply posted on failure, opens the stream.
        mPlayPosition = 0; //这里初始化开始
        if (mIsPlayLocalFile) { //不联网播放
            try {
                openFileStr(mPlayUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else { //联网播放
            // 判断是否播放过
            uploadCollectionOrHistoryWithType(content, CHECK_HISTORY); //开始联网
            // The favourite icon reflects the local collection state for the current episode.
            mIsCollect = Tools.inCollection(mContent, mContext, mSeriesPlayIndex);
            if (mIsCollect) {
                mFavouriteImgV.setImageResource(R.drawable.detail_favourite_img_selected);
            } else {
                mFavouriteImgV.setImageResource(R.drawable.detail_favourite_img_normal);
            }
        }
    }
//请求收藏判断收藏状态

    private void setCollectImg() {
        // Does nothing until the favourite icon has been built. The server check it sends is only
        // logged; the icon follows the local Tools.inCollection result.
        if (mFavouriteImgV != null) {
            // 判断是否收藏过
            uploadCollectionOrHistoryWithType(mContent, CHECK_COLLECTION);
            mIsCollect = Tools.inCollection(mContent, mContext, mSeriesPlayIndex);
            if (mIsCollect) {
                mFavouriteImgV.setImageResource(R.drawable.detail_favourite_img_selected);
            } else {
                mFavouriteImgV.setImageResource(R.drawable.detail_favourite_img_normal);
            }
        }
    }

    private void addHistory() {
        // Updates the record returned by the last history check if there was one, and otherwise
        // creates a new history entry.
        if (misHistory) {
            uploadCollectionOrHistoryWithType(mContent, UPDATE_HISTORY);
        } else {
            uploadCollectionOrHistoryWithType(mContent, UPLOAD_HISTORY);
        }

    }

    private void addDownload(List<String> tsUrls) {
        // Downloads need Constants.isSwitchOn or an active Wi-Fi link, and only one is allowed per
        // activity, since isDownloaded stays true afterwards.
        if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {
            if (isDownloaded) {
                ShowMessage.TostMsg("该视频已下载，您可在个人中心查看");
            } else {
                isDownloaded = true;
                String episode = "";
                setDownloadButton(isDownloaded);
                if (mPlayUrl != null && !"".equals(mPlayUrl)) {

                    String pic = "";
                    ImageFile imageFiles = Tools.getImageUrl(mContentDetail.getImageFiles(), "3", "2", "1");
                    if (imageFiles != null) {
                        pic = imageFiles.getUrl();
                    }
                    String code = mContentDetail.getCode();
                    // An episode uses its own code, and the episode string is its index text
                    // followed by "1"; for example, index "3" gives "31". Movies keep the detail
                    // code and an empty episode.
                    if (mSeriesItem != null) {
                        episode = mSeriesItem.getIndex();
                        episode += "1";
                        code = mSeriesItem.getCode();
                    }
                    ShowMessage.TostMsg("已开始下载，可在个人中心查看");
                    // The new task only joins Constants.downloads here; this method does not start
                    // it.
                    Download dld = new Download(Constants.baseUrl + code, mPlayUrl, tsUrls, code, 0,
                            "", mContentDetail.getName(), pic, episode);
                    Constants.downloads.add(dld);
                } else {
                    ShowMessage.TostMsg("正在获取播放地址，请稍后");
                }
            }
        } else {
            ShowMessage.TostMsg("只能在wifi模式下下载");
        }
    }

    private void setDownloadButton(boolean isDownload) {
        if (isDownload) {
            getResources().getDrawable(R.drawable.player_topp_btn_down_p);
        } else {
            getResources().getDrawable(R.drawable.player_topp_btn_down_n);
        }
    }
}
