/*
 * Shows short centered toasts through one shared, lazily created Toast, so each message replaces
 * the previous text.
 */
package com.nornezo.hdvideo.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.nornezo.hdvideo.MyApplication;

public class ShowMessage {
	private static Toast toastmsg = null;

	public static void TostMsg(String str) {

		if (toastmsg == null) {
			toastmsg = Toast.makeText(MyApplication.context, str,
					Toast.LENGTH_SHORT);
		}
		toastmsg.setText(str);
		toastmsg.setGravity(Gravity.CENTER, 0, 0);
		toastmsg.show();
	}
}
