/*
 * Wraps one VisualOn streaming downloader, created in the constructor with this object as its
 * listener. open passes the URL, flags and local directory to the engine. When the engine reports
 * open complete, the UI listener hears of it first and the download starts afterwards; the
 * manifest-ready event is forwarded as well. Each call checks for a destroyed downloader and then
 * returns an uninitialised or error status instead of calling the engine.
 */
package com.nornezo.hdvideo.player.PlayerCommonFeatures;

import android.content.Context;

import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayerImpl.VOOSMPStreamingDownloaderImpl;

/**
 * The app's streaming downloader over the VisualOn engine: one shared instance (CommonFunc).
 * Once opened it starts downloading; its events go to the UI listener's onDownloadEvent, the
 * manifest to play (MANIFEST_OK) as obj.
 */
public class CDownloader implements APPCommonPlayerAssetSelection, VOCommonPlayerListener {
	private final Context m_context;
	private VOOSMPStreamingDownloaderImpl m_downloader;
	private AppBehaviorManager m_behavior = null;
	private CPlayer.APPUIEventListener m_listener = null;

	public CDownloader(Context context) {
		m_context = context;
		m_downloader = new VOOSMPStreamingDownloaderImpl(this);
	}

	public void setBehavior(AppBehaviorManager behavior) {
		m_behavior = behavior;
	}

	public void setUIListener(CPlayer.APPUIEventListener listener) {
		m_listener = listener;
	}

	public VO_OSMP_RETURN_CODE open(String url, int flags, String localDir) {
		if (m_downloader == null) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
		}
		return m_downloader.open(url, flags, localDir);
	}

	public void stop() {
		if (m_downloader != null) {
			m_downloader.stop();
		}
	}

	public void close() {
		if (m_downloader != null) {
			m_downloader.close();
		}
	}

	public void destroy() {
		if (m_downloader != null) {
			m_downloader.destroy();
			m_downloader = null;
		}
	}

	public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
		// After destroy this reports KEY_EXPIRED_ERROR rather than asking the engine.
		return m_downloader == null ? VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR
				: m_downloader.getDRMKeyExpiredStatus();
	}

	@Override
	public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
		VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		// Only these two engine events reach the listener; all others return ERR_NONE.
		switch (id) {
			case VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE:
				if (m_listener != null) {
					ret = m_listener.onDownloadEvent(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE,
							param1, param2, obj);
				}
				// a downloader the listener closed (expired DRM key) does not start
				if (m_downloader != null) {
					// The listener's return code does not stop the start; only a null m_downloader
					// does.
					m_downloader.start();
				}
				break;
			case VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK:
				if (m_listener != null) {
					ret = m_listener.onDownloadEvent(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK,
							param1, param2, obj);
				}
				break;
			default:
				break;
		}
		return ret;
	}
}
