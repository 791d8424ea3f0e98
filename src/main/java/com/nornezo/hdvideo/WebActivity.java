/*
 * Shows a web page in a WebView with JavaScript enabled, loading the "URL" extra from the starting
 * intent when it is non-empty.
 */
package com.nornezo.hdvideo;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.panel.PanelInfo;

public class WebActivity extends RootActivity{
	WebView wb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.webview);
		wb = (WebView) findViewById(R.id.webv);
		WebSettings settings = wb.getSettings();
		settings.setJavaScriptEnabled(true);
		wb.clearCache(true);
		// Loads every clicked link in this same WebView and returns true, so navigation never
		// leaves the activity.
		wb.setWebViewClient(new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
		    }
		});
		
		Bundle bundle = this.getIntent().getExtras();
		// A missing or empty "URL" extra leaves the view blank.
		if(bundle.getString("URL")!=null&&!bundle.getString("URL").equals("")){
			wb.loadUrl(bundle.getString("URL"));
		}
		
		StatisticsTools.sendPgy(this);
	}
	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public int getPanelID() {
		return PanelInfo.ID_Web;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused only on Honeycomb or later; the page is reloaded on every pause,
		// whatever the API level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		wb.onPause();
		wb.reload();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Destroying the WebView releases it once the activity is gone.
	    if (wb!=null){
	    	wb.destroy();
	    }
	}
	
	
	
}
