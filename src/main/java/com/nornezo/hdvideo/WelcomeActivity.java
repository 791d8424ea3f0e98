/*
 * Runs the splash screen: a worker thread tries to decode the bitmap stored at the "ad_img"
 * preference path, and the main-thread handler drives the images, a countdown and the hand-off to
 * the next activity. The handler is created on the main thread, so messages sent from the worker
 * still run handleMessage on the main thread. Both paths post WelComeImage at once, then the
 * default image shows and the loaded bitmap replaces it two seconds later. WelComeOver starts
 * ActivityMain, or GuideActivity until "isFirstIn" is "FALSE", and finishes the splash; onDestroy
 * recycles the bitmap and drops the pending messages.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class WelcomeActivity extends Activity implements Handler.Callback {

    private Handler handler = null;
    /**
     * Message codes for handleMessage; the values only have to be distinct.
     */
    private final int WelComeOver = 1;
    private final int WelComeImage = 2;
    private final int WelComeLogo = 4;
    private final int CountDown = 3;
    private Bitmap btm = null;
    private TextView tick = null;
    /**
     * Seconds left on the countdown label; both paths set it to 5.
     */
    private int count = 0;
    private ImageView advertise = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        StatisticsTools.sendPgy(this);
        advertise = (ImageView) findViewById(R.id.welcom_ad);
        tick = (TextView) findViewById(R.id.tick);
        handler = new Handler(this);

        MyLog.Loge("------", Constants.screen_width + "");

        PushManager.startWork(getApplicationContext(), 0, StringUtils.getMetaValue(this, "api_key"));

        // The shared download and search-history lists start empty on each launch.
        Constants.downloads.clear();
        Constants.searchHistoryWords.clear();
        // The file is decoded off the main thread; btm is then read in handleMessage when
        // WelComeLogo arrives about two seconds later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String href = StoragePreference.ShareInstance().get("ad_img");
                StoragePreference.ShareInstance().get("ad_stay");

                // No stored path, a missing file or a bitmap that fails to decode all fall back to
                // setDefauls.
                if (href == null || href.equals("")) {
                    setDefauls();
                    return;
                }

                FileInputStream localStream = null;
                try {
                    localStream = new FileInputStream(href);
                    btm = BitmapFactory.decodeStream(localStream);
                    if (btm == null || btm.isRecycled()) {
                        setDefauls();
                        return;
                    }
                    handler.sendEmptyMessage(WelComeImage);
                    // With an ad image the splash ends after 5000 ms instead of the 1500 ms used
                    // by setDefauls.
                    int during = 5000;
                    MyLog.Loge("------", "---" + during);
                    count = 5;
                    handler.sendEmptyMessageDelayed(WelComeOver, during);
                    // The countdown shows 5, 4, 3... one second apart and would only reach 0 after
                    // about six seconds, so the WelComeOver already scheduled fires first on both
                    // paths.
                    handler.sendEmptyMessageDelayed(CountDown, 1000);

                } catch (FileNotFoundException e) {
                    setDefauls();
                } finally {
                    if (localStream != null) {
                        try {
                            localStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();

        initData();
    }

    private void initData() {
        //第一次进入需设置
        if (StoragePreference.ShareInstance().get("ISFIRST_BRIGHTNESS") == "") {
            StoragePreference.ShareInstance().put("PLAYER_BRIGHTNESS", "0");
            StoragePreference.ShareInstance().put("ISFIRST_BRIGHTNESS", "0");
        }
    }

    private void setDefauls() {
        // The default image shows, the countdown starts after one second, and the splash ends
        // after 1500 ms.
        handler.sendEmptyMessage(WelComeImage);
        count = 5;
        handler.sendEmptyMessageDelayed(WelComeOver, 1500);
        handler.sendEmptyMessageDelayed(CountDown, 1000);
    }

    @Override
    protected void onDestroy() {
        if (btm != null && !btm.isRecycled()) {
            advertise.setImageBitmap(null);
            btm.recycle();
            btm = null;
        }
        if (handler != null) {
            handler.removeMessages(WelComeOver);
            handler.removeMessages(CountDown);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WelComeOver:
                Intent intent = new Intent();
                // The guide, which marks isFirstIn, comes first on the first start only.
                intent.setClass(this, "FALSE".equals(StoragePreference.ShareInstance().get("isFirstIn")) ? ActivityMain.class : GuideActivity.class);
                startActivity(intent);

                overridePendingTransition(this, R.anim.fade_in,
                        R.anim.fade_out);
                finish();
                break;
            case WelComeImage:
                advertise.setImageResource(R.drawable.welcoome_default);
                // The loaded bitmap replaces the default image two seconds later; if decoding
                // failed, btm stays null and the default image remains.
                handler.sendEmptyMessageDelayed(WelComeLogo, 2000);
                break;
            case CountDown:

                // Rebuilds the handler if onDestroy has already set it to null, so the reschedule
                // below has a handler to post to.
                if (handler == null) {
                    handler = new Handler(this);
                }
                // Count 0 ends the splash at once; otherwise the label shows the count, the count
                // goes down by one and the next tick is posted one second later.
                if (count <= 0) {
                    handler.sendEmptyMessage(WelComeOver);
                } else {
                    tick.setText("" + count);
                    --count;
                    handler.sendEmptyMessageDelayed(CountDown, 1000);
                }
                break;
            case WelComeLogo:
                if (btm != null) {
                    advertise.setImageBitmap(btm);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Finds the public two-int overridePendingTransition of Activity by reflection; any failure is
     * only printed and the activity starts without the fade.
     */
    private void overridePendingTransition(Activity activity, int inAnim,
                                           int outAnim) {
        try {
            Class<?> activityClass = activity.getClass();

            Method method = activityClass.getMethod("overridePendingTransition",
                    int.class, int.class);
            method.invoke(activity, inAnim, outAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so the splash can't be left until WelComeOver fires.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
