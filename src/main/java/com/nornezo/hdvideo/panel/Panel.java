/*
 * Contract for a screen that reports its numeric panel ID and its owning Activity.
 */
package com.nornezo.hdvideo.panel;

import android.app.Activity;

public interface Panel {
	public int getPanelID();
	public Activity getActivity();
}
