/*
 * Shows one Content as a vertical card with a poster, its name and, for TV series, an
 * episode-status line. initView inflates the card and binds the views, then initData fills them
 * from the Content.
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
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;

public class VerticalItemView extends LinearLayout {
    Context mContext;
    SimpleDraweeView mAssert_image;
    TextView mAssert_title;
    TextView mAssert_content;
    TextView mAssert_desc;

    Content mData;

    public VerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // This constructor sets no data, so the card stays empty until a caller invokes initData.
        if (mData != null)
            initData(mData);
    }

    public VerticalItemView(Context context, Content data) {
        super(context);
        initView(context);
        mData = data;
        initData(mData);
    }

    public void initData(Content data) {
        if ((data.getType() != null && data.getType().equals("电视剧"))) {
            // When the update count equals the total, the title reads as complete with that many
            // episodes; otherwise it reads as updated to episode N, so 12 of 40 shows episode 12.
            if (data.getItems().equals(data.getUpdate_items()))
                mAssert_title.setText(data.getItems() + "集全");
            else
                mAssert_title.setText("更新到第" + data.getUpdate_items() + "集");
            mAssert_content.setText(data.getName());
        } else {
            mAssert_content.setText(data.getName());
            // Non-series cards hide the title line so only the name shows.
            mAssert_title.setVisibility(GONE);
        }
        if (data.getImage_files() != null && data.getImage_files().size() > 0) {
            // Picks one image through Tools.getImageUrl with fixed arguments; an empty list or
            // null result leaves the image unset.
            ImageFile imageFile = Tools.getImageUrl(data.getImage_files(), "2", "3", "1");
            if (imageFile != null)
                mAssert_image.setImageURI(Uri.parse(imageFile.getUrl()));
        }
    }


    private void initView(Context context) {
        mContext = context;
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assert_v, this, true);

        mAssert_content = (TextView) convertView.findViewById(R.id.assert_content);
        mAssert_title = (TextView) convertView.findViewById(R.id.assert_title);
        mAssert_image = (SimpleDraweeView) convertView.findViewById(R.id.assert_image);
    }


}
