/*
 * Shows one large MainItem poster with a name label under a vertical layout. The name label starts
 * hidden, and after each setData the item's corner, hint, above and below texts are hidden, so the
 * host only controls the name via showNameTV and hideNameTV and the poster size via
 * setImageContainerParams.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Content;

/**
 * 主页大图
 *
 */
public class MainBanner extends LinearLayout {
    private MainItem mMainItem;
    private TextView mNameTV;

    public MainBanner(Context context) {
        super(context);
        initLayout(context);
    }

    public MainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MainBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_main_banner, this, true);
        mNameTV = (TextView) findViewById(R.id.banner_name);
        // The name label stays hidden until a caller invokes showNameTV.
        hideNameTV();
        mMainItem = (MainItem) findViewById(R.id.banner_mainItem);
        mMainItem.hideAboveTV();
        mMainItem.hideBelowTV();
    }

    public void setData(Content content, String imageType) {
        // A null content is ignored, and the item keeps whatever it showed before.
        if (content != null) {
            mMainItem.setData(content, imageType);
            mMainItem.hideCorner();
            mMainItem.hideHintTV();
            mMainItem.hideAboveTV();
            mMainItem.hideBelowTV();
        }
    }

    /**
     * Passes the params straight to the item's poster wrapper.
     */
    public void setImageContainerParams(LinearLayout.LayoutParams params) {
        mMainItem.setImageContainerParams(params);
    }

    public void hideNameTV() {
        mNameTV.setVisibility(GONE);
    }

    public void showNameTV() {
        mNameTV.setVisibility(VISIBLE);
    }
}
