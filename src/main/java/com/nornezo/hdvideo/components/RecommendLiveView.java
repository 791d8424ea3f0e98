/*
 * Live section of the home page: a row that gets one RecommendLiveItemView per content entry, in
 * list order, plus a header region that opens the live panel. initView must run before initData
 * because it sets mContext and mHeader, which initData uses to build and attach the children. Taps
 * on single entries are handled by those child views.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.MainData;

/**
 * 首页推荐项的实况布局
 *
 */
public class RecommendLiveView extends LinearLayout implements View.OnClickListener {
	LinearLayout mHeader;
	Context mContext;
	MainData mData;

	public RecommendLiveView(Context context, MainData data) {
		super(context);
		initView(context);
		initData(data);
	}

	private void initData(MainData data) {
		mData = data;

		// Each call appends children; views already in mHeader are not removed.
		for (int k = 0; k < mData.getContentList().size(); k++) {
			Content rObj = mData.getContentList().get(k);
			RecommendLiveItemView child = new RecommendLiveItemView(mContext, rObj);

			mHeader.addView(child);
		}

	}

	private void initView(Context context) {
		mContext = context;
		final View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_live, this, true);
		mHeader = (LinearLayout) convertView.findViewById(R.id.recommend_live);
		RelativeLayout golist = (RelativeLayout) convertView.findViewById(R.id.recommend_live_golist);

		golist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_Live, null);
			}
		});
	}

	@Override
	public void onClick(View view) {

	}

}
