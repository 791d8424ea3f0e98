/*
 * Builds the same drop-down filter panel as SeriesFilterPopupView, but from a FilterInfo whose
 * type, area and year lists hold FilterItem entries. Each row begins with an "all" label tagged
 * with the row name. Then each item adds a label that shows its key and is tagged with its url.
 * All of these labels report clicks to the constructor's listener. A row is hidden when its list
 * is null or empty. setManualFilter and clearFilter fill and hide a fourth, display-only row, and
 * togglePopupView shows or dismisses the popup below an anchor.
 */
package com.nornezo.hdvideo.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.FilterInfo;
import com.nornezo.sdk.models.item.FilterItem;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SeriesFilterPopupView2{
    /**
     * Size in sp for every row label except the sort label in setManualFilter, which uses 16.
     */
    private static final int TEXT_SIZE = 15;

    private Activity thisActivity;

    private View popupView = null;

    private PopupWindow mPopupWindow = null;

    /**
     * Only its type, area and year lists are read.
     */
    private FilterInfo mMap = null;

    private OnClickListener clickListener;

    private LinearLayout filter4 = null;

    /**
     * fparam (20dp) goes on item and manual-filter labels and params (10dp) on the "all" and sort
     * labels. The margins are set in the constructor after initPopupView, on these same shared
     * objects.
     */
    LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

    public SeriesFilterPopupView2(Activity act, FilterInfo contentMap, OnClickListener listener)
    {
        thisActivity = act;

        clickListener = listener;

        mMap = contentMap;

        initPopupView();

        fparam.leftMargin = Tools.dip2px(thisActivity, 20);
        params.leftMargin = Tools.dip2px(thisActivity, 10);
    }

    private OnClickListener cClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    /**
     * Replaces the fourth row with a sort label ("time" picks the first text, anything else the
     * second) followed by the map values in iteration order, with no click listeners. A null or
     * empty map leaves the row unchanged, and sortType must be non-null.
     */
    public void setManualFilter(Map<String, String> map, String sortType) {
        if (filter4 != null && map != null && map.size() > 0) {
            filter4.setVisibility(View.VISIBLE);
            filter4.removeAllViews();

            TextView txt0 = new TextView(thisActivity);
            txt0.setGravity(Gravity.CENTER);
            txt0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txt0.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
            if (sortType.equals("time")) {
                txt0.setText("最新");
            } else {
                txt0.setText("最热");
            }
            txt0.setLayoutParams(params);
            filter4.addView(txt0);

            Set<Map.Entry<String,String>> entrys = map.entrySet();
            Iterator<Map.Entry<String, String>> iter = entrys.iterator();
            while (iter.hasNext()) {
                Map.Entry<String,String> entry = iter.next();
                String val = entry.getValue();
                TextView txt = new TextView(thisActivity);
                txt.setGravity(Gravity.CENTER);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
                txt.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
                txt.setText(val);
                txt.setLayoutParams(fparam);

                filter4.addView(txt);
            }
        }
    }
    public void clearFilter() {
        if (filter4 != null) filter4.setVisibility(View.GONE);
    }

    public PopupWindow getPopupWindow()
    {
        return mPopupWindow;
    }

    /**
     * With a null activity nothing is built: mPopupWindow and filter4 stay null, so
     * togglePopupView and setManualFilter do nothing.
     */
    private void initPopupView()
    {
        if (thisActivity != null) {
            popupView = LayoutInflater.from(thisActivity).inflate(R.layout.filter, null);

            if (mMap != null) {
                // An empty list hides the row, just as a null one does.
                if (mMap.type != null && mMap.type.size() > 0) {
                    LinearLayout filter1 = (LinearLayout) popupView.findViewById(R.id.h_filter1);

                    // The "all" label comes first, tagged with the row name.
                    createTextView("type", filter1);

                    for (FilterItem i : mMap.type) {
                        createTextView(i, filter1);
                    }
                } else {
                    LinearLayout filter1 = (LinearLayout) popupView.findViewById(R.id.h_filter1);
                    filter1.setVisibility(View.GONE);
                }

                if (mMap.area != null && mMap.area.size() > 0) {
                    LinearLayout filter2 = (LinearLayout) popupView.findViewById(R.id.h_filter2);

                    createTextView("area", filter2);

                    for (FilterItem i : mMap.area) {
                        createTextView(i, filter2);
                    }
                } else {
                    LinearLayout filter2 = (LinearLayout) popupView.findViewById(R.id.h_filter2);
                    filter2.setVisibility(View.GONE);
                }

                if (mMap.year != null && mMap.year.size() > 0) {
                    LinearLayout filter3 = (LinearLayout) popupView.findViewById(R.id.h_filter3);

                    createTextView("year", filter3);

                    for (FilterItem i : mMap.year) {
                        createTextView(i, filter3);
                    }
                } else {
                    LinearLayout filter3 = (LinearLayout) popupView.findViewById(R.id.h_filter3);
                    filter3.setVisibility(View.GONE);
                }
            }

            // The fourth row is found whether or not mMap is null, and it starts hidden.
            filter4 = (LinearLayout) popupView.findViewById(R.id.h_filter4);
            filter4.setVisibility(View.GONE);

            popupView.setVisibility(View.INVISIBLE);

            // Outside touch with the background drawable set can dismiss the popup;
            // togglePopupView checks isShowing, so the next call shows it again.
            mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
        }
    }

    public void togglePopupView(View v)
    {
        togglePopupView(v, 0, 0);
    }

    /**
     * Shows the popup below v at the given offsets or dismisses it, flipping the content
     * visibility to match; it does nothing when initPopupView built no window.
     */
    public void togglePopupView(View v, int offsetX, int offsetY)
    {
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                popupView.setVisibility(View.VISIBLE);
                mPopupWindow.showAsDropDown(v, offsetX, offsetY);
            } else {
                popupView.setVisibility(View.INVISIBLE);
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Builds the leading "all" label of a row. Its tag is the row name, so the shared listener can
     * tell it from item labels, which are tagged with URLs.
     */
    private void createTextView(String tag, LinearLayout filter) {
        TextView txt0 = new TextView(thisActivity);
        txt0.setGravity(Gravity.CENTER);
        txt0.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        txt0.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
        txt0.setText("全部");
        txt0.setLayoutParams(params);
        txt0.setOnClickListener(cClickListener);
        txt0.setTag(tag);
        filter.addView(txt0);
    }

    /**
     * Builds one selectable label showing item.key, with item.url in the tag for clickListener.
     */
    private void createTextView(FilterItem item, LinearLayout filter) {
        TextView txt = new TextView(thisActivity);
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        txt.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
        txt.setText(item.key);
        txt.setLayoutParams(fparam);
        txt.setOnClickListener(cClickListener);
        txt.setTag(item.url);

        filter.addView(txt);
    }

}
