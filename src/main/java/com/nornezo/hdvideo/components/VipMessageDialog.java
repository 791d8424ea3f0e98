/*
 * Modal dialog that reports a VIP claim result chosen by the message string given to the
 * constructor. onCreate inflates the view, wires the OK button and fills the image and text:
 * "FAIL" shows a failure image and message, "FINISH" shows a claimed image plus account details
 * from StoragePreference, and any other message shows only the account details. Clicks report to
 * OnMessageListener and then dismiss.
 */
package com.nornezo.hdvideo.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.StoragePreference;

public class VipMessageDialog extends Dialog implements View.OnClickListener {

    TextView textView;
    TextView tv_content;

    Button btn_ok;
    private String mMessage;
    private String mVipTitle;

    public VipMessageDialog(Context context) {
        super(context);
    }

    /**
     * Receives "OK" with 1 or "CANCEL" with 0 from onClick.
     */
    public interface OnMessageListener {
        public void onMessage(String url, int type);
    }

    private OnMessageListener mListener;

    /**
     * Only this constructor sets the listener, message and VIP title that onCreate and onClick
     * read.
     */
    public VipMessageDialog(Context context, OnMessageListener listener, String text, String viptitle, int theme) {
        super(context, theme);
        this.mListener = listener;
        this.mMessage = text;
        this.mVipTitle = viptitle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.umeng_update_id_ok:
                mListener.onMessage("OK", 1);
                break;
            case R.id.umeng_update_id_cancel:
                mListener.onMessage("CANCEL", 0);
                break;
            default:
                break;
        }
        // The dialog closes after any click, including ids outside the two cases.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_message_dialog);

        tv_content = (TextView) findViewById(R.id.umeng_update_content);
        textView = (TextView) findViewById(R.id.textView);

        btn_ok = (Button) findViewById(R.id.umeng_update_id_ok);
        btn_ok.setOnClickListener(this);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // With the constant first, a null message falls through to the last branch instead of
        // throwing.
        if ("FAIL".equals(mMessage)) {
            imageView.setBackgroundResource(R.drawable.vip_dialog_sad);
            tv_content.setText("领取失败");
            tv_content.setTextColor(getContext().getResources().getColor(R.color.dialog_title_color));
            textView.setText("");
        } else if ("FINISH".equals(mMessage)) {
            imageView.setBackgroundResource(R.drawable.vip_dialog_finish);
            tv_content.setText("已领取");

            String USERNAME = StoragePreference.ShareInstance().get("USERNAME");
            String USEREMAIL = StoragePreference.ShareInstance().get("USEREMAIL");
            // Account details appear only when a user name is stored; otherwise the text view
            // keeps its layout text.
            if (USERNAME != null && USERNAME.length() > 0) {
                // 默认密码为用户名的后8位
                String password = USERNAME.substring(Math.max(0, USERNAME.length() - 8));
                String info = "用  户  名:  " + USEREMAIL + "\n默认密码:  " + password + "\n\nVIP包名称:  " + mVipTitle;
                textView.setText(info);
            }
        } else {
            String USERNAME = StoragePreference.ShareInstance().get("USERNAME");
            String USEREMAIL = StoragePreference.ShareInstance().get("USEREMAIL");
            if (USERNAME != null && USERNAME.length() > 0) {
                // The password is the last eight characters, or the whole name when shorter; an
                // 11-digit name ending in 12345678 gives 12345678.
                String password = USERNAME.substring(Math.max(0, USERNAME.length() - 8));
                String info = "用  户  名:  " + USEREMAIL + "\n默认密码:  " + password + "\n\nVIP包名称:  " + mVipTitle;
                textView.setText(info);
            }
        }

        // Back presses and outside taps do not close the dialog.
        setCancelable(false);
    }


}
