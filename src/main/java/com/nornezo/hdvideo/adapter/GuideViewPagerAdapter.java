package com.nornezo.hdvideo.adapter;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * 引导页: the guide pictures, one view per page (GuideActivity itself moves on to the main
 * screen after the last one).
 */
public class GuideViewPagerAdapter extends DetailViewPagerAdapter {

	public GuideViewPagerAdapter(List<View> views, Activity activity) {
		super(views);
	}
}
