/*
 * Shows up to four recommended contents in two horizontal rows of at most two items each. Both
 * rows start hidden and are revealed only by setData. The upper row takes the first one or two
 * items, and the lower row takes the third and fourth only when the list has more than two. Both
 * rows use the same poster size, hide the text at the bottom of the poster, and show the text
 * below it instead.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

public class DetailRecommendLayout extends RelativeLayout {

    public DetailRecommendLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public DetailRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DetailRecommendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }


    private MainRecommendHorizontalLayout mAboveLayout;


    private MainRecommendHorizontalLayout mBelowLayout;


    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_detail_recommend, this, true);

        mAboveLayout = (MainRecommendHorizontalLayout) findViewById(R.id.detail_recommend_above_layout);
        mAboveLayout.setVisibility(View.GONE);

        mBelowLayout = (MainRecommendHorizontalLayout) findViewById(R.id.detail_recommend_below_layout);
        mBelowLayout.setVisibility(View.GONE);

    }

    /**
     * A null or empty list leaves both rows as they are. With 3 contents the upper row gets items
     * 0–1 and the lower row gets only item 2; with 5 or more, items after the fourth are not
     * shown.
     */
    public void setData(List<Content> contents) {
        if (contents != null && !contents.isEmpty()) {
            // One LayoutParams object, with fixed width and height dimensions and weight 1, is
            // handed to both rows so their posters share each row's width equally.
            LinearLayout.LayoutParams itemPosterParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_224dp), getResources().getDimensionPixelOffset(R.dimen.common_measure_140dp), 1.0f);

            int contentsSize = contents.size();
            // subList needs an end index no greater than size, so a single item takes the else
            // branch with subList(0, 1).
            if (contentsSize > 1) {
                List<Content> aboveContents = contents.subList(0, 2);
                mAboveLayout.setData(aboveContents, "3");
            }
            else {
                mAboveLayout.setData(contents.subList(0, contents.size()), "3");
            }
            mAboveLayout.hidePosterBottomTV();
            mAboveLayout.setVisibility(View.VISIBLE);
            mAboveLayout.showBelowTV();
            mAboveLayout.setItemPosterParams(itemPosterParams);
            if (contentsSize > 2) {
                if (contentsSize > 3) {
                    mBelowLayout.setData(contents.subList(2, 4), "3");
                }
                else {
                    mBelowLayout.setData(contents.subList(2, contents.size()), "3");
                }
                mBelowLayout.hidePosterBottomTV();
                mBelowLayout.setVisibility(View.VISIBLE);
                mBelowLayout.showBelowTV();
                mBelowLayout.setItemPosterParams(itemPosterParams);

            }
        }
    }
}
