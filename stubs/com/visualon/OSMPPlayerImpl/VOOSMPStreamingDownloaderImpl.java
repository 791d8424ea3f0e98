// A plain stand-in for the VisualOn OSMP player SDK's streaming downloader (it stores no segments
// here). It keeps the source and folder it is told; opening reports OPEN_COMPLETE, and start()
// reports MANIFEST_OK with the manifest to play, which for this stand-in is the source itself.
// Events reach the listener on the main thread. There is no DRM here, so no key ever expires.
package com.visualon.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;

import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public class VOOSMPStreamingDownloaderImpl {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private VOCommonPlayerListener mListener;
	private String mSource;
	private String mLocalDir;

	public VOOSMPStreamingDownloaderImpl(VOCommonPlayerListener listener) {
		mListener = listener;
	}

	public VO_OSMP_RETURN_CODE open(String source, int flag, String localDir) {
		if (source == null || source.length() == 0) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
		}
		mSource = source;
		mLocalDir = localDir;
		post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE, null);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE start() {
		if (mSource == null) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
		}
		post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK, mSource);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE stop() {
		mHandler.removeCallbacksAndMessages(null);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_RETURN_CODE close() {
		stop();
		mSource = null;
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void destroy() {
		close();
		mListener = null;
	}

	public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
		return VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_NOT_EXPIRED;
	}

	private void post(final VO_OSMP_CB_EVENT_ID id, final Object obj) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onVOEvent(id, 0, 0, obj);
				}
			}
		});
	}
}
