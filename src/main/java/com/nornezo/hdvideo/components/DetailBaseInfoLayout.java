/*
 * Shows a title block for a content item and a details panel that expands or collapses with a
 * vertical scale animation when the arrow image is tapped. All three constructors inflate the same
 * layout into this view and start with the panel gone. setData fills the name, a type icon and the
 * labelled fields from a ContentDetail. showBaseInfo and hideBaseInfo drive the panel, and the
 * arrow image is swapped only when an animation ends.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.ContentDetail;

/**
 * 详情子view 基本信息 Layout
 */

public class DetailBaseInfoLayout extends RelativeLayout {

    private View mWrapperLinLay;
    private View mContentLinLay;

    private TextView mNameTV;
    private TextView mViewPointTV;
    private TextView mReleaseDataTV;
    private TextView mAreaTV;
    private TextView mDirectorTV;
    private TextView mTypeTV;
    private TextView mActorTV;
    private TextView mIntroductionTV;
    private ImageView mArrowImgV;

    public DetailBaseInfoLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public DetailBaseInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DetailBaseInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.layout_detail_base_info, this, true);
        mNameTV = (TextView) findViewById(R.id.detail_base_info_name_tv);
        mViewPointTV = (TextView) findViewById(R.id.detail_base_info_view_point_tv);
        mReleaseDataTV = (TextView) findViewById(R.id.detail_base_info_release_data_tv);
        mAreaTV = (TextView) findViewById(R.id.detail_base_info_area_tv);
        mDirectorTV = (TextView) findViewById(R.id.detail_base_info_director_tv);
        mTypeTV = (TextView) findViewById(R.id.detail_base_info_type_tv);
        mActorTV = (TextView) findViewById(R.id.detail_base_info_actor_tv);
        mIntroductionTV = (TextView) findViewById(R.id.detail_base_info_introduction_tv);

        mWrapperLinLay = findViewById(R.id.detail_base_info_wrapper_linLay);
        mContentLinLay = findViewById(R.id.detail_base_info_content_linLay);
        // The panel begins collapsed, matching the expand drawable set on the arrow just below.
        mContentLinLay.setVisibility(View.GONE);
        mArrowImgV = (ImageView) findViewById(R.id.detail_base_info_arrow_imgv);
        mArrowImgV.setImageResource(R.drawable.detail_base_info_expand_img_selector);
        mArrowImgV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice rests on the panel's visibility. During an opening animation the
                // panel is already visible, and during a closing one it stays visible until the
                // end, so a tap while animating starts a close.
                if (mContentLinLay.getVisibility() == View.VISIBLE) {
                    hideBaseInfo();
                } else {
                    showBaseInfo();
                }
            }
        });
    }

    private void showBaseInfo() {
        // Scales the wrapper's height from 0 to full while keeping its width. With no pivot given,
        // the scale runs from the top edge, so the block grows downward over 500 ms.
        ScaleAnimation tScaleAnimation = new ScaleAnimation(1, 1, 0, 1);
        tScaleAnimation.setDuration(500);
        tScaleAnimation.setInterpolator(new DecelerateInterpolator());
        tScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel is made visible when the animation starts so it is part of what grows;
                // setting it only at the end would make it pop in after the wrapper had finished
                // scaling.
                mContentLinLay.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mArrowImgV.setImageResource(R.drawable.detail_base_info_close_img_selector);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mWrapperLinLay.startAnimation(tScaleAnimation);
    }

    private void hideBaseInfo() {
        // Reverse of showBaseInfo: the height goes from full to 0 with an accelerating curve.
        ScaleAnimation tScaleAnimation = new ScaleAnimation(1, 1, 1, 0);
        tScaleAnimation.setDuration(500);
        tScaleAnimation.setInterpolator(new AccelerateInterpolator());
        tScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is removed only when the shrink ends, so it stays visible while the
                // wrapper collapses.
                mContentLinLay.setVisibility(GONE);
                mArrowImgV.setImageResource(R.drawable.detail_base_info_expand_img_selector);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mWrapperLinLay.startAnimation(tScaleAnimation);
    }

    public void setData(ContentDetail contentDetail) {
        // A null detail leaves the previous text and icon in place.
        if (contentDetail != null) {
            mNameTV.setText(contentDetail.getName());
            // setCompoundDrawables draws a drawable only if its bounds are set, which
            // getCompoundDrawables does before returning it.
            mNameTV.setCompoundDrawables(getCompoundDrawables(contentDetail), null, null, null);
            mViewPointTV.setText(contentDetail.getViewpoints());
            mReleaseDataTV.setText("上映时间：" + contentDetail.getProduced_year());
            mAreaTV.setText("地区：" + contentDetail.getOriginal_country());
            mDirectorTV.setText("导演：" + contentDetail.getDirector());
            mTypeTV.setText("类型：" + contentDetail.getType());
            mActorTV.setText("主演：" + contentDetail.getActors());
            mIntroductionTV.setText("简介：" + contentDetail.getDescription());
        }
    }

    private Drawable getCompoundDrawables(ContentDetail contentDetail) {
        if (contentDetail == null) {
            return null;
        } else {
            Drawable tDrawable;
            // Series is checked before variety, so an item flagged as both gets the series icon;
            // anything else gets the movie icon.
            if (contentDetail.isSeries()) {
                tDrawable = getResources().getDrawable(R.drawable.detail_series_icon);
            } else if (contentDetail.isVariety()) {
                tDrawable = getResources().getDrawable(R.drawable.detail_variety_img);
            } else {
                tDrawable = getResources().getDrawable(R.drawable.detail_movie_icon);
            }
            // Bounds use the drawable's minimum size; for example, an icon with a 24 by 24 px
            // minimum is drawn from 0,0 to 24,24 to the left of the name.
            tDrawable.setBounds(0, 0, tDrawable.getMinimumWidth(), tDrawable.getMinimumHeight());
            return tDrawable;
        }
    }

}
