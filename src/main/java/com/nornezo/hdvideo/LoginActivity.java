/*
 * Handles phone-number login with an SMS code: the user requests a code, which starts a 59-second
 * countdown that disables the request button, and then submits the phone number and code. Both
 * actions build a request string with RequestAndParserXml and run LoginTask, which posts it as a
 * JSON body and passes the response text to handleMessage through mHandler, using the mode as
 * what. A response code of "0" on login stores the parsed result with the phone in preferences,
 * copies the phone and openId into Constants, and finishes.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.LoginReturn;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.Tools;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 登录
 * 
 */
public class LoginActivity extends RootActivity implements Handler.Callback {
	private Context mContext;
	@ViewInject(R.id.getcode_rl)
	private RelativeLayout getCode_rl;
	@ViewInject(R.id.phone)
	private EditText phone;
	@ViewInject(R.id.code)
	private EditText code;
	@ViewInject(R.id.top_name)
	private TextView title;
	@ViewInject(R.id.getcode)
	private TextView getCode;
	/**
	 * Counts down 59000 ms in 1000 ms ticks; onFinish makes the code button usable again.
	 */
	private TimeCount mTimeCount;
	private Handler mHandler;
	/**
	 * Saved when login is pressed so the phone number can be added to the stored login result.
	 */
	private String mPhone;

	/**
	 * Used both as the task type and as the message what that handleMessage switches on.
	 */
	public static final int MODE_LOGIN = 1;
	public static final int MODE_GET_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		title.setText("登录");
		mContext = this;
		mHandler = new Handler(this);
		/* 设置按钮点击的时间间隔 */
		mTimeCount = new TimeCount(59000, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_LOGIN;

	}

	@OnClick({ R.id.btn_back, R.id.login_rl, R.id.getcode_rl })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.getcode_rl:
			// A code is requested only for non-empty text that passes Tools.isMobileNO. The
			// countdown starts at once without waiting for a reply, and a failed request resets
			// it.
			if (!TextUtils.isEmpty(phone.getText())
					&& Tools.isMobileNO(phone.getText().toString())) {
				LoginTask task = new LoginTask(
						RequestAndParserXml.requestCode(phone.getText()
								.toString()), MODE_GET_CODE);
				AsyncTaskUtil.startTaskWithString(task);
				mTimeCount.start();
			} else {
				ShowMessage.TostMsg("手机号码错误");
			}

			break;
		case R.id.login_rl:
			if (TextUtils.isEmpty(phone.getText())
					|| TextUtils.isEmpty(code.getText())) {
				ShowMessage.TostMsg("信息输入不完整");
			} else {
				mPhone = phone.getText().toString().trim();
				String pass = code.getText().toString().trim();
				LoginTask task = new LoginTask(
						RequestAndParserXml.requestLogin(mPhone, pass),
						MODE_LOGIN);
				AsyncTaskUtil.startTaskWithString(task);
				// cancel does not call onFinish, so it is called directly to restore the button.
				mTimeCount.cancel();
				mTimeCount.onFinish();
			}

			break;
		case R.id.btn_back:
			PanelManage.getInstance().PopView(null);
			break;
		default:
			break;

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MODE_LOGIN:
			String ret = msg.obj.toString();
			Gson gson = new Gson();
			// The response text is parsed as JSON into a LoginReturn; a code of "0" means success.
			LoginReturn loginReturn = gson.fromJson(ret, LoginReturn.class);
			if ("0".equals(loginReturn.getCode())) {
				loginReturn.setPhone(mPhone);
				// Saved as JSON under "UserInfo" with the phone number added.
				StoragePreference.ShareInstance().put("UserInfo",
						new Gson().toJson(loginReturn));
				Constants.phone = mPhone;
				Constants.openId = loginReturn.getOpenId();
				ShowMessage.TostMsg("登录成功");
				finish();
			} else {
				ShowMessage.TostMsg(loginReturn.getMsg());
			}
			break;
		case MODE_GET_CODE:
			String register = msg.obj.toString();
			Gson registergson = new Gson();
			LoginReturn registerReturn = registergson.fromJson(register,
					LoginReturn.class);
			// Both outcomes show the server's message.
			if ("0".equals(registerReturn.getCode())) {
				ShowMessage.TostMsg(registerReturn.getMsg());
			} else {
				ShowMessage.TostMsg(registerReturn.getMsg());
			}
			break;
		default:
			break;
		}
		return false;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCode.setText("重新获取");
			getCode_rl
					.setBackground(Tools.setLayoutBackground(
							R.drawable.rect_btn_normal, getResources(),
							mContext));
			getCode_rl.setClickable(true);
			getCode.setTextColor(0xffffffff);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCode_rl.setClickable(false);
			getCode_rl
					.setBackground(Tools.setLayoutBackground(
							R.drawable.rect_btn_disable, getResources(),
							mContext));
			// Integer division gives whole seconds, for example 42000 ms left shows "42S".
			getCode.setText(millisUntilFinished / 1000 + "S");
			getCode.setTextColor(0xffF3584E);
		}
	}

	/**
	 * Started through AsyncTaskUtil.startTaskWithString. doInBackground only starts an
	 * asynchronous xUtils request and returns, and the reply arrives later in the callbacks.
	 */
	class LoginTask extends AsyncTask<String, Void, Void> {
		private String request;
		private int type;

		public LoginTask(String request, int message) {
			this.request = request;
			this.type = message;
		}

		@Override
		protected void onPreExecute() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/json");
			try {
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8090/wsvas/smsCode",
					requestParams, new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							// what carries the mode, so handleMessage parses the reply as either a
							// login or a code response.
							Message msg = new Message();
							msg.what = type;
							msg.obj = responseInfo.result;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// No message is sent on failure, so handleMessage never runs. The
							// countdown is reset and a toast is shown instead.
							mTimeCount.cancel();
							mTimeCount.onFinish();
							ShowMessage.TostMsg("操作失败");
						}
					});
			return null;
		}
	}

}
