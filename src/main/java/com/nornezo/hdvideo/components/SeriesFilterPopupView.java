/*
 * Builds a drop-down filter panel whose first three rows come from a map keyed "type", "area" and
 * "year". Each value is a map from label to tag. Every row starts with an "all" label tagged with
 * the row name, followed by one label per entry showing its key and tagged with its value. Clicks
 * on these labels all pass through cClickListener to the listener given to the constructor, which
 * tells them apart by tag. A fourth row stays hidden until setManualFilter fills it with
 * display-only labels, and clearFilter hides it again. togglePopupView shows the popup below an
 * anchor or dismisses it.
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

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SeriesFilterPopupView{

    private Activity thisActivity;

    private View popupView = null;

    private PopupWindow mPopupWindow = null;

    /**
     * Only the values under "type", "area" and "year" are read; each must be a Map of strings.
     */
    private Map<String, Object> mMap = null;

    /**
     * Receives clicks on every selectable label and tells them apart by the view's tag.
     */
    private OnClickListener clickListener;

    /**
     * The fourth row, kept after construction so that setManualFilter and clearFilter can reach
     * it.
     */
    private LinearLayout filter4 = null;

    /**
     * fparam gets a 20dp left margin and params a 10dp one; every label shares these same two
     * objects.
     */
    LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

    public SeriesFilterPopupView(Activity act, Map<String, Object> contentMap, OnClickListener listener)
    {
        thisActivity = act;

        clickListener = listener;

        mMap = contentMap;


        // Runs before the margins below are set, but the labels hold these same LayoutParams
        // objects, so they still carry the margins.
        initPopupView();

        fparam.leftMargin = Tools.dip2px(thisActivity, 20);
        params.leftMargin = Tools.dip2px(thisActivity, 10);
    }

    /**
     * One listener attached to every selectable label; it forwards to clickListener only when one
     * was supplied.
     */
    private OnClickListener cClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    /**
     * Rebuilds the fourth row: a sort label chosen by sortType, then each map value in the map's
     * iteration order. A null or empty map leaves the row as it was, and sortType must be
     * non-null.
     */
    public void setManualFilter(Map<String, String> map, String sortType) {
        if (filter4 != null && map != null && map.size() > 0) {
            filter4.setVisibility(View.VISIBLE);
            // Old labels are removed first, so repeated calls replace the row rather than extend
            // it.
            filter4.removeAllViews();

            TextView txt0 = new TextView(thisActivity);
            txt0.setGravity(Gravity.CENTER);
            txt0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txt0.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
            // Only "time" picks the first label; any other value picks the second.
            if (sortType.equals("time")) {
                txt0.setText("最新");
            } else {
                txt0.setText("最热");
            }
            txt0.setLayoutParams(fparam);
            filter4.addView(txt0);

            Set<Map.Entry<String,String>> entrys = map.entrySet();
            Iterator<Map.Entry<String, String>> iter = entrys.iterator();
            while (iter.hasNext()) {
                Map.Entry<String,String> entry = iter.next();
                String val = entry.getValue();
                // These labels get no click listener, unlike the rows built in initPopupView.
                TextView txt = new TextView(thisActivity);
                txt.setGravity(Gravity.CENTER);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txt.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
                txt.setText(val);
                txt.setLayoutParams(fparam);

                filter4.addView(txt);
            }
        }
    }
    /**
     * Hides the row but keeps its labels; the next setManualFilter call removes them.
     */
    public void clearFilter() {
        if (filter4 != null) filter4.setVisibility(View.GONE);
    }

    public PopupWindow getPopupWindow()
    {
        return mPopupWindow;
    }

    /**
     * A row is hidden when its key is missing or maps to null. If mMap itself is null, the three
     * rows stay as inflated.
     */
    private void initPopupView()
    {
        popupView = LayoutInflater.from(thisActivity).inflate(R.layout.filter, null);

        if(mMap != null) {
            if (mMap.containsKey("type") && mMap.get("type") != null) {
                LinearLayout filter1 = (LinearLayout) popupView.findViewById(R.id.h_filter1);

                // The leading label selects "all" in this row. Its tag is the row name, while
                // entry labels carry entry values, and it uses the tab_text_off color instead of
                // text_series.
                TextView txt0 = new TextView(thisActivity);
                txt0.setGravity(Gravity.CENTER);
                txt0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txt0.setTextColor(thisActivity.getResources().getColor(R.color.tab_text_off));
                txt0.setText("全部");
                txt0.setLayoutParams(params);
                txt0.setOnClickListener(cClickListener);
                txt0.setTag("type");
                filter1.addView(txt0);

                // Unchecked cast: the value must be a Map, and its keys and values are then used
                // as strings.
                Map<String, String> m = (Map<String, String>) mMap.get("type");
                Set<Entry<String, String>> entrys = m.entrySet();
                Iterator<Map.Entry<String, String>> iter = entrys.iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();

                    TextView txt = new TextView(thisActivity);
                    txt.setGravity(Gravity.CENTER);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    txt.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
                    // The key is what the user sees; the value goes in the tag for the click
                    // listener.
                    txt.setText(key);
                    txt.setLayoutParams(params);
                    txt.setOnClickListener(cClickListener);
                    txt.setTag(val);

                    filter1.addView(txt);
                }
            } else {
                LinearLayout filter1 = (LinearLayout) popupView.findViewById(R.id.h_filter1);
                filter1.setVisibility(View.GONE);
            }

            // Built the same way as the type row, tagged "area" for the "all" label.
            if (mMap.containsKey("area") && mMap.get("area") != null) {
                LinearLayout filter2 = (LinearLayout) popupView.findViewById(R.id.h_filter2);

                TextView txt0 = new TextView(thisActivity);
                txt0.setGravity(Gravity.CENTER);
                txt0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txt0.setTextColor(thisActivity.getResources().getColor(R.color.tab_text_off));
                txt0.setText("全部");
                txt0.setLayoutParams(params);
                txt0.setOnClickListener(cClickListener);
                txt0.setTag("area");
                filter2.addView(txt0);

                Map<String, String> m = (Map<String, String>) mMap.get("area");
                Set<Entry<String, String>> entrys = m.entrySet();
                Iterator<Map.Entry<String, String>> iter = entrys.iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();

                    TextView txt = new TextView(thisActivity);
                    txt.setGravity(Gravity.CENTER);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    txt.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
                    txt.setText(key);
                    txt.setLayoutParams(params);
                    txt.setOnClickListener(cClickListener);
                    txt.setTag(val);

                    filter2.addView(txt);
                }
            } else {
                LinearLayout filter2 = (LinearLayout) popupView.findViewById(R.id.h_filter2);
                filter2.setVisibility(View.GONE);
            }

            // Built the same way as the type row, tagged "year" for the "all" label.
            if (mMap.containsKey("year") && mMap.get("year") != null) {
                LinearLayout filter3 = (LinearLayout) popupView.findViewById(R.id.h_filter3);

                TextView txt0 = new TextView(thisActivity);
                txt0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txt0.setGravity(Gravity.CENTER);
                txt0.setTextColor(thisActivity.getResources().getColor(R.color.tab_text_off));
                txt0.setText("全部");
                txt0.setLayoutParams(params);
                txt0.setOnClickListener(cClickListener);
                txt0.setTag("year");
                filter3.addView(txt0);

                Map<String, String> m = (Map<String, String>) mMap.get("year");
                Set<Entry<String, String>> entrys = m.entrySet();
                Iterator<Map.Entry<String, String>> iter = entrys.iterator();
                while (iter.hasNext()) {
                    Entry<String,String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();

                    TextView txt = new TextView(thisActivity);
                    txt.setGravity(Gravity.CENTER);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    txt.setTextColor(thisActivity.getResources().getColor(R.color.text_series));
                    txt.setText(key);
                    txt.setLayoutParams(params);
                    txt.setOnClickListener(cClickListener);
                    txt.setTag(val);

                    filter3.addView(txt);
                }
            } else {
                LinearLayout filter3 = (LinearLayout) popupView.findViewById(R.id.h_filter3);
                filter3.setVisibility(View.GONE);
            }
        }

        filter4 = (LinearLayout) popupView.findViewById(R.id.h_filter4);
        filter4.setVisibility(View.GONE);

        // Starts invisible; togglePopupView switches this visibility together with showing and
        // dismissing.
        popupView.setVisibility(View.INVISIBLE);

        // The empty BitmapDrawable background together with outside-touchable lets a touch outside
        // dismiss the popup; isShowing is then false, so the next toggle shows it again.
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Toggles with no offset from the anchor.
     */
    public void togglePopupView(View v)
    {
        togglePopupView(v, 0, 0);
    }

    /**
     * Each call flips the state, showing the popup below v at the given offsets or hiding it; it
     * does nothing when no window was built.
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

}
