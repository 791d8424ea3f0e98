// A plain stand-in for the VisualOn OSMP player SDK (no decoder or display here): the SDK's
// nested value types that the app and the player stand-in use.
package com.visualon.OSMPPlayer;

public class VOOSMPType {

	public enum VO_OSMP_RETURN_CODE {
		VO_OSMP_ERR_NONE(0), VO_OSMP_ERR_UNINITIALIZE(1), VO_OSMP_ERR_STATUS(2), VO_OSMP_ERR_POINTER(3),
		VO_OSMP_ERR_UNKNOWN(0x7FFFFFFF);

		private final int value;

		VO_OSMP_RETURN_CODE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum VO_OSMP_ASPECT_RATIO {
		VO_OSMP_RATIO_ORIGINAL(0), VO_OSMP_RATIO_11(1), VO_OSMP_RATIO_43(2), VO_OSMP_RATIO_169(3),
		VO_OSMP_RATIO_21(4), VO_OSMP_RATIO_AUTO(5);

		private final int value;

		VO_OSMP_ASPECT_RATIO(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** An unknown value gives VO_OSMP_RATIO_AUTO. */
		public static VO_OSMP_ASPECT_RATIO valueOf(int value) {
			for (VO_OSMP_ASPECT_RATIO r : values()) {
				if (r.value == value) {
					return r;
				}
			}
			return VO_OSMP_RATIO_AUTO;
		}
	}

	public enum VO_OSMP_SRC_FLAG {
		VO_OSMP_FLAG_SRC_OPEN_SYNC, VO_OSMP_FLAG_SRC_OPEN_ASYNC
	}

	public enum VO_OSMP_STATUS {
		VO_OSMP_STATUS_INITIALIZING, VO_OSMP_STATUS_LOADING, VO_OSMP_STATUS_PLAYING, VO_OSMP_STATUS_PAUSED,
		VO_OSMP_STATUS_STOPPED
	}

	public enum VO_OSMP_DRM_KEY_EXPIRED_STATUS {
		VO_OSMP_DRM_KEY_NOT_EXPIRED, VO_OSMP_DRM_KEY_EXPIRED_YES, VO_OSMP_DRM_KEY_EXPIRED_ERROR
	}

	/** Events the player and downloader stand-ins report to their listener. */
	public enum VO_OSMP_CB_EVENT_ID {
		VO_OSMP_SRC_CB_OPEN_FINISHED, VO_OSMP_CB_VIDEO_START_BUFFER, VO_OSMP_CB_VIDEO_STOP_BUFFER,
		VO_OSMP_CB_PLAY_COMPLETE, VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE,
		VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK
	}
}
