/*
 * Shows search results for one keyword in four tabs, each backed by a fragment that is created on
 * first use and afterwards only shown or hidden. The keyword comes from the "search_name" extra
 * and reaches a fragment only when that fragment is created; the "dy" tab opens first. On
 * recreation, existing fragments are looked up by tag so the same tags are not added twice.
 * Tapping a tab button restyles all four buttons and calls setFragment with that tab's tag.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.fragment.SearchTwFragment;
import com.nornezo.hdvideo.fragment.SearchVideoFragment;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.StatisticsTools;

public class SearchMoreActivity extends RootFragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.btn_back)
    private ImageView back = null;
    @ViewInject(R.id.top_name)
    private TextView topName = null;
    /*** 搜索电影按钮 */
    @ViewInject(R.id.search_more_filter2)
    private Button filter_dy = null;
    /*** 搜索电视剧按钮 */
    @ViewInject(R.id.search_more_filter3)
    private Button filter_dsj = null;
    /*** 搜索短视频按钮 */
    @ViewInject(R.id.search_more_filter4)
    private Button filter_dsp = null;
    @ViewInject(R.id.search_more_filter5)
    private Button filter_tw = null;
    Context mContext;
    /**
     * One LayoutParams object shared by all four buttons, each a quarter of Constants.screen_width
     * wide; for example, a 1080 px width gives 270 px per button.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.screen_width / 4, ViewGroup.LayoutParams.MATCH_PARENT);
    private FragmentManager mFragManager;
    private SearchVideoFragment mMovieFragment, mVideoFragment, mSeriesFragment;
    private SearchTwFragment mTwFragment;
    private String mKeyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.search_more);
        mContext = this;
        ViewUtils.inject(this);
        mFragManager = getSupportFragmentManager();
        // After a restore the fragment manager has already re-added the fragments. Picking them up
        // by tag keeps setFragment from creating and adding duplicates.
        if (savedInstanceState != null) {
            mMovieFragment = (SearchVideoFragment) mFragManager.findFragmentByTag("dy");
            mSeriesFragment = (SearchVideoFragment) mFragManager.findFragmentByTag("dsj");
            mVideoFragment = (SearchVideoFragment) mFragManager.findFragmentByTag("dsp");
            mTwFragment = (SearchTwFragment) mFragManager.findFragmentByTag("tw");
        }
        filter_dy.setLayoutParams(params);
        filter_dsj.setLayoutParams(params);
        filter_dsp.setLayoutParams(params);
        filter_tw.setLayoutParams(params);
        StatisticsTools.sendPgy(this);
        Bundle bd = getIntent().getExtras();
        // Without extras finish() is called. With extras but no "search_name", mKeyWord stays
        // null.
        if (bd != null) {
            if (bd.containsKey("search_name")) {
                mKeyWord = bd.getString("search_name");
            }

        } else {
            finish();
        }

        topName.setText("搜索结果");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back leaves through the panel manager, as the cancel button does on the search
                // screen.
                PanelManage.getInstance().PopView(null);
            }
        });
        // onClick is not called here, so no button styles are changed at startup.
        setFragment("dy", mKeyWord);
        filter_dy.setOnClickListener(this);
        filter_dsj.setOnClickListener(this);
        filter_dsp.setOnClickListener(this);
        filter_tw.setOnClickListener(this);
    }


    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getPanelID() {

        return PanelInfo.ID_SearchMore;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    public void onClick(View v) {

        // Each case gives its own button the selected background and the tab_text_off colour, and
        // resets the other three to the unselected background and the text_series colour. After
        // any tap, exactly one tab looks selected.
        switch (v.getId()) {
            case R.id.search_more_filter2:
                filter_dy.setBackgroundResource(R.drawable.detail_select_bg);
                filter_dsj.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_dsp.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_tw.setBackgroundResource(R.drawable.detail_no_select_bg);

                filter_dy.setTextColor(getResources().getColor(R.color.tab_text_off));
                filter_dsj.setTextColor(getResources().getColor(R.color.text_series));
                filter_dsp.setTextColor(getResources().getColor(R.color.text_series));
                filter_tw.setTextColor(getResources().getColor(R.color.text_series));

                setFragment("dy", mKeyWord);
                break;
            case R.id.search_more_filter3:
                filter_dy.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_dsj.setBackgroundResource(R.drawable.detail_select_bg);
                filter_dsp.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_tw.setBackgroundResource(R.drawable.detail_no_select_bg);

                filter_dy.setTextColor(getResources().getColor(R.color.text_series));
                filter_dsj.setTextColor(getResources().getColor(R.color.tab_text_off));
                filter_dsp.setTextColor(getResources().getColor(R.color.text_series));
                filter_tw.setTextColor(getResources().getColor(R.color.text_series));

                setFragment("dsj", mKeyWord);
                break;
            case R.id.search_more_filter4:
                filter_dy.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_dsj.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_dsp.setBackgroundResource(R.drawable.detail_select_bg);
                filter_tw.setBackgroundResource(R.drawable.detail_no_select_bg);

                filter_dy.setTextColor(getResources().getColor(R.color.text_series));
                filter_dsj.setTextColor(getResources().getColor(R.color.text_series));
                filter_dsp.setTextColor(getResources().getColor(R.color.tab_text_off));
                filter_tw.setTextColor(getResources().getColor(R.color.text_series));


                setFragment("dsp", mKeyWord);
                break;
            case R.id.search_more_filter5:
                filter_dy.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_dsj.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_dsp.setBackgroundResource(R.drawable.detail_no_select_bg);
                filter_tw.setBackgroundResource(R.drawable.detail_select_bg);

                filter_dy.setTextColor(getResources().getColor(R.color.text_series));
                filter_dsj.setTextColor(getResources().getColor(R.color.text_series));
                filter_dsp.setTextColor(getResources().getColor(R.color.text_series));
                filter_tw.setTextColor(getResources().getColor(R.color.tab_text_off));


                setFragment("tw", mKeyWord);
                break;
        }
    }

    /**
     * Builds one transaction: hide every existing fragment, create and add the requested one under
     * its tag if it is missing, then show it. Example: a first tap on "dsj" adds and shows that
     * fragment while hiding "dy". A later tap on "dy" only hides "dsj" and shows the kept "dy"
     * fragment with its state.
     */
    private void setFragment(String category_code, String keyword) {
        FragmentTransaction transaction = mFragManager.beginTransaction();
        hideFragments(transaction);
        // Pops every back stack entry before switching; this transaction itself is never added to
        // the back stack.
        mFragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        switch (category_code) {
            case "dy":
                if (mMovieFragment == null) {
                    // The keyword is fixed when the fragment is created, so reusing it later keeps
                    // its original keyword.
                    mMovieFragment = SearchVideoFragment.newInstance("1", "1000578", keyword);
                    transaction.add(R.id.content, mMovieFragment, "dy");
                }
                transaction.show(mMovieFragment);
                break;
            case "dsj":
                if (mSeriesFragment == null) {
                    mSeriesFragment = SearchVideoFragment.newInstance("2", "1000580", keyword);
                    transaction.add(R.id.content, mSeriesFragment, "dsj");
                }
                transaction.show(mSeriesFragment);
                break;
            case "dsp":
                if (mVideoFragment == null) {
                    mVideoFragment = SearchVideoFragment.newInstance("6", "1000586", keyword);
                    transaction.add(R.id.content, mVideoFragment, "dsp");
                }
                transaction.show(mVideoFragment);
                break;
            case "tw":
                if (mTwFragment == null) {
                    // The "tw" tab uses SearchTwFragment, which takes one code plus the keyword.
                    mTwFragment = SearchTwFragment.newInstance("12", keyword);
                    transaction.add(R.id.content, mTwFragment, "tw");
                }
                transaction.show(mTwFragment);
                break;
        }
        // A tag matching no case still commits, which leaves all fragments hidden.
        transaction.commit();
    }

    /**
     * Hides only fragments already created; a null field has nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mMovieFragment != null) {
            transaction.hide(mMovieFragment);
        }
        if (mSeriesFragment != null) {
            transaction.hide(mSeriesFragment);
        }
        if (mVideoFragment != null) {
            transaction.hide(mVideoFragment);
        }
        if (mTwFragment != null) {
            transaction.hide(mTwFragment);
        }
    }
}
