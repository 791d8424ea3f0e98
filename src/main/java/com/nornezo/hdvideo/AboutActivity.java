/*
 * Shows the about panel: after the layout is set, xUtils injects the annotated views, the title
 * and two text blocks are filled from fixed strings, and the back button calls PanelManage's
 * PopView.
 */
package com.nornezo.hdvideo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;

/**
 * 关于
 *
 */
public class AboutActivity extends RootActivity {
	@ViewInject(R.id.top_name)
	private TextView title;
	@ViewInject(R.id.tv_content1)
	private TextView content1;
	@ViewInject(R.id.tv_content2)
	private TextView content2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Injection needs the views to exist, so it must follow setContentView; before it the
		// three fields are null.
		ViewUtils.inject(this);
		title.setText("关于");
		content1.setText(R.string.about_content1);
		content2.setText(R.string.about_content2);
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_ABOUT;
	}

	@OnClick(R.id.btn_back)
	public void onClick(View view) {
		PanelManage.getInstance().PopView(null);
	}
}
