/*
 * Shows a VIP offer screen whose background and text depend on a VipRightResp passed in the
 * launching intent under "DATA", and lets the user request the VIP grant from the server. The
 * request button posts a request built from the stored user id, the device id and the channel.
 * productsResponseHandler parses the reply, saves the returned days and status in
 * StoragePreference and opens a VipMessageDialog through showUpdateDialog. userResp is set once in
 * onCreate and is read again later to choose the dialog title. Closing the dialog or pressing the
 * close button finishes the activity.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nornezo.hdvideo.components.VipMessageDialog;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.https.HttpHelper;
import com.nornezo.sdk.models.req.user.UserLoginReq;
import com.nornezo.sdk.models.resp.ResponseBean;
import com.nornezo.sdk.models.resp.user.VipRightResp;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class GetVipActivity extends Activity{

    /**
     * Stays null when the intent has no "DATA" extra; showUpdateDialog then falls back to the
     * one-month title.
     */
    VipRightResp  userResp  =  null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_vip);
		
		RelativeLayout  layout01 =  (RelativeLayout)this.findViewById(R.id.layout01);
		TextView  txt_get_vip = (TextView)this.findViewById(R.id.txt_get_vip);
		Button  btn_get_vip = (Button)this.findViewById(R.id.btn_get_vip);
		Button  btn_close = (Button)this.findViewById(R.id.btn_close);
		
		btn_get_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getProducts( StoragePreference.ShareInstance().get("USERID"));
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetVipActivity.this.finish();
			}
		});
		
		if( this.getIntent().hasExtra("DATA") ){
			 userResp = (VipRightResp)this.getIntent().getSerializableExtra("DATA");			
			 // vip_days picks the background: 360 or more uses the yearly image, 160 to 359 the
			 // half-year image, and below 160 the layout keeps its own background; for example,
			 // 200 days gives get_vip_6_bg.
			 if( userResp.vip_days >=360 ){
				 layout01.setBackgroundResource( R.drawable.get_vip_12_bg);
			 }else if( userResp.vip_days >=160 ){
				 layout01.setBackgroundResource( R.drawable.get_vip_6_bg );
			 }
			 
			 // Status 1 means the grant is already held: the request button is hidden, the stored
			 // login details are shown instead and ISGETVIP is saved as TRUE.
			 if( userResp.vip_status == 1  ){
				 txt_get_vip.setVisibility(View.VISIBLE);
				 btn_get_vip.setVisibility(View.GONE);

				 String  PSW ="";
				 String  username = StoragePreference.ShareInstance().get("USERNAME");
				 String email= StoragePreference.ShareInstance().get("USEREMAIL");
				 // With a missing or empty user name the text view keeps its layout text. For
				 // example, "abcdefghij" (10 chars) yields "cdefghij", while a 3-char name is used
				 // whole because Math.max clamps the start index at 0.
				 if(username!=null&&username.length()>0){
					 // default password: last 8 characters of the user name
					 PSW=username.substring(Math.max(0, username.length()-8));
				 
					 // The tip shows the stored e-mail as the account name, next to the derived
					 // password.
					 String  tips = "请使用以下VIP账号享受该服务\n\n用  户  名:  "+email+"\n默认密码:  "+PSW;
					 txt_get_vip.setText( tips );
				 }
				 StoragePreference.ShareInstance().put("ISGETVIP", "TRUE");
			}
		}
		
		StatisticsTools.sendPgy(this);
	}
	
	@Override
	protected void onDestroy() {
		if( isCancel ){
		}
		super.onDestroy();
	}
	
	
	/**
	 * Any message from the result dialog, whatever its value or key, closes this activity.
	 */
	VipMessageDialog.OnMessageListener  mMessageListener = new VipMessageDialog.OnMessageListener() {
		
		@Override
		public void onMessage(String value, int key) {
			GetVipActivity.this.finish();
		}
	};
	
	boolean  isCancel =  true;
	/**
	 * Returns early once the activity is finishing, so no dialog is attached to a closing window.
	 * Status 2 sends "FINISH", status 0 sends "FAIL" and any other value sends the success text.
	 * The title uses the same 360/160 day thresholds as the background, but reads them from the
	 * intent's userResp, not from the server reply.
	 */
	private void showUpdateDialog( int vip_status ) {
		if( isFinishing() ){
			return;
		}
		isCancel = false;
		String  value = "领取成功";
		if( vip_status == 2 ){
			value = "FINISH";
		}else if( vip_status == 0){
			value = "FAIL";
		}
		
		String  title = "VIP一月包";
		if( userResp!=null && userResp.vip_days>=360 ){
			title = "VIP一年包";
		}else if( userResp!=null && userResp.vip_days>=160 ){
			title = "VIP半年包";
		}
				
		VipMessageDialog  mDialog  =  new VipMessageDialog( this, mMessageListener, value, title, R.style.AlertDialog);
		mDialog.show();
	}
	
	private  AsyncHttpResponseHandler productsResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if( responseBody!=null ){
                Type type = new TypeToken<ResponseBean<VipRightResp>>() {}.getType();

                // If parsing gives null or a reply without a response part, nothing is stored and
                // no dialog appears.
                ResponseBean<VipRightResp> resp = HttpHelper.parseContent(getBaseContext(), responseBody, type, true);
                if (resp != null && resp.getResponse() != null) {
                    VipRightResp productsResp = resp.getResponse().getBody();
                    StoragePreference.ShareInstance().put("VIP_DAYS", ""+productsResp.vip_days);
                    StoragePreference.ShareInstance().put("VIP_STATUS", ""+productsResp.vip_status );
                    showUpdateDialog( productsResp.vip_status );
                    StoragePreference.ShareInstance().put("ISGETVIP", "TRUE");
                }
            }else{
            	// An empty body is handled like a network failure and reported as status 0.
            	showUpdateDialog( 0 );
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showUpdateDialog( 0 );
        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Builds the request from the device id and the given user id. Channel 24 forces os_version to
     * "mz5", and the channel sent is offset by 10000, so channel 24 goes out as "10024".
     */
    private void  getProducts( String user_id ) {
        UserLoginReq  reqBean = new UserLoginReq();
        reqBean.uuid = Constants.imei;
        reqBean.user_id = user_id;
        String  version = System.getProperty("ro.yunos.version");
        if(24 == Constants.wasu_channel){
            version = "mz5";
        }
        reqBean.os_version = version;
        reqBean.channel = (10000+Constants.wasu_channel)+"";
        HttpDataClient.post("http://uc.example/member/index.php/App/Privilege/getVip", this.getBaseContext(), HttpHelper.createRequest(reqBean), productsResponseHandler, true);
    }
}
