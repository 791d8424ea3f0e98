/*
 * Modal two-button message dialog that reports the user's choice through OnMessageListener. The
 * four-argument constructor stores the message and listener, and onCreate applies them and binds
 * both buttons to this dialog's onClick. onClick reports "OK" with 1 or "CANCEL" with 0 and then
 * dismisses.
 */
package com.nornezo.hdvideo.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nornezo.hdvideo.R;

public class MessageDialog extends Dialog implements View.OnClickListener {
	TextView tv_title;
	TextView tv_content;
	Button btn_ok;
	Button btn_cancel;
	CheckBox cb_check;
	private String mMessage;
	private OnMessageListener mListener;

	/**
	 * This constructor leaves both listener and message null, so clicks report nothing and the
	 * content text is set to null.
	 */
	public MessageDialog(Context context) {
		super(context);
	}

	public MessageDialog(Context context,OnMessageListener mListener,String mMessage,int theme) {
		super(context, theme);
		this.mListener = mListener;
		this.mMessage = mMessage;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.umeng_update_id_ok:
				if (mListener != null) mListener.onMessage("OK", 1);
				break;

			case R.id.umeng_update_id_cancel:
				if (mListener != null) mListener.onMessage("CANCEL",0);
				break;
			default:
				break;
		}
		// Dismissal runs for any click, including ids other than the two buttons.
		dismiss();
	}

	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.message_dialog);
		tv_title = ((TextView)findViewById(R.id.umeng_update_id_title));
		tv_content = ((TextView)findViewById(R.id.umeng_update_content));
		btn_ok = ((Button)findViewById(R.id.umeng_update_id_ok));
		btn_cancel = ((Button)findViewById(R.id.umeng_update_id_cancel));
		cb_check = ((CheckBox)findViewById(R.id.umeng_update_id_check));
		this.btn_ok.setOnClickListener(this);
		this.btn_cancel.setOnClickListener(this);
		btn_cancel.setText("退出");
		tv_content.setText(mMessage);
		cb_check.setVisibility(View.GONE);
		// Back presses and outside taps cannot cancel the dialog, so it closes only through one of
		// the two buttons.
		setCancelable(false);
	}

	public interface OnMessageListener{
		public void onMessage(String msg,int result);
	}
}
