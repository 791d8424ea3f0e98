/*
 * A RelativeLayout that inflates layout_series_item into itself, showing a text label and three
 * corner image badges. Every constructor goes through initLayout, so the badges start hidden
 * whether the view is built in code or from XML. Callers then set text, text color and background,
 * and switch each badge on or off.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.R;

public class SeriesItemLayout extends RelativeLayout {
    private TextView mTV;
    private ImageView mTopLeftCornerImgV;
    private ImageView mTopRightCornerImgV;
    private ImageView mCornerDownloadedImgV;

    public SeriesItemLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public SeriesItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public SeriesItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true adds the inflated children directly under this layout, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.layout_series_item, this, true);

        mTV = (TextView) findViewById(R.id.series_item_tv);

        mTopLeftCornerImgV = (ImageView) findViewById(R.id.series_item_corner_imgV);
        mTopLeftCornerImgV.setVisibility(View.GONE);

        mTopRightCornerImgV = (ImageView) findViewById(R.id.series_item_top_right_corner_imgV);
        mTopRightCornerImgV.setVisibility(View.GONE);

        mCornerDownloadedImgV = (ImageView) findViewById(R.id.series_item_downloaded_corner_imgV);
        mCornerDownloadedImgV.setVisibility(View.GONE);
    }

    public void setTextViewContent(CharSequence c) {
        mTV.setText(c);
    }

    /**
     * Takes a color resource id, resolved through getResources, not a color value.
     */
    public void setTextViewTXColor(int resource_id) {
        mTV.setTextColor(getResources().getColor(resource_id));
    }

    /**
     * Takes a resource id, applied to the text view only, not to this layout.
     */
    public void setTextViewBackground(int resource_id) {
        mTV.setBackgroundResource(resource_id);
    }

    /**
     * A hidden badge is set to GONE rather than INVISIBLE, so it takes no space in the layout; the
     * other two badge methods do the same.
     */
    public void showTopLeftCorner(boolean isShow) {
        if (isShow) {
            mTopLeftCornerImgV.setVisibility(View.VISIBLE);
        } else {
            mTopLeftCornerImgV.setVisibility(View.GONE);
        }
    }
    public void showTopRightCorner(boolean isShow) {
        if (isShow) {
            mTopRightCornerImgV.setVisibility(View.VISIBLE);
        } else {
            mTopRightCornerImgV.setVisibility(View.GONE);
        }
    }

    public void showDownloadedCorner(boolean isShow) {
        if (isShow) {
            mCornerDownloadedImgV.setVisibility(View.VISIBLE);
        } else {
            mCornerDownloadedImgV.setVisibility(View.GONE);
        }
    }
}
