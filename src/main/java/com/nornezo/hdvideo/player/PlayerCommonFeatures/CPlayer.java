/*
 * Owns one VisualOn player engine, created on demand by createPlayer and released by
 * destroyPlayer, plus the state that outlives it: URL, view, behaviour manager and UI listener.
 * Callers set the URL and the view, call createPlayer, then call start. start opens the source
 * only when the URL differs from the engine's current source, so a repeated start does not reopen.
 * Every method checks for a missing engine and then returns a neutral value. Four engine callbacks
 * become APP_UI_EVENT_IDs for the listener; the rest are dropped.
 */
package com.nornezo.hdvideo.player.PlayerCommonFeatures;

import android.content.Context;
import android.util.Log;

import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.visualon.OSMPUtils.voSurfaceView;

/**
 * The app's player over the VisualOn engine: one shared instance (CommonFunc), opened on the URL
 * it is given. Engine events arrive on the main thread and go to the UI listener as
 * APP_UI_EVENT_IDs. Positions are in milliseconds.
 */
public class CPlayer implements APPCommonPlayerAssetSelection, VOCommonPlayerListener {
	private static final String TAG = "CPlayer";

	/**
	 * These numbers are what AppBehaviorManager.processEvent receives and looks up, so changing
	 * one changes which configured event matches.
	 */
	public enum APP_UI_EVENT_ID {
		APP_UI_EVENT_PLAY_COMPLETE(0), APP_UI_EVENT_VIDEO_ASPECT_RATIO(1), APP_UI_EVENT_VIDEO_SIZE_CHANGED(2),
		APP_UI_EVENT_VIDEO_START_BUFFER(3), APP_UI_EVENT_VIDEO_STOP_BUFFER(4), APP_UI_EVENT_AUDIO_START_BUFFER(5),
		APP_UI_EVENT_AUDIO_STOP_BUFFER(6), APP_UI_EVENT_PD_DOWNLOAD_POSITION(7), APP_UI_EVENT_PD_BUFFERING_PERCENT(8),
		APP_UI_EVENT_OPEN_FINISHED(9), APP_UI_EVENT_PROGRAM_CHANGED(10), APP_UI_EVENT_PROGRAM_RESET(11),
		APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE(12), APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK(13);

		private final int value;

		APP_UI_EVENT_ID(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public interface APPUIEventListener {
		VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID id, int param1, int param2, Object obj);

		VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID id, int param1, int param2, Object obj);
	}

	private final Context m_context;
	private VOCommonPlayerImpl m_player = null;
	private AppBehaviorManager m_behavior = null;
	private APPUIEventListener m_listener = null;
	/**
	 * Remembered so that an engine created later is given the view set before it (see
	 * createPlayer).
	 */
	private voSurfaceView m_view = null;
	private String m_strURL = null;

	public CPlayer(Context context) {
		m_context = context;
	}

	public void setBehavior(AppBehaviorManager behavior) {
		m_behavior = behavior;
	}

	public AppBehaviorManager getBehavior() {
		return m_behavior;
	}

	public void setUIListener(APPUIEventListener listener) {
		m_listener = listener;
	}

	public void setPlayerURL(String url) {
		m_strURL = url;
	}

	public String getPlayerURL() {
		return m_strURL;
	}

	/** The engine reads the capability file (cap.xml) of the user path. */
	public void createPlayer() {
		if (m_player != null) {
			// A repeated call keeps the existing engine and does not reapply the view.
			return;
		}
		m_player = new VOCommonPlayerImpl();
		VO_OSMP_RETURN_CODE ret = m_player.init(CommonFunc.getUserPath(m_context) + "/cap.xml", this);
		// An init failure is only logged; the engine is still kept and given the view.
		if (ret != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			Log.e(TAG, "init " + ret);
		}
		m_player.setView(m_view);
	}

	public void destroyPlayer() {
		if (m_player != null) {
			m_player.destroy();
			m_player = null;
		}
	}

	public void setPlayView(voSurfaceView view) {
		m_view = view;
		if (m_player != null) {
			m_player.setView(view);
		}
	}

	public void setSurfaceChangeFinished() {
		if (m_player != null) {
			m_player.setSurfaceChangeFinished();
		}
	}

	public void updateToDefaultVideoSize(VO_OSMP_ASPECT_RATIO ratio) {
		if (m_player != null) {
			m_player.setAspectRatio(ratio);
		}
	}

	/** Opens the URL unless it is the one already open, then plays. */
	public VO_OSMP_RETURN_CODE start() {
		if (m_player == null) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
		}
		// If the URL equals the engine's source, only start runs; a null URL always goes to open.
		if (m_strURL == null || !m_strURL.equals(m_player.getSource())) {
			// The open is asynchronous, and its completion arrives through onVOEvent as
			// APP_UI_EVENT_OPEN_FINISHED.
			VO_OSMP_RETURN_CODE ret = m_player.open(m_strURL, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC);
			if (ret != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
				return ret;
			}
		}
		return m_player.start();
	}

	/** Pauses while playing, plays on while paused. */
	public void pause() {
		if (m_player == null) {
			return;
		}
		// Toggles on the engine's status: any status other than PAUSED leads to pause.
		if (m_player.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
			m_player.start();
		} else {
			m_player.pause();
		}
	}

	public void stop() {
		if (m_player != null) {
			// stop closes the source instead of pausing it.
			m_player.close();
		}
	}

	public VO_OSMP_RETURN_CODE suspend() {
		return m_player == null ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE : m_player.suspend();
	}

	public void resume(voSurfaceView view) {
		// The view is kept even without an engine, so a later createPlayer uses it.
		m_view = view;
		if (m_player != null) {
			m_player.resume(view);
		}
	}

	public void seekTo(long position) {
		if (m_player != null) {
			m_player.setPosition(position);
		}
	}

	/** fraction: 0..1 of the range from the left to the right position. */
	public void seekTo(float fraction) {
		long left = getLeftPosition();
		// For example, left 0, right 120000 and fraction 0.25 seek to 30000. With a live source,
		// where right is 0, every fraction seeks to 0.
		seekTo(left + (long) (fraction * (getRightPosition() - left)));
	}

	public long getCurrentPosition() {
		return m_player == null ? 0 : m_player.getPosition();
	}

	public long getLeftPosition() {
		return 0;
	}

	/** The duration; 0 for a live source. */
	public long getRightPosition() {
		return m_player == null ? 0 : m_player.getDuration();
	}

	public VO_OSMP_SRC_FLAG getPlayerSourceFlag() {
		// Without an engine this reports the async flag, the same flag start opens with.
		return m_player == null ? VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC : m_player.getSourceFlag();
	}

	public VO_OSMP_STATUS getPlayerStatus() {
		return m_player == null ? VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING : m_player.getPlayerStatus();
	}

	@Override
	public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
		APP_UI_EVENT_ID uiEvent;
		switch (id) {
			case VO_OSMP_SRC_CB_OPEN_FINISHED:
				uiEvent = APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED;
				break;
			case VO_OSMP_CB_VIDEO_START_BUFFER:
				uiEvent = APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER;
				break;
			case VO_OSMP_CB_VIDEO_STOP_BUFFER:
				uiEvent = APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER;
				break;
			case VO_OSMP_CB_PLAY_COMPLETE:
				uiEvent = APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE;
				break;
			default:
				// Unmapped engine events are answered with ERR_NONE and never reach the listener.
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		if (m_listener == null) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		// The listener's return code goes back to the engine as this callback's result.
		return m_listener.onEvent(uiEvent, param1, param2, obj);
	}
}
