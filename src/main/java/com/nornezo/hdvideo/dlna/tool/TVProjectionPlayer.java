/*
 * Sends playback commands to the TV currently selected in DeviceManage through one lazily created
 * instance. Each public command wraps a single renderer call in an Action and hands it to send.
 * send refuses the command and returns false when TV mode is off or no TV is selected; otherwise
 * it posts the command to the main looper. The action's boolean, and any data it leaves, then go
 * to the callback that was set when the command was sent. Only a successful play sets
 * profile.isCastingNow.
 */
package com.nornezo.hdvideo.dlna.tool;

import android.os.Handler;
import android.os.Looper;

import org.teleal.cling.standin.TVRenderer;
import org.teleal.cling.support.model.PositionInfo;

/**
 * Plays on the TV cast to (DeviceManage's projection device). In TV mode a request is accepted
 * when there is a TV, and its result reaches the callback set at that time, on the main thread.
 */
public class TVProjectionPlayer {
	public static final int SET_MULTIMEDIAURI_ACTION = 0;
	public static final int PLAY_ACTION = 1;
	public static final int PAUSE_ACTION = 2;
	public static final int STOP_ACTION = 3;
	public static final int SEEK_ACTION = 4;
	public static final int SET_VOLUME_ACTION = 5;
	/** data: the TV's PositionInfo. */
	public static final int GET_POSITIONINFO_ACTION = 6;

	public interface TVProjectionPlayerCallBack {
		void actionResult(int actionType, boolean success, String errMsg, Object data);
	}

	private abstract static class Action {
		/**
		 * Filled in by run for an action that yields a value, such as GET_POSITIONINFO; otherwise
		 * it stays null and reaches the callback as null.
		 */
		Object data = null;

		abstract boolean run(TVRenderer tv);
	}

	private static TVProjectionPlayer sInstance = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mTVMode = false;
	private TVProjectionPlayerCallBack mCallBack = null;

	public static synchronized TVProjectionPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new TVProjectionPlayer();
		}
		return sInstance;
	}

	public void setTVMode(boolean tvMode) {
		mTVMode = tvMode;
	}

	public void setCallBack(TVProjectionPlayerCallBack callBack) {
		mCallBack = callBack;
	}

	/** instanceId: the TV's AVTransport instance, 0. */
	public boolean setMultimediaURI(final String uri, final String metaData, int instanceId) {
		// Only setMultimediaURI passes send's result back, so only this caller learns whether the
		// request was queued.
		return send(SET_MULTIMEDIAURI_ACTION, new Action() {
			@Override
			boolean run(TVRenderer tv) {
				return tv.setAVTransportURI(uri, metaData);
			}
		});
	}

	public void play() {
		send(PLAY_ACTION, new Action() {
			@Override
			boolean run(TVRenderer tv) {
				if (tv.play()) {
					profile.isCastingNow = true;
					return true;
				}
				return false;
			}
		});
	}

	public void pause() {
		send(PAUSE_ACTION, new Action() {
			@Override
			boolean run(TVRenderer tv) {
				return tv.pause();
			}
		});
	}

	public void stop() {
		send(STOP_ACTION, new Action() {
			@Override
			boolean run(TVRenderer tv) {
				return tv.stop();
			}
		});
	}

	public void seek(final int ms) {
		send(SEEK_ACTION, new Action() {
			@Override
			boolean run(TVRenderer tv) {
				return tv.seek(ms);
			}
		});
	}

	public void setVolume(final int volume) {
		send(SET_VOLUME_ACTION, new Action() {
			@Override
			boolean run(TVRenderer tv) {
				return tv.setVolume(volume);
			}
		});
	}

	public void getPositionInfo() {
		send(GET_POSITIONINFO_ACTION, new Action() {
			@Override
			boolean run(TVRenderer tv) {
				// Duration and position are divided by 1000 with integer division, so 90500
				// becomes 90.
				data = new PositionInfo(tv.getURI(), tv.getDuration() / 1000, tv.getPosition() / 1000);
				return true;
			}
		});
	}

	private boolean send(final int actionType, final Action action) {
		DeviceItem device = profile.getInstance().getDeviceManage().getProjectionDevice();
		if (!mTVMode || device == null) {
			return false;
		}
		final TVRenderer tv = device.getRenderer();
		// The callback is captured now, so a later setCallBack does not redirect results already
		// queued.
		final TVProjectionPlayerCallBack callBack = mCallBack;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean success = action.run(tv);
				if (callBack != null) {
					// errMsg is null on success; on failure it holds the action number and the
					// TV's transport state, read after the action ran.
					callBack.actionResult(actionType, success,
							success ? null : "action " + actionType + " refused, TV " + tv.getTransportState(), action.data);
				}
			}
		});
		return true;
	}
}
