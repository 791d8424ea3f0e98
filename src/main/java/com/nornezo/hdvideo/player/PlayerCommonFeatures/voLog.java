package com.nornezo.hdvideo.player.PlayerCommonFeatures;

import android.util.Log;

/** Log of the player layer. */
public class voLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
