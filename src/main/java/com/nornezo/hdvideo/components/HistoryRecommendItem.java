/*
 * Recommendation tile for browsing history. It inflates an image, a title and a viewpoint text
 * into itself and fills them from one Content. All of this happens in the two-argument
 * constructor; the one-argument constructor inflates nothing.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;

/**
 * description : 浏览历史推荐视图
 */

public class HistoryRecommendItem extends LinearLayout {

    private SimpleDraweeView img;
    private TextView title;
    private TextView viewpoint;
    private Content mData;
    private Context mContext;

    public HistoryRecommendItem(Context context) {
        super(context);
    }

    public HistoryRecommendItem(Context context, Content data) {
        super(context);
        mContext = context;
        mData = data;
        setView();
        // A null Content leaves the inflated views empty.
        if(mData != null) {
            setContent();
        }
    }

    private void setContent(){
        // The image file returned by Tools.getImageUrl is used without a null check, so the
        // Content must yield one.
        ImageFile imageFile = Tools.getImageUrl(mData.getImage_files(),"2", "3", "1" );
        img.setImageURI(Uri.parse(imageFile.getUrl()));
        title.setText(mData.getName());
        viewpoint.setText(mData.getViewpoints());
    }

    private void setView(){
        // mContext must be set before this runs, which the two-argument constructor does first.
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_recommend_item, this, true);
        img = (SimpleDraweeView) view.findViewById(R.id.history_recommend_item_img);
        title = (TextView) view.findViewById(R.id.history_recommend_item_title);
        viewpoint = (TextView) view.findViewById(R.id.history_recommend_item_viewpoint);
    }
}
