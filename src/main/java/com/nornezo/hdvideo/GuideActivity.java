/*
 * Shows a two-page intro in a ViewPager that turns its pages on a timer and then opens
 * ActivityMain. mRunnable, posted on mHandler every SKIP_TIME ms, counts mSkipTimes down and moves
 * one page per tick once the count is spent. On the last page it sends TO_MAINACTIVITY; the
 * handler then stores isFirstIn as FALSE, starts ActivityMain and finishes. Any page change resets
 * the count, so each later page waits a single tick.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornezo.hdvideo.adapter.GuideViewPagerAdapter;
import com.nornezo.hdvideo.utils.StoragePreference;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener
{
    private ViewPager vp;
    private GuideViewPagerAdapter vpAdapter;
    private List<View> views;

    private ImageView[] dots;
    private int currentIndex;

    public static final String GUID_PREF_NAME = "first_pref";
    public static final int TO_MAINACTIVITY = 99;
    private static final int SKIP_TIME = 1000;

    /**
     * Gives the first page three ticks: the count goes 3, 2, 1, 0, so the first automatic move
     * happens about 3 s after start.
     */
    private int mSkipTimes = 3;

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what) {
            case TO_MAINACTIVITY:
                // Stops the timer before leaving, so no further page moves are scheduled.
                mHandler.removeCallbacks(mRunnable);
                setGuided();
                Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
            }
        }
    };

    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mSkipTimes--;
            // Clearing pending posts first means a duplicate tick posted by onPageSelected is
            // dropped when this one runs.
            mHandler.removeCallbacks(mRunnable);
            if (mSkipTimes > 0) {
                mHandler.postDelayed(mRunnable, SKIP_TIME);
            } else if (vp.getCurrentItem() == (vpAdapter.getCount() - 1)) {
                mHandler.sendEmptyMessage(TO_MAINACTIVITY);
            } else {
                int pos = vp.getCurrentItem();
                pos += 1;
                vp.setCurrentItem(pos, true);
                // Zero makes every later tick go straight to the move-or-exit branch without
                // waiting extra ticks.
                mSkipTimes = 0;
                
                mHandler.postDelayed(mRunnable, SKIP_TIME);
            }
            
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);

        initViews();
        initDots();

    }

    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(this);

        views = new ArrayList<View>();
        // inflater.inflate() 解析xml文件生成view
        views.add(inflater.inflate(R.layout.guide_img1_layout, null));
        views.add(inflater.inflate(R.layout.guide_img2_layout, null));

        vpAdapter = new GuideViewPagerAdapter(views, this);
        vp = (ViewPager)findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);

        mHandler.postDelayed(mRunnable, SKIP_TIME);
        
    }

    private void setGuided()
    {
        StoragePreference.ShareInstance().put("isFirstIn", "FALSE");
      
    }

    private void initDots()
    {

        // The dot indicator row is hidden, so no dots are built.
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll);
        ll.setVisibility(View.GONE);

    }

    private void setCurrentDot(final int positon)
    {
    }

    @Override
    public void onPageScrollStateChanged(final int arg0)
    {

    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2)
    {

    }

    @Override
    public void onPageSelected(final int arg0)
    {
        setCurrentDot(arg0);
        
        // A swipe or an automatic move restarts a one-tick wait; swiping to the last page opens
        // the main screen about SKIP_TIME later.
        mHandler.removeCallbacks(mRunnable);
        mSkipTimes = 0;
        mHandler.postDelayed(mRunnable, SKIP_TIME);
    }

    @Override
    protected void onDestroy()
    {
        // Drops the pending tick and any queued TO_MAINACTIVITY, so ActivityMain is not started
        // after this activity is gone.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeMessages(TO_MAINACTIVITY);
        super.onDestroy();
    }

}
