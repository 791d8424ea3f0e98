/*
 * A centered vertical container that inflates the main footer layout into itself.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nornezo.hdvideo.R;

public class MainFooterView extends LinearLayout {
    public MainFooterView(Context context) {
        super(context);
        initLayout(context);
    }

    public MainFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MainFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Gravity and orientation are set before inflating, so the inflated children are stacked
        // vertically and centered.
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_main_footer, this, true);
    }
}
