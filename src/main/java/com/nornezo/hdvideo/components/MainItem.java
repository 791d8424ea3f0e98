/*
 * Builds a clickable card for one Content: a poster chosen by image type, a text over the poster's
 * bottom edge, and labels above and below. setData stores the content and fills these views.
 * Clicking anywhere on the card launches ActivityDetail with the stored content. The show and hide
 * methods let hosts such as MainBanner pick which parts are visible, and setImageContainerParams
 * resizes the poster area.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.ActivityDetail;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;

public class MainItem extends LinearLayout {
    private final String TAG = "MainItem";

    private RelativeLayout mPosterWrapperRelLay;
    private SimpleDraweeView mPosterImgV;
    private SimpleDraweeView mCornerImgV;
    private TextView mHintTV;

    private TextView mAboveTV;
    private TextView mBelowTV;
    private TextView mPosterBottomTV;

    private Content mContent;

    public MainItem(Context context) {
        super(context);
        initLayout(context);
    }

    public MainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MainItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_main_item, this, true);

        // The listener reads mContent at click time, so it opens whatever content setData stored
        // last.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDetail.launch(mContent, null, 1, Tools.getFolderCode(mContent));
            }
        });

        mPosterWrapperRelLay = (RelativeLayout) findViewById(R.id.main_item_poster_wrapper_relLay);

        mPosterImgV = (SimpleDraweeView) findViewById(R.id.main_item_imgV);
        mCornerImgV = (SimpleDraweeView) findViewById(R.id.main_item_corner_imgV);
        mHintTV = (TextView) findViewById(R.id.main_item_update_hint_tv);

        mPosterBottomTV = (TextView) findViewById(R.id.main_item_poster_bottom_tv);

        mAboveTV = (TextView) findViewById(R.id.main_item_above_tv);
        mBelowTV = (TextView) findViewById(R.id.main_item_below_tv);
    }

    public void setData(Content content, String imageType) {
        if (content == null) {
            Log.w(TAG, " setData() is null");
            return;
        }
        // Kept for the click listener in initLayout.
        mContent = content;

        mPosterImgV.setImageURI(Uri.parse(""));
        // posterImageUrl is replaced only when Tools.getImageUrl returns a file for the given
        // imageType.
        String posterImageUrl = "";
        ImageFile imageFile = Tools.getImageUrl(content.getImage_files(), imageType);
        if (imageFile != null) {
            posterImageUrl = imageFile.getUrl();
        }
        mPosterImgV.setImageURI(Uri.parse(posterImageUrl));

        mPosterBottomTV.setText(content.getViewpoints());
        // Resets the bottom text to 14 sp on each bind; the SP unit makes it follow the user's
        // font scale.
        setPosterBottomTVSize(14f);

        mAboveTV.setText(content.getName());
        // The below label repeats the viewpoints text shown over the poster, while the above label
        // carries the name.
        mBelowTV.setText(content.getViewpoints());
    }

    public void hideCorner() {
        mCornerImgV.setVisibility(GONE);
    }

    public void setPosterBottomTVSize(float textSize) {
        mPosterBottomTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void showPosterBottomTV() {
        mPosterBottomTV.setVisibility(VISIBLE);
    }

    public void hidePosterBottomTV() {
        mPosterBottomTV.setVisibility(GONE);
    }

    public void hideHintTV() {
        mHintTV.setVisibility(GONE);
    }

    public void showHintTV(String hint) {
        mHintTV.setText(hint);
        mHintTV.setVisibility(VISIBLE);
    }

    public void hideAboveTV() {
        mAboveTV.setVisibility(GONE);
    }

    public void showBelowTV() {
        mBelowTV.setVisibility(VISIBLE);
    }

    public void hideBelowTV() {
        mBelowTV.setVisibility(GONE);
    }

    /**
     * Replaces the poster wrapper's layout params, so callers set its size without reaching into
     * the inflated layout.
     */
    public void setImageContainerParams(LinearLayout.LayoutParams params) {
        mPosterWrapperRelLay.setLayoutParams(params);
    }
}
