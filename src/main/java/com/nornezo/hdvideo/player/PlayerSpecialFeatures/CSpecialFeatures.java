package com.nornezo.hdvideo.player.PlayerSpecialFeatures;

/** Player features beyond the common ones; keeps the size of the video being played. */
public class CSpecialFeatures {
	private int m_nVideoWidth = 0;
	private int m_nVideoHeight = 0;

	public void setVideoWidth(int width) {
		m_nVideoWidth = width;
	}

	public void setVideoHeight(int height) {
		m_nVideoHeight = height;
	}
}
