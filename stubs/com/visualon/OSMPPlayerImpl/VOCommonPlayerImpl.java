// A plain stand-in for the VisualOn OSMP player SDK's player engine (no decoder or display here).
// It keeps the source, view, status and aspect ratio it is told, and a position that moves with
// SystemClock.uptimeMillis() while playing. The duration comes from the source: an HLS playlist
// gives the sum of its #EXTINF lengths (a playlist without #EXT-X-ENDLIST is live: duration 0,
// never completes); any other or unreadable source gets the fixed DEFAULT_DURATION. Opening reads
// the source on a worker thread; every event reaches the listener on the main thread.
package com.visualon.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class VOCommonPlayerImpl {
	public static final long DEFAULT_DURATION = 10 * 60 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VOCommonPlayerListener mListener;
	private SurfaceView mView;
	private String mSource;
	private VO_OSMP_SRC_FLAG mFlag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
	private VO_OSMP_STATUS mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
	private VO_OSMP_ASPECT_RATIO mRatio = VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO;
	private boolean mPlayWhenOpened;
	private boolean mPlayAfterSuspend;
	private int mOpenCount;
	private long mDuration;
	private long mPosition;
	private long mClock;

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mPosition = mDuration;
			mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
			fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE);
		}
	};

	/** The capability file must be there, as the SDK reads it at init. */
	public VO_OSMP_RETURN_CODE init(String capFile, VOCommonPlayerListener listener) {
		mListener = listener;
		if (capFile == null || !new File(capFile).exists()) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
		}
		mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void destroy() {
		close();
		mListener = null;
	}

	public void setView(SurfaceView view) {
		mView = view;
	}

	/** Nothing is drawn here, so a changed surface needs no redraw. */
	public void setSurfaceChangeFinished() {
	}

	public void setAspectRatio(VO_OSMP_ASPECT_RATIO ratio) {
		mRatio = ratio;
	}

	public VO_OSMP_RETURN_CODE open(final String source, VO_OSMP_SRC_FLAG flag) {
		if (source == null || source.length() == 0) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
		}
		close();
		mSource = source;
		mFlag = flag;
		mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING;
		final int openId = ++mOpenCount;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (openId == mOpenCount) {
					fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER);
				}
			}
		});
		new Thread("vo-open") {
			@Override
			public void run() {
				final long duration = readDuration(source);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (openId != mOpenCount) {
							return;
						}
						mDuration = duration;
						mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
						fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED);
						if (mPlayWhenOpened) {
							mPlayWhenOpened = false;
							VOCommonPlayerImpl.this.start();
						}
						fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER);
					}
				});
			}
		}.start();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public String getSource() {
		return mSource;
	}

	public VO_OSMP_SRC_FLAG getSourceFlag() {
		return mFlag;
	}

	public VO_OSMP_RETURN_CODE start() {
		if (mSource == null) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}
		if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING) {
			mPlayWhenOpened = true;
		} else if (mStatus != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
			if (mDuration > 0 && mPosition >= mDuration) {
				mPosition = 0;
			}
			mClock = SystemClock.uptimeMillis();
			mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
			scheduleComplete();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE pause() {
		if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING) {
			mPlayWhenOpened = false;
		} else if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
			mPosition = getPosition();
			mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
			mHandler.removeCallbacks(mComplete);
		} else {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE stop() {
		mHandler.removeCallbacks(mComplete);
		mPlayWhenOpened = false;
		mPosition = 0;
		if (mSource != null) {
			mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/** Drops the source; an open still reading it reports nothing. */
	public void close() {
		stop();
		mOpenCount++;
		mSource = null;
		mDuration = 0;
	}

	/** Pauses and keeps the position; resume() plays on only if it was playing. */
	public VO_OSMP_RETURN_CODE suspend() {
		mPlayAfterSuspend = mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
		if (mPlayAfterSuspend) {
			pause();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE resume(SurfaceView view) {
		mView = view;
		if (mPlayAfterSuspend) {
			mPlayAfterSuspend = false;
			start();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/** Milliseconds, within 0..duration (a live source keeps it at or above 0). */
	public VO_OSMP_RETURN_CODE setPosition(long ms) {
		if (mSource == null || mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}
		mPosition = Math.max(0, mDuration > 0 ? Math.min(ms, mDuration) : ms);
		mClock = SystemClock.uptimeMillis();
		if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
			scheduleComplete();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public long getPosition() {
		long pos = mPosition;
		if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
			pos += SystemClock.uptimeMillis() - mClock;
		}
		return mDuration > 0 ? Math.min(pos, mDuration) : pos;
	}

	public long getDuration() {
		return mDuration;
	}

	public VO_OSMP_STATUS getPlayerStatus() {
		return mStatus;
	}

	private void scheduleComplete() {
		mHandler.removeCallbacks(mComplete);
		if (mDuration > 0) {
			mHandler.postDelayed(mComplete, Math.max(0, mDuration - getPosition()));
		}
	}

	private void fire(VO_OSMP_CB_EVENT_ID id) {
		if (mListener != null) {
			mListener.onVOEvent(id, 0, 0, null);
		}
	}

	static long readDuration(String source) {
		try {
			boolean http = source.startsWith("http://") || source.startsWith("https://");
			String path = source.startsWith("file://") ? source.substring(7) : source;
			InputStream in = http ? new URL(source).openStream() : new FileInputStream(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				boolean playlist = false, ended = false, variant = false;
				double seconds = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("#EXTM3U")) {
						playlist = true;
					} else if (line.startsWith("#EXTINF:")) {
						seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
					} else if (line.startsWith("#EXT-X-ENDLIST")) {
						ended = true;
					} else if (line.startsWith("#EXT-X-STREAM-INF")) {
						variant = true;
					} else if (variant && line.length() > 0 && !line.startsWith("#")) {
						// a master playlist: the first variant tells the length
						return readDuration(http ? new URL(new URL(source), line).toString()
								: new File(new File(path).getParentFile(), line).getPath());
					}
				}
				if (playlist) {
					return ended ? (long) (seconds * 1000) : 0;
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// not a readable playlist: the fixed length below
		}
		return DEFAULT_DURATION;
	}
}
