/*
 * Shows one home-page section from a MainData: a header with the category title and an optional
 * "more" entry, and up to four HorizontalItemView tiles for the first four content entries.
 * initData fills the tiles, tags each with its list index, and uses Constants.getCategory on the
 * data type to decide whether the more entry or an empty placeholder appears. onClick turns a
 * header tap into onMore, and turns a tile tap, found through its index tag, into onClick on the
 * registered OnAssertItemClickListener. The banner tile is inflated but kept hidden.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.MainData;

/**
 * 推荐项布局
 *
 */
public class RecommendHorizontalView extends LinearLayout implements View.OnClickListener {
    LinearLayout mHeader;
    RelativeLayout layout_tolist;
    View layout_empty;
    FrameLayout layout_more;
    TextView txt_title;
    MainData mData;
    CategoryDO mCategory;
    Context mContext;
    ImageView imageview_icon;
    ImageView imageview_more;
    /**
     * Half the screen width after a 26dp margin; with a 1080px screen and dip2px returning 78,
     * (1080 - 78) / 2 = 501.
     */
    int mItemWidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 26)) / 2;
    /**
     * Multiplying before dividing keeps the 130:330 ratio in integer math; 1080px with a 90px
     * margin gives 990 * 130 / 330 = 390.
     */
    int mItemHeight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 30)) * 130 / 330;
    HorizontalItemView assert01;
    HorizontalItemView assert02;
    HorizontalItemView assert03;
    HorizontalItemView assert04;
    BannerItemView assert_banner;
    OnAssertItemClickListener mListener;

    public RecommendHorizontalView(Context context, MainData data, CategoryDO category) {
        super(context);
        initView(context);
        // With null data the view stays unfilled until initData is called.
        if (data != null) {
            initData(data, category);
        }
    }

    public void initData(MainData data, CategoryDO category) {
        mData = data;
        mCategory = category;
        if (mCategory != null) {
            txt_title.setText(mCategory.name);
        }
        // Tiles 3 and 4 start hidden and appear only if the list reaches them; tiles 1 and 2 keep
        // the layout's visibility.
        assert03.setVisibility(GONE);
        assert04.setVisibility(GONE);
        // This category comes from the data type alone; the category argument only supplies the
        // title.
        CategoryDO tempCategory = Constants.getCategory(null, null, mData.getType());
        // Entries past index 3 get no tile.
        for (int k = 0; k < data.getContentList().size(); k++) {
            Content rObj = data.getContentList().get(k);
            if (k == 0) {
                assert01.setFromHome();
                assert01.initData(tempCategory, rObj);
                // The integer tag is the list index that onClick reads back to find the entry.
                assert01.setTag(k);
            }
            if (k == 1) {
                assert02.setFromHome();
                assert02.initData(tempCategory, rObj);
                assert02.setTag(k);
            }
            if (k == 2) {
                assert03.setFromHome();
                assert03.initData(tempCategory, rObj);
                assert03.setTag(k);
                assert03.setVisibility(VISIBLE);
            }

            if (k == 3) {
                assert04.setFromHome();
                assert04.initData(tempCategory, rObj);
                assert04.setTag(k);
                assert04.setVisibility(VISIBLE);
            }

        }
        // Without a category for this type, the more entry and header link are hidden and get no
        // listener, and the empty placeholder shows instead.
        if (tempCategory != null) {
            layout_tolist.setOnClickListener(this);
            layout_more.setOnClickListener(this);
            layout_more.setVisibility(VISIBLE);
            imageview_more.setVisibility(VISIBLE);
            layout_tolist.setVisibility(VISIBLE);
            layout_empty.setVisibility(GONE);
        } else {
            layout_more.setVisibility(GONE);
            imageview_more.setVisibility(GONE);
            layout_tolist.setVisibility(GONE);
            layout_empty.setVisibility(VISIBLE);
        }
    }

    private void initView(Context context) {
        mContext = context;
        final View convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_four1, this, true);

        layout_tolist = (RelativeLayout) convertView.findViewById(R.id.layout_tolist);
        layout_empty = convertView.findViewById(R.id.layout_empty);
        layout_more = (FrameLayout) convertView.findViewById(R.id.layout_more);
        txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        imageview_icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
        imageview_more = (ImageView) convertView.findViewById(R.id.imageview_more);

        assert_banner = (BannerItemView) convertView.findViewById(R.id.assert_banner);
        assert01 = (HorizontalItemView) convertView.findViewById(R.id.assert01);
        assert02 = (HorizontalItemView) convertView.findViewById(R.id.assert02);
        assert03 = (HorizontalItemView) convertView.findViewById(R.id.assert03);
        assert04 = (HorizontalItemView) convertView.findViewById(R.id.assert04);
        assert_banner.setVisibility(GONE);

        assert01.setOnClickListener(this);
        assert02.setOnClickListener(this);
        assert03.setOnClickListener(this);
        assert04.setOnClickListener(this);
    }

    public void setOnAssertItemClickListener(OnAssertItemClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(final View view) {
        // Clicks do nothing until both a listener and data are set.
        if (mListener != null && mData != null) {
            // Looked up again on each click, so it follows the current mData type.
            CategoryDO category = Constants.getCategory(null, null, mData.getType());
            if (view.getId() == R.id.layout_tolist ||
                    view.getId() == R.id.layout_more) {
                if (category != null) {
                    mListener.onMore(category);
                }
            } else {
				Content item = null;
				if (view.getTag() != null) {
					// Tags are the integers set in initData; toString and parseInt turn them back
					// into an index, and the size check skips an index the current list no longer
					// has.
					int tag = Integer.parseInt(view.getTag().toString());
					if (mData.getContentList() != null && mData.getContentList().size() > tag) {
						item = mData.getContentList().get(tag);


						// For these two types the entry's folder code is overwritten in place
						// before it is forwarded, so the change stays on the Content object inside
						// mData.
						if (mData.getType().equals("guonei")) {
							item.setFolder_code("1000543");
						}
						if (mData.getType().equals("international")) {
							item.setFolder_code("1000544");
						}
					}
				}
				if (mListener != null && item != null) {
					mListener.onClick(category, item);
				}

			}
		}
	}
}
