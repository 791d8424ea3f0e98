/*
 * Keeps one indeterminate, centered loading dialog in a static field. show closes the current
 * dialog and opens a new one; display with a message opens one only if none is showing. Both
 * discard any exception raised while building or showing.
 */
package com.nornezo.hdvideo.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.nornezo.hdvideo.R;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Shared across all calls and contexts, so isShow and closeDialog act on the last dialog
	 * created.
	 */
	private static MyProgressDialog dialog = null;

	public static void display(Context context) {
		if(context!=null){
			show(context, context.getString(R.string.player_loading_msg));
		}
	}

	public static void display(Context context, String msg) {
		try {
			if (dialog == null || !dialog.isShowing()) {
				dialog = null;
				dialog = new MyProgressDialog(context);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setMessage(msg);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			}
		} catch (Exception e) {
		}
	}

	public static void show(Context context, String msg) {
		try {
			MyProgressDialog.closeDialog();
			dialog = null;
			dialog = new MyProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setMessage(msg);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
		} catch (Exception e) {
		}
	}

	public static boolean isShow() {
		return dialog == null ? false : dialog.isShowing();
	}

	public static void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// The field is cleared only when the dialog was showing.
			dialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		closeDialog();
	}
}
