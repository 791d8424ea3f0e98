// A plain stand-in for the TV that DLNA casts to: a UPnP MediaRenderer on the LAN, which this
// machine has neither of. discover() answers a search for renderers with the one TV on the
// "network". The TV keeps the URI, metadata, transport state, position and volume it is told;
// the position moves with SystemClock.uptimeMillis() while playing, up to a fixed track length,
// where the track stops. Not part of Cling.
package org.teleal.cling.standin;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TVRenderer {
	public static final long TRACK_LENGTH = 45 * 60 * 1000;

	public enum TransportState {
		NO_MEDIA_PRESENT, STOPPED, PLAYING, PAUSED_PLAYBACK
	}

	private static final List<TVRenderer> NETWORK = Collections.singletonList(
			new TVRenderer("uuid:5f9ec1b6-0000-4000-8000-00000000a001", "Living Room TV"));

	private final String mUDN;
	private final String mFriendlyName;
	private String mURI;
	private String mMetaData;
	private TransportState mState = TransportState.NO_MEDIA_PRESENT;
	private long mPosition;
	private long mClock;
	private int mVolume = 50;

	private TVRenderer(String udn, String friendlyName) {
		mUDN = udn;
		mFriendlyName = friendlyName;
	}

	/** The renderers that answer a search on the network. */
	public static List<TVRenderer> discover() {
		return new ArrayList<TVRenderer>(NETWORK);
	}

	public String getUDN() {
		return mUDN;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}

	public synchronized boolean setAVTransportURI(String uri, String metaData) {
		if (uri == null || uri.length() == 0) {
			return false;
		}
		mURI = uri;
		mMetaData = metaData;
		mState = TransportState.STOPPED;
		mPosition = 0;
		return true;
	}

	public synchronized boolean play() {
		if (getTransportState() == TransportState.NO_MEDIA_PRESENT) {
			return false;
		}
		if (mState != TransportState.PLAYING) {
			if (mPosition >= TRACK_LENGTH) {
				mPosition = 0;
			}
			mClock = SystemClock.uptimeMillis();
			mState = TransportState.PLAYING;
		}
		return true;
	}

	public synchronized boolean pause() {
		if (getTransportState() != TransportState.PLAYING) {
			return false;
		}
		mPosition = getPosition();
		mState = TransportState.PAUSED_PLAYBACK;
		return true;
	}

	public synchronized boolean stop() {
		if (getTransportState() == TransportState.NO_MEDIA_PRESENT) {
			return false;
		}
		mState = TransportState.STOPPED;
		mPosition = 0;
		return true;
	}

	/** ms within the track. */
	public synchronized boolean seek(long ms) {
		if (getTransportState() == TransportState.NO_MEDIA_PRESENT || ms < 0 || ms > TRACK_LENGTH) {
			return false;
		}
		mPosition = ms;
		mClock = SystemClock.uptimeMillis();
		return true;
	}

	public synchronized boolean setVolume(int volume) {
		if (volume < 0 || volume > 100) {
			return false;
		}
		mVolume = volume;
		return true;
	}

	public synchronized int getVolume() {
		return mVolume;
	}

	public synchronized String getURI() {
		return mURI;
	}

	public synchronized String getMetaData() {
		return mMetaData;
	}

	public synchronized TransportState getTransportState() {
		if (mState == TransportState.PLAYING && getPosition() >= TRACK_LENGTH) {
			mPosition = TRACK_LENGTH;
			mState = TransportState.STOPPED;
		}
		return mState;
	}

	public synchronized long getPosition() {
		long pos = mPosition;
		if (mState == TransportState.PLAYING) {
			pos += SystemClock.uptimeMillis() - mClock;
		}
		return Math.min(pos, TRACK_LENGTH);
	}

	public long getDuration() {
		return mURI == null ? 0 : TRACK_LENGTH;
	}
}
