package com.nornezo.hdvideo.player.PlayerCommonFeatures;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The player layer's shared objects and helpers. */
public class CommonFunc {
	private static final String TAG = "CommonFunc";

	private static CPlayer s_cPlayer = null;
	private static CDownloader s_cDownloader = null;
	private static SharedPreferences s_sharedPreference = null;

	public static CPlayer getCPlayer() {
		return s_cPlayer;
	}

	public static void setCPlayer(CPlayer player) {
		s_cPlayer = player;
	}

	public static CDownloader getCDownloader() {
		return s_cDownloader;
	}

	public static void setCDownloader(CDownloader downloader) {
		s_cDownloader = downloader;
	}

	public static void setApplicationSharedPreference(SharedPreferences sp) {
		s_sharedPreference = sp;
	}

	/** The folder of the player's files (cap.xml, appcfg.xml). */
	public static String getUserPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/** Copies the asset {@code from} to {@code to} in the user path, replacing what is there. */
	public static void copyfile(Context context, String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(from);
			out = new FileOutputStream(getUserPath(context) + "/" + to);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			Log.e(TAG, "copyfile " + from + " failed: " + e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String formatTime(long seconds) {
		long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}
}
