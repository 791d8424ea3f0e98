// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: a
// renderer's answer to GetPositionInfo, the track's URI, length and elapsed time in seconds.
package org.teleal.cling.support.model;

public class PositionInfo {
	private final String trackURI;
	private final long trackDurationSeconds;
	private final long trackElapsedSeconds;

	public PositionInfo(String trackURI, long trackDurationSeconds, long trackElapsedSeconds) {
		this.trackURI = trackURI;
		this.trackDurationSeconds = trackDurationSeconds;
		this.trackElapsedSeconds = trackElapsedSeconds;
	}

	public String getTrackURI() {
		return trackURI;
	}

	public long getTrackDurationSeconds() {
		return trackDurationSeconds;
	}

	public long getTrackElapsedSeconds() {
		return trackElapsedSeconds;
	}
}
