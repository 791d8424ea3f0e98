/*
 * Base for panel screens. Each activity registers with the PanelManage singleton on create and
 * unregisters on destroy. Keys are routed in order: auto-repeats are swallowed, the subclass's
 * onPanelKeyDown goes next, and back then pops the top panel.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nornezo.hdvideo.panel.Panel;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.StatisticsTools;

public abstract class RootActivity extends Activity implements Panel{

	public RootActivity()
	{
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the panel before super.onCreate, so it is bound before any subclass setup
		// runs.
		PanelManage.getInstance().bindPanel(this);
		super.onCreate(savedInstanceState);
		StatisticsTools.sendPgy(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PanelManage.getInstance().RemovePanel(this);
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Any repeat event returns true, so holding a key acts only once.
		if (event.getRepeatCount() > 0)
		{
			return true;
		}
		if (onPanelKeyDown(keyCode, event)){
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			PanelManage.getInstance().PopView(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * 面板不同的获取数据id ，各自Activity   getPanelID
	 */
    @Override
	public abstract int getPanelID();
    
    /**
     * 面板按键处理
     * @param keyCode
     * @param event
     * @return
     */
    protected abstract boolean onPanelKeyDown(int keyCode, KeyEvent event);
}
