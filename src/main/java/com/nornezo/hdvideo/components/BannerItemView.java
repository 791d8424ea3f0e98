/*
 * Shows a single asset as a banner item. The layout is inflated into this view, and initData fills
 * in the title, the picture from the asset's pic address, and a line built from total_count and
 * the dramadata size.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.AssertUtils;
import com.nornezo.sdk.models.item.AssetItem;

public class BannerItemView extends LinearLayout {
    Context mContext;
    SimpleDraweeView mAssert_image;
    TextView mAssert_title;
    TextView mAssert_desc;
    AssetItem mData;

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // mData is still null here because nothing has set it yet, so a view made from XML stays
        // empty until initData is called.
        if (mData != null) {
            initData(mData);
        }
    }

    public BannerItemView(Context context, AssetItem data) {
        super(context);
        initView(context);
        initData(data);
    }

    public void initData(AssetItem data) {
        this.mData = data;
        mAssert_title.setText(data.title);
        mAssert_image.setImageURI(Uri.parse(data.pic));
        // A null or empty dramadata list blanks the text, so a reused view never keeps an old
        // line.
        if (mData.dramadata != null && mData.dramadata.size() > 0) {
            mAssert_desc.setText(AssertUtils.getDramadataString(mData.total_count, mData.dramadata.size()));
        } else {
            mAssert_desc.setText("");
        }
    }

    private void initView(Context context) {
        mContext = context;
        // Because the layout is attached to this view, the returned view is this view itself, and
        // the lookups search its own children.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assert_banner, this, true);
        mAssert_desc = (TextView) convertView.findViewById(R.id.assert_desc);
        mAssert_title = (TextView) convertView.findViewById(R.id.assert_title);
        mAssert_image = (SimpleDraweeView) convertView.findViewById(R.id.assert_image);
    }

}
