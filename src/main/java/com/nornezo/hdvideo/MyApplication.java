/*
 * On process start, this fills static fields in Constants with device, version, screen and storage
 * details. It also exposes the Application as a static context and starts the speech, HTTP thread
 * pool, statistics and Fresco image libraries. onCreate runs before any activity, so other code
 * can read Constants and context afterwards. getVersionName relies on context having been set
 * here.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.iflytek.cloud.SpeechUtility;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.ImageConfigConstants;
import com.nornezo.hdvideo.utils.MemoryMgr;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.sdk.utils.LogUtil;

public class MyApplication extends Application {

    private static String TAG = "MyApplication";

    public static WindowManager windows = null;

    /**
     * Set to the Application itself at the start of onCreate, so it is null only before onCreate
     * runs; getVersionName reads it.
     */
    public static Context context;

    public static Activity activity;

    private static String _strFileDir = null;

    private static String _strLibsDir = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        //关闭日志
        LogUtil.isDebug = false;

        Constants.phone_brand = Build.BRAND;

        PackageInfo pinfo = null;
        PackageManager pm = getPackageManager();
        try {
            // Looks up the app's own package; its versionCode and versionName are copied into
            // Constants further down.
            pinfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //讯飞语音平台
        SpeechUtility.createUtility(MyApplication.this, "appid=YOUR_APP_ID");

        // 获取系统信息
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // androidId and imei both take the getDeviceId value; imsi takes the subscriber id.
        Constants.androidId = tm.getDeviceId();
        Constants.imsi = tm.getSubscriberId();
        Constants.imei = tm.getDeviceId();

        // 获取mac
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        Constants.mac = info.getMacAddress();

        // 获取版本信息
        Constants.versionCode = pinfo.versionCode;
        Constants.versionName = pinfo.versionName;

        //获取屏幕参数
        Constants.screen_width = getResources().getDisplayMetrics().widthPixels;
        Constants.screen_height = getResources().getDisplayMetrics().heightPixels;
        Constants.density = getResources().getDisplayMetrics().density;
        Constants.scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // baseUrl is assigned only when MemoryMgr.checkSDCard returns true; otherwise it keeps the
        // value Constants gives it. The trailing "/" lets file names be appended directly.
        if (MemoryMgr.checkSDCard()) {
            Constants.baseUrl = getExternalFilesDir(null).toString() + "/";
            MyLog.i("## Dir for Download video ## " + Constants.baseUrl);
        }

        // The pool size is stored as a string preference. For example, "3" gives a pool of 3,
        // while a null or empty value falls back to 5. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException out of onCreate.
        String threadCount = StoragePreference.ShareInstance().get("thread_count");
        if (threadCount != null && !threadCount.equals("")) {
            int count = Integer.parseInt(threadCount);
            Constants.httpUtils.configRequestThreadPoolSize(count);
        } else {
            Constants.httpUtils.configRequestThreadPoolSize(5);
        }

        StatisticsTools.sendPgy(this);

        // Fresco must be initialised before any SimpleDraweeView is inflated, and activities start
        // only after this onCreate returns.
        Fresco.initialize(getApplicationContext(), ImageConfigConstants.getImagePipelineConfig(getApplicationContext()));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * Queries the package manager on every call, logs the result, and returns "" when the lookup
     * fails.
     */
    public static String getVersionName() {
        String vn = "";
        try {
            vn = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MyLog.Loge("version name = ", vn);
        return vn;
    }
}
