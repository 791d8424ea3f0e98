/*
 * Full-screen landscape remote control for a video being cast to a TV over DLNA. It takes the
 * stream URL and title from the launching intent and drives the shared TVProjectionPlayer
 * singleton from its buttons and volume bar. Commands go out through the player, and replies come
 * back through actionResult, so the activity registers itself as the player's callback before each
 * request whose answer it needs. Picking a device from the popup menu sends a DIDL-described item
 * with the intent's URL, and a successful URI set is followed by a play command. The static
 * playState and playEvent fields carry the toggle and seek direction between calls.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.visualon.OSMPUtils.voSurfaceView;
import com.nornezo.hdvideo.dlna.PrepareMediaServerTask;
import com.nornezo.hdvideo.dlna.mediaserver.ContentTree;
import com.nornezo.hdvideo.dlna.tool.DeviceItem;
import com.nornezo.hdvideo.dlna.tool.DeviceManage;
import com.nornezo.hdvideo.dlna.tool.TVProjectionPlayer;
import com.nornezo.hdvideo.dlna.tool.profile;
import com.nornezo.hdvideo.dlna.tool.tvPopupMenu;
import com.nornezo.hdvideo.utils.TimeTools;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.VideoItem;

public class DlnaPlay extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,MediaPlayer.OnBufferingUpdateListener,TVProjectionPlayer.TVProjectionPlayerCallBack {

	/**
	 * Log tag for this activity's own messages; the DLNA callback paths log under profile.TAG
	 * instead.
	 */
	private static final String TAG = "Player" ;
	public String m_strURL = null ;

	enum AMMF_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYCOMPLETED
	};
	AMMF_STATE m_PlayerState = AMMF_STATE.IDLE;

	private String mPlayUrl;
	private String mTitleName;
	private int mItemId;
	/**
	 * Codes stored in playState; only the play/pause toggle and its reading of these codes are
	 * handled here.
	 */
	public static final int PLAY_STATE_NOPLAY = -1;
	public static final int PLAY_STATE_STOP = 1;
	public static final int PLAY_STATE_PLAY = 2;
	public static final int PLAY_STATE_PAUSE = 3;
	public static final int PLAY_STATE_BUFFER = 4;
	public static final int PLAY_STATE_EXIT = 5;
	public static final int PLAY_STATE_ERROR = 6;
	public static final int PLAY_STATE_FINISH = 7;
	public static final int PLAY_STATE_CONNECTING = 0;
	/**
	 * Static, so the value is shared by every instance and outlives a finished activity; a new
	 * screen starts from whatever state the last one left.
	 */
	public static int playState = PLAY_STATE_NOPLAY;

	/**
	 * Seek directions kept in playEvent so the position reply, which arrives later in
	 * actionResult, knows which way to jump.
	 */
	public static final int PLAY_EVENT_FORWARD = 0;
	public static final int PLAY_EVENT_BACKWARD = 1;
	public static int playEvent = PLAY_EVENT_FORWARD;

	ImageView m_imgvLogo;
	LinearLayout m_llLogo;
	TextView m_tvPlaySeekProgress;

	private tvPopupMenu mRemoteMenu = null;
	voSurfaceView m_surfaceView = null;
	long m_lDuration = 0 ;

	private int m_iCurOrientation = 0;
	private RelativeLayout m_rlBottomTop = null;
	private RelativeLayout m_bottomBarL = null;
	private RelativeLayout  m_topBarP = null;
	private RelativeLayout m_topBarL = null;
	private RelativeLayout  m_bottomBarP = null;
	private RelativeLayout m_rlMiddle = null;
	private boolean m_bShowBottomBar = true;
	private boolean m_bShowTopBar = false;
	private ImageButton m_imgBtnPlayPauseL = null;
	private ImageButton m_imgBtnPlayPauseP = null;
	private Button m_btnFullL = null;
	private Button m_btnFullP = null;
	private FrameLayout m_webview = null;
	ImageButton m_btnBackP = null;
	TextView m_tvTitleP =null;
	ImageButton m_btnDownP = null;

	ImageButton m_btnBackL = null;
	TextView m_tvTitleL =null;
	ImageButton m_btnDownL = null;
	ImageButton m_btnLinkL = null;
	ImageButton m_btnMuteL = null;
	ImageButton m_btnBackwardL = null;
	ImageButton m_btnForwardL = null;
	ImageButton m_btnStopL = null;
	Button m_btnLockScreen = null;
	ImageView m_port_guide = null;
	ImageView m_land_guide =null;
	ImageView m_img_logo = null;
	private TextView m_tvDurationL = null;
	private TextView m_tvDurationP =null;
	private TextView m_tvSp =null;
	private TextView m_tvCurrentTimeL = null;
	private TextView m_tvCurrentTimeP =null;
	private RelativeLayout rlLoding = null;
	private TextView  m_tvPlayMsg = null;
	private SeekBar m_seekBarL = null;
	private SeekBar m_seekBarP = null;
	private SeekBar m_volumBar = null;
	/**
	 * Shown content and controls are set up in initView and then laid out in initData; that order
	 * is required because initData uses the views initView looks up.
	 */
	private int m_lastVolume = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape is requested before the layout is inflated, and initData only sets up the
		// landscape bars to match.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_wasu_detail_player);

		mPlayUrl = getIntent().getStringExtra("playUrl");
		mTitleName =getIntent().getStringExtra("title");
		// Falls back to 0 when the intent carries no device id.
		mItemId = getIntent().getIntExtra("DeviceID", 0);

		m_iCurOrientation = getResources().getConfiguration().orientation;



		initView();
		initData();

	}

	/**
	 * Binds every view and routes clicks and seek-bar changes back to this activity, then resets
	 * the time labels to zero and the volume bar to 30.
	 */
	private void initView(){
		m_surfaceView = (voSurfaceView) findViewById(R.id.svVideo);
		m_webview =(FrameLayout)findViewById(R.id.frameDetail);
		m_rlBottomTop = (RelativeLayout) findViewById(R.id.rlBottomTop);
		m_bottomBarL = (RelativeLayout) findViewById(R.id.rlBottomL);
		m_topBarP = (RelativeLayout) findViewById(R.id.rlTopP);
		m_topBarL = (RelativeLayout) findViewById(R.id.rlTopL);
		m_bottomBarP = (RelativeLayout) findViewById(R.id.rlBottomP);
		m_rlMiddle = (RelativeLayout) findViewById(R.id.rlMiddle);
		m_imgBtnPlayPauseL = (ImageButton) findViewById(R.id.btnPlayL);
		m_imgBtnPlayPauseL.setOnClickListener(this);
		m_imgBtnPlayPauseP = (ImageButton) findViewById(R.id.btnPlayP);
		m_imgBtnPlayPauseP.setOnClickListener(this);
		m_llLogo = (LinearLayout) findViewById(R.id.llLogo);
		m_llLogo.setVisibility(View.VISIBLE);
		m_imgvLogo = (ImageView) findViewById(R.id.imgvLogo);
		m_imgvLogo.setVisibility(View.VISIBLE);
		m_img_logo =(ImageView)findViewById(R.id.img_logo);
		m_img_logo.setVisibility(View.GONE);
		m_tvPlaySeekProgress = (TextView) findViewById(R.id.tvPlaySeekProgress);
		m_btnLockScreen = (Button) findViewById(R.id.btnLockScreen);
		m_btnLockScreen.setOnClickListener(this);
		m_btnLockScreen.setVisibility(View.GONE);
		m_btnBackP = (ImageButton) findViewById(R.id.btnBackP);
		m_btnBackP.setOnClickListener(this);
		m_tvTitleP = (TextView) findViewById(R.id.tvTitleP);
		m_btnDownP = (ImageButton) findViewById(R.id.btnDownP);
		m_btnDownP.setOnClickListener(this);
		m_btnBackL = (ImageButton) findViewById(R.id.btnBackL);
		m_btnBackL.setOnClickListener(this);
		m_tvTitleL = (TextView) findViewById(R.id.tvTitleL);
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
		m_btnStopL = (ImageButton) findViewById(R.id.btnStopL);
		m_btnStopL.setOnClickListener(this);
		m_tvCurrentTimeL  = (TextView) findViewById(R.id.tvCurrentTimeL);
		m_tvCurrentTimeL.setText(TimeTools.stringForTime(0));
		m_tvCurrentTimeP = (TextView) findViewById(R.id.tvCurrentTimeP);
		m_tvCurrentTimeP.setText(TimeTools.stringForTime(0));
		m_tvDurationL = (TextView) findViewById(R.id.tvDurationL);
		m_tvDurationL.setText(TimeTools.stringForTime(0));
		m_tvDurationP = (TextView) findViewById(R.id.tvDurationP);
		m_tvDurationP.setText(TimeTools.stringForTime(0));
		m_tvSp = (TextView) findViewById(R.id.tvSp);
		rlLoding = (RelativeLayout) findViewById(R.id.rlLoding);
		rlLoding.setVisibility(View.GONE);
		m_tvPlayMsg = (TextView) findViewById(R.id.tvPlayMsg);
		m_seekBarL = (SeekBar) findViewById(R.id.seekBarL);
		m_seekBarL.setOnSeekBarChangeListener(this);
		m_seekBarL.setProgress(0);
		m_seekBarL.setSecondaryProgress(0);
		m_seekBarP = (SeekBar) findViewById(R.id.seekBarP);
		m_seekBarP.setOnSeekBarChangeListener(this);
		m_seekBarP.setProgress(0);
		m_seekBarP.setSecondaryProgress(0);
		m_volumBar = (SeekBar)findViewById(R.id.volumBar);
		m_volumBar.setOnSeekBarChangeListener(this);
		m_volumBar.setProgress(30);
		m_volumBar.setSecondaryProgress(0);

	}

	/**
	 * Switches the screen to the landscape control set: the portrait top and bottom bars and the
	 * detail frame are hidden, the middle area fills the parent, and the time labels are hidden
	 * with the duration pinned right.
	 */
	private void initData(){
		m_tvTitleL.setText(mTitleName);
		setFullScreen(true);
		m_bottomBarL.setVisibility(View.VISIBLE);
		m_topBarP.setVisibility(View.GONE);
		m_topBarL.setVisibility(View.VISIBLE);
		m_webview.setVisibility(View.GONE);
		m_bottomBarP.setVisibility(View.GONE);
		// MATCH_PARENT on both axes lets the middle area cover the whole window left by the hidden
		// portrait bars.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		m_rlMiddle.setLayoutParams(lp);
		m_btnLinkL.setVisibility(View.GONE);
		m_btnFullL.setVisibility(View.GONE);
		m_btnStopL.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams durationlp = (RelativeLayout.LayoutParams)m_tvDurationL.getLayoutParams();
		durationlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_tvDurationL.setLayoutParams(durationlp);
		m_rlBottomTop.setVisibility(View.GONE);
		// Starts showing the pause image, matching the toggle that treats the first press as
		// pausing a running video.
		m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.detail_play_pause_selector);
		m_tvCurrentTimeL.setVisibility(View.GONE);
		m_tvSp.setVisibility(View.GONE);
		m_tvDurationL.setVisibility(View.GONE);
		m_imgvLogo.setImageResource(R.drawable.wasu_logo);
	}


	/**
	 * Both flags are set together or cleared together; the fullscreen bit goes through the window
	 * attributes and the no-limits bit through addFlags or clearFlags.
	 */
	private void setFullScreen(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		}else{
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			// Masking with the complement clears only the fullscreen bit and keeps every other
			// window flag.
			attr.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Detaching the callback stops the singleton player from delivering later replies to this
	 * finished activity.
	 */
	@Override
	protected void onDestroy() {
		TVProjectionPlayer.getInstance().setCallBack(null);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

		// Only user drags reach the TV; programmatic setProgress calls, such as the initial volume
		// of 30, send nothing.
		if(fromUser)
		{
			// any bar other than the position bar controls the TV volume
			if(seekBar != m_seekBarL)
			{
				TVProjectionPlayer.getInstance().setTVMode(true);
				// The bar's raw progress value is passed straight through as the TV volume.
				TVProjectionPlayer.getInstance().setVolume(seekBar.getProgress());
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Both back buttons close the screen without stopping playback on the TV.
			case R.id.btnBackL:
			case R.id.btnBackP:
				finish();
				break;
			case R.id.btnBackwardL:
				// Backward and forward only ask for the current position; the seek itself happens
				// in actionResult once the position reply arrives and playEvent picks the
				// direction.
				TVProjectionPlayer.getInstance().setTVMode(true);
				TVProjectionPlayer.getInstance().setCallBack(this);
				TVProjectionPlayer.getInstance().getPositionInfo();
				playEvent = PLAY_EVENT_BACKWARD;

				break;

			case R.id.btnForwardL:
				TVProjectionPlayer.getInstance().setTVMode(true);
				TVProjectionPlayer.getInstance().setCallBack(this);
				TVProjectionPlayer.getInstance().getPositionInfo();
				playEvent = PLAY_EVENT_FORWARD;
				break;

			case R.id.btnPlayL:

				TVProjectionPlayer.getInstance().setTVMode(true);
				Log.i(TAG, "playState="+playState);
				// NOPLAY counts as playing, so the first press pauses; for example NOPLAY goes to
				// PAUSE with the start image, and the next press goes back to PLAY with the pause
				// image. BUFFER, EXIT and CONNECTING match neither branch, so a press does nothing
				// in those states.
				if(playState == PLAY_STATE_PLAY || playState == PLAY_STATE_NOPLAY )
				{
					TVProjectionPlayer.getInstance().pause();
					playState = PLAY_STATE_PAUSE;
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.detail_play_start_selector);
				}
				else if(playState == PLAY_STATE_PAUSE || playState == PLAY_STATE_STOP || playState == PLAY_STATE_ERROR || playState == PLAY_STATE_FINISH)
				{
					TVProjectionPlayer.getInstance().play();
					playState = PLAY_STATE_PLAY;
					m_imgBtnPlayPauseL.setBackgroundResource(R.drawable.detail_play_pause_selector);
				}
				break;
			// Stops the TV, marks casting as over in the shared profile and closes the screen.
			case R.id.btnStopL:
				TVProjectionPlayer.getInstance().setTVMode(true);
				TVProjectionPlayer.getInstance().setCallBack(this);
				TVProjectionPlayer.getInstance().stop();
				profile.isCastingNow = false;
				finish();
				break;
			default:
				break;
		}
	}

	void initVideoFile(){
		// Runs the media-server preparation task with the device manager's media-server address.
		PrepareMediaServerTask loadtask = new PrepareMediaServerTask(this, profile.getInstance().getDeviceManage().getMediaServerAddress());
		loadtask.execute(0);
	}


	/**
	 * Builds a device-choice menu: the caption uses id -1, each device uses its list index as its
	 * id, the remote-control device gets an extra marker, and a scan entry uses
	 * MENUID_SCANTVDEVICE.
	 */
	void showRemoteMenu(Context context)
	{
		// With Wi-Fi off no menu is shown; the observer is notified with code 0, which its switch
		// ignores.
		if(!profile.getInstance().getWifiMgr(context).isEnableWifiNetwork())
		{
			mScanTVStatusChangeObserver.notify(0,null);
			return;
		}

		// Any open menu is closed first so a second tap cannot stack two menus.
		closeCurrentMenu();
		mRemoteMenu = new tvPopupMenu(context);
		mRemoteMenu.addCaption(-1, context.getString(R.string.menu_select_connection));
		for(int i=0;i<profile.getInstance().getDeviceManage().getCount();i++)
		{
			DeviceItem device = profile.getInstance().getDeviceManage().getItem(i);
			String strDeviceName = device.toString();
			if(profile.getInstance().getDeviceManage().getRemoteControlDevice() == device)
			{
				mRemoteMenu.add(i, strDeviceName,context.getString(R.string.menu_remote),false,true,false);
			}
			else
			{
				mRemoteMenu.add(i, strDeviceName);
			}
		}


		mRemoteMenu.add(MENUID_SCANTVDEVICE,context.getString(R.string.tvhelpmain_scan_title));

		mRemoteMenu.setOnMenuItemClickListener(connection_menuitemClick);
		mRemoteMenu.show(getWindow().findViewById(android.R.id.content));
	}

	void closeCurrentMenu()
	{
		if(mRemoteMenu != null && mRemoteMenu.isShowing())
		{
			mRemoteMenu.closeMenu();
		}
	}


	/**
	 * Selects the device at the given menu index for projection, then sends the first item of the
	 * content tree's container "1". That node must exist and hold at least one item, or the lookup
	 * or get(0) throws.
	 */
	public void play(int TVPos)
	{
		// 连接电视
		// 获取选择的设备
		DeviceItem tvItem = profile.getInstance().getDeviceManage().getItem(TVPos);
		profile.getInstance().getDeviceManage().setProjectionDevice(tvItem);

		// 推送内容
		TVProjectionPlayer.getInstance().setCallBack(this);



		Container item = ContentTree.getNode("1").getContainer();
		String id = item.getItems().get(0).getId();
		VideoItem videoitem = (VideoItem) ContentTree.getNode(id).getItem();


		setTVVideoURI(videoitem);
	}

	/**
	 * The DIDL metadata describes videoitem, but the URI sent is always the intent's playUrl.
	 * Returns false when metadata generation fails, before the player is touched, or when
	 * setMultimediaURI reports failure, in which case TV mode and the callback are cleared.
	 */
	public boolean setTVVideoURI(VideoItem videoitem)
	{
		String tvUri = mPlayUrl;
		Log.i(TAG, "tvUri = "+tvUri);

		DIDLContent didl = new DIDLContent();
		didl.addItem(videoitem);
		String metaData = "";
		try
		{
			metaData = new DIDLParser().generate(didl);
		}
		catch (Exception ex)
		{
			Log.e(profile.TAG, "video get DIDLContent failed:"+ex.toString());
			ex.printStackTrace();
			return false;
		}

		boolean bret = false;
		// The callback is registered before the request so the SET_MULTIMEDIAURI_ACTION reply
		// reaches actionResult, which then starts playback.
		TVProjectionPlayer.getInstance().setCallBack(this);

		TVProjectionPlayer.getInstance().setTVMode(true);


		if (TVProjectionPlayer.getInstance().setMultimediaURI(tvUri, metaData, 0))
		{
			bret = true;

			TVProjectionPlayer.getInstance().setCallBack(this);
		}
		else
		{
			TVProjectionPlayer.getInstance().setTVMode(false);
			TVProjectionPlayer.getInstance().setCallBack(null);
		}
		return bret;
	}



	/**
	 * Menu id for the scan entry; device entries use their list index, so this stays distinct as
	 * long as there are no more than 1000 devices.
	 */
	private final static int MENUID_SCANTVDEVICE = 1000;

	/**
	 * Opens the device menu using the clicked view's context.
	 */
	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{

			Context context = v.getContext();
			showRemoteMenu(context);

		}
	};


	/**
	 * The scan entry starts a device scan; any other entry id is treated as a device index and
	 * sent to play. A null item is ignored.
	 */
	tvPopupMenu.OnTVMenuItemClickListener connection_menuitemClick = new tvPopupMenu.OnTVMenuItemClickListener() {
		@Override
		public boolean onTVMenuItemClick(tvPopupMenu.MenuItem item)
		{
			if(item!=null){
				if(item.mItemID == MENUID_SCANTVDEVICE)
				{
					profile.getInstance().getDeviceManage().scanTVDevice();
				}else{
					play(item.mItemID);
				}


			}

			return false;
		}
	};


	/**
	 * Receives device-manager status codes; every code falls to the default branch and is ignored.
	 */
	DeviceManage.statusChangeObserver mScanTVStatusChangeObserver = new DeviceManage.statusChangeObserver() {
		@Override
		public void notify(int opCode, Object returnValue)
		{
			switch(opCode)
			{
				default:
					break;
			}
		}
	};

	/**
	 * Dispatches TV replies by action type: a successful URI set triggers play, play results are
	 * only logged, and a position reply turns into a seek in the direction held by playEvent.
	 */
	@Override
	public void actionResult(int ActionType, boolean bSuccess, String errMsg,
							 Object data) {

		String strTipMsg = null;
		boolean bShowTip = false;
		switch (ActionType) {
			case TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION:
			{
				if (bSuccess) {
					Log.d(profile.TAG, "SET_MULTIMEDIAURI_ACTION success");


					TVProjectionPlayer.getInstance().play();
				} else {
					Log.e(profile.TAG, "SET_MULTIMEDIAURI_ACTION failed :"+errMsg);
				}
				break;
			}
			case TVProjectionPlayer.PLAY_ACTION:
			{

				if (bSuccess) {
					Log.d(profile.TAG, "PLAY_ACTION success ");
				} else {
					Log.e(profile.TAG, "PLAY_ACTION failed :"+errMsg);
				}
				break;
			}

			case TVProjectionPlayer.GET_POSITIONINFO_ACTION:
			{
				if (bSuccess) {
					Log.d(profile.TAG, "GET_POSITIONINFO_ACTION success ");

					// Elapsed and duration come in seconds and are turned into milliseconds for
					// seek.
					PositionInfo posInfo = (PositionInfo)data;
					if(playEvent == PLAY_EVENT_BACKWARD)
					{
						long lTime = posInfo.getTrackElapsedSeconds();
						// The seconds are cast to int before multiplying, so the product is int
						// arithmetic.
						int seektime = (int)lTime * 1000;
						// Jumps back 20 seconds, clamped at the start; for example 15 s elapsed
						// gives 15000 - 20000 = -5000, which becomes 0.
						seektime -= 20000;
						if(seektime < 0)
						{
							seektime =0;
						}

						TVProjectionPlayer.getInstance().seek(seektime);
					}
					else
					{
						long lTime = posInfo.getTrackElapsedSeconds();
						int seektime = (int)lTime * 1000;
						// Jumps ahead 20 seconds, clamped at the track end; for example 590 s
						// elapsed of 600 gives 610000, which exceeds 600000 and becomes 600000.
						seektime += 20000;
						if(seektime > posInfo.getTrackDurationSeconds() * 1000)
						{
							seektime = (int) posInfo.getTrackDurationSeconds() * 1000;
						}

						TVProjectionPlayer.getInstance().seek(seektime);
					}
				} else {
					Log.d(profile.TAG, "GET_POSITIONINFO_ACTION failed:"+errMsg);
				}
				break;
			}
			default:
				break;
		}

		// bShowTip starts false, and no case in the switch above sets it.
		if(bShowTip)
		{
			profile.getInstance().showStatusInfo(strTipMsg,DlnaPlay.this);
		}
	}

}
