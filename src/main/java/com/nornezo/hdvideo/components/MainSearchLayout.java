/*
 * Home-screen search bar with two tap targets: the microphone icon opens the voice search popup,
 * and a tap anywhere else on the bar pushes the search panel through PanelManage. The icon has its
 * own click listener, so a tap on it is consumed there and does not also open the search panel.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;

/**
 * 主页搜索布局
 */
public class MainSearchLayout extends RelativeLayout{
	private ImageView mMicroPhoneImgV;

	public MainSearchLayout(Context context) {
		super(context);
		initLayout(context);
	}
	
	public MainSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}
	
	public MainSearchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_main_search, this, true);
		mMicroPhoneImgV = (ImageView) findViewById(R.id.main_search_microphone_imgv);
		mMicroPhoneImgV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchVoiceView.showPopupWindow(context,null);
			}
		});
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Search, null);
			}
		});
	}
}
