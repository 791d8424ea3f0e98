/*
 * Shows the personal-centre panel: login state from Constants.phone, the version text, and menu
 * rows that push other panels through PanelManage. getUserInfo runs on create, resume and restart,
 * so a login made in another panel shows when the user returns. Logging out clears the stored
 * "UserInfo" entry and the shared phone and openId, then redraws. The inner getUpdateTask posts an
 * XML body to the catalogue service and passes the response through handler to handleMessage,
 * which parses it into a ClientUpdateMessage.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.ObjectUtils;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.ClientUpdateMessage;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class UserCenterActivity extends RootActivity implements Handler.Callback {

    /**
     * Created in onCreate with this activity as callback; getUpdateTask's success callback sends
     * to it, so the task must run after onCreate.
     */
    private Handler handler;
    private static final int GET_UPDATE_SUCCESS = 1;
    @ViewInject(R.id.version_code)
    private TextView version;
    @ViewInject(R.id.top_name) private TextView top_name;
    @ViewInject(R.id.user_detail) private LinearLayout mUserInfoLayout;
    @ViewInject(R.id.login) private TextView mLogin;
    @ViewInject(R.id.logout) private TextView mLogout;
    @ViewInject(R.id.user_phone) private TextView mUserPhone;
    @ViewInject(R.id.avatar) private ImageView mAvatar;
    private Context mContext;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Fills the @ViewInject fields, so it must come before any of them is used, starting with
		// version on the next line.
		ViewUtils.inject(this);
		ObjectUtils.showVersionName(version);
		handler = new Handler(this);
		mContext = this;
		top_name.setText("个人中心");
		version.setText("    版本号: "+getResources().getString(R.string.version_code));
		getUserInfo();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		getUserInfo();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		getUserInfo();
	}
	
	public void getUserInfo(){
		// A non-empty phone number is the logged-in test; logout sets it to "", which falls to the
		// else branch.
		if(Constants.phone != null && Constants.phone.length() > 0){
			mUserInfoLayout.setVisibility(View.VISIBLE);
			
			mAvatar.setBackground(Tools.setLayoutBackground(R.drawable.avatar_yes,getResources(),mContext));
			mLogin.setVisibility(View.GONE);
			mLogout.setVisibility(View.VISIBLE);
			mUserPhone.setText(Constants.phone);
			mUserPhone.setTextColor(getResources().getColor(R.color.series_border));
		}else{
			mAvatar.setBackground(Tools.setLayoutBackground(R.drawable.avatar_no,getResources(),mContext));
			mUserInfoLayout.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
			mLogout.setVisibility(View.GONE);
		}
	}
	
	/**
     * 各个条目监听
     */
    @OnClick({ R.id.btn_back,
    			R.id.layoutFavorite,R.id.layoutBooking,R.id.layoutDownload,R.id.layoutHistory,
    			R.id.layoutMember,R.id.layoutAbout,
    			R.id.login,
    			R.id.logout})
    private void Click(View view){
    	// Each id in the @OnClick list either pushes the matching panel on PanelManage or, for
    	// btn_back, pops the current one.
    	switch (view.getId()) {
		case R.id.login:
			PanelManage.getInstance().PushView(PanelInfo.ID_LOGIN, null);
			break;
		case R.id.logout:
			// Clears the persisted login and the in-memory fields together so both agree, then
			// redraws the logged-out view.
			StoragePreference.ShareInstance().put("UserInfo", "");
			Constants.phone = "";
			Constants.openId = "";
			getUserInfo();
			break;
		case R.id.layoutDownload:
			PanelManage.getInstance().PushView(PanelInfo.ID_Local, null);
			break;
		case R.id.layoutHistory:
			PanelManage.getInstance().PushView(PanelInfo.ID_PlayHistory, null);
			break;
		case R.id.layoutFavorite:
			PanelManage.getInstance().PushView(PanelInfo.ID_History, null);
			break;
		case R.id.layoutBooking:
			PanelManage.getInstance().PushView(PanelInfo.ID_Booking, null);
			break;
		case R.id.layoutMember:
		Toast.makeText(mContext, "not yet", Toast.LENGTH_SHORT).show();
			break;
		case R.id.layoutAbout:
			PanelManage.getInstance().PushView(PanelInfo.ID_ABOUT, null);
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
	    // Only success messages with a body are parsed; anything else is ignored.
	    if (msg.what == GET_UPDATE_SUCCESS && null != msg.obj) {
	      ClientUpdateMessage mMessage = new ClientUpdateMessage();
	     
	      RequestAndParserXml.parserUpdateMessage(msg.obj.toString(),
	          mMessage);
	     
	    }
	    
	    // Returning false lets the Handler's own handleMessage see the message as well.
	    return false;
	  }

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_USERINFO;
	}
	
	class getUpdateTask extends AsyncTask<String, Void,Void> {
		/**
		 * Becomes the request body; the params given to execute are not read.
		 */
		private String request;
		
		public getUpdateTask(String  request){
			this.request =request;
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.addHeader("Content-Type", "application/xml");
			try {
				// If the body cannot be encoded, the error is only printed and the request is
				// still sent without it.
				mRequestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// send queues the request and returns, so doInBackground ends before any response; the
			// result reaches the activity only via handler.
			Constants.httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/wasu_catalog/catalog",
					mRequestParams, new RequestCallBack<Object>() { 

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					Message msg = new Message();
					msg.obj = responseInfo.result;
					msg.what = GET_UPDATE_SUCCESS;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}

}
