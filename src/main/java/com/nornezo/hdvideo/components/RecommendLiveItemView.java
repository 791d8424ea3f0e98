/*
 * Shows one tappable live thumbnail: the constructor inflates the layout, loads the content's
 * thumbnail URL into the image, and only then registers the click listener. A tap opens the player
 * panel with a Bundle that carries the content's viewpoints value under "liveurl" and a category
 * from Constants.getCategory under "DATA".
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;

/**
 * 首页推荐项的实况布局
 * 
 */
public class RecommendLiveItemView extends LinearLayout implements View.OnClickListener {
	SimpleDraweeView mLiveIcon;
	Content mData;
	Context mContext;

	public RecommendLiveItemView(Context context, Content data) {
		super(context);
		initView(context);
		initData(data);
	}

	private void initData(Content data) {
		// data must be non-null; its thumbnail string is parsed as a URI unchanged.
		mData = data;
		String picUrl = mData.getThumbnail();
		mLiveIcon.setImageURI(Uri.parse(picUrl));
		setOnClickListener(this);
	}

	private void initView(Context context) {
		mContext = context;
		final View convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_live_scroll, this, true);
		mLiveIcon = (SimpleDraweeView) convertView.findViewById(R.id.recommend_live_scroll_img);
	}

	@Override
	public void onClick(View view) {
		Bundle bd = new Bundle();
		bd.putString("liveurl", mData.getViewpoints());
		bd.putSerializable("DATA", Constants.getCategory("直播", null, null));
		PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);
	}

}
