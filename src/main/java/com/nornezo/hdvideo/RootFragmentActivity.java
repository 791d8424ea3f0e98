/*
 * Mirrors RootActivity for FragmentActivity screens. It registers with PanelManage on create,
 * removes the panel on destroy, and routes keys the same way: repeats swallowed, subclass handling
 * first, then back pops the panel.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.nornezo.hdvideo.panel.Panel;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.StatisticsTools;

public abstract class RootFragmentActivity extends FragmentActivity implements Panel{

	public RootFragmentActivity()
	{
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PanelManage.getInstance().bindPanel(this);
		super.onCreate(savedInstanceState);
		StatisticsTools.sendPgy(this);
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
		
		// A held key's repeat events are consumed here and never reach the subclass or back
		// handling.
		if (event.getRepeatCount() > 0)
		{
			return true;
		}
		if (onPanelKeyDown(keyCode, event)){
			return true;
		}
		// Back pops the top panel through PanelManage instead of the default finish behaviour.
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
