/*
 * Holds app-wide settings and shared mutable state as public statics: fixed strings and codes,
 * device and screen values, a shared HTTP client, download and search-history collections, and the
 * main category list. The static block fills categoryMainList once when the class loads, in
 * display order, and getCategory looks entries up by name, cid or type name. Every other field is
 * a plain public static that any class may read or overwrite directly.
 */
package com.nornezo.hdvideo.utils;

import android.os.Environment;
import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.CategoryDO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Constants {
    public static final int TRANSFER_KEYWORD_FROM_RECORDING_VIEW = 1000;



    public static final String USER_AGENT_KEY = "User-Agent";
    public static final String USER_AGENT_NAME = "video_player";
    public static final String EXITING_TXT = "再按一次退出";
    public static final String KEY_Preference = "wasu_player_key";
    public static final String CLIENT_SRC_NAME = "video.example";

    public static final String M3U8_DOMAIN = "http://203.0.113.16";
    public static final String LOGIN_DESCRIPTOR = "com.umeng.login";
    public static final String SHARE_DESCRIPTOR = "com.umeng.share";
    public static final String platform_code = "1000666";
    /**
     * Created when Constants is first loaded, so it binds to the Looper of whichever thread first
     * touches the class; the no-argument Handler constructor throws if that thread has no Looper.
     */
    public static Handler HANDLER = new Handler();
    public static int count = 0;

    public static int versionCode = 0;
    public static String versionName = "";
    public static String phone_brand;

    public static boolean needLogin = true;
    /**
     * These size and density values stay 0 until other code assigns them.
     */
    public static int screen_width = 0;
    public static int screen_height = 0;
    //界面显示像素比率
    public static float density = 0;
    //界面文字显示像素比率
    public static float scaledDensity = 0;

    public static boolean isAppOpening = false;

    public static List<Download> downloads = new ArrayList<>();
    public static boolean isSwitchOn = false;

    public static List<CategoryDO> categoryMainList = new ArrayList<>();

    /**
     * One HttpUtils instance is shared by all callers, built with a 30 * 1000 = 30000 millisecond
     * timeout.
     */
    public static HttpUtils httpUtils = new HttpUtils(30 * 1000);

    /**
     * Computed once at class load from the external storage root; for example /storage/emulated/0
     * gives /storage/emulated/0/hdvideo/download/, and the trailing slash lets file names be
     * appended directly.
     */
    public static String baseUrl = Environment.getExternalStorageDirectory().toString() + "/hdvideo/download/";

    /**
     * LinkedHashSet keeps words in first-insertion order and drops duplicates; re-adding an
     * existing word does not move it to the end.
     */
    public static Set<String> searchHistoryWords = new LinkedHashSet<>();

    public static String androidId = "";
    public static String ua = "";
    public static String imei = "";
    public static String imsi = "";
    public static String mac = "";
    public static String phone;
    public static int wasu_channel = 0;

    public static String openId;

    public static String aid = "";
    public static String aid2 = "";

    public static String SecureLIVEID = "SECURE_LIVE_ID_PLACEHOLDER";
    public static String SecureID = "SECURE_ID_PLACEHOLDER";

    static {
        // Runs once at class load. Each entry gets a fresh CategoryDO because the list stores
        // references, and changing one shared object would alter entries already added. index runs
        // from 0 to 13 in the same order as insertion, and show_type and show_list_type hold 1, 2
        // or 3 in the entries here.
        CategoryDO cd = new CategoryDO();
        cd.name = "北大荒";
        cd.iconId = R.drawable.zixun;
        cd.iconId_y = R.drawable.zixun;
        cd.cid = "1000523";
        cd.type_name = "bdh";
        // This first entry is the only one here with show_type and show_list_type set to 3.
        cd.show_type = 3;
        cd.show_list_type = 3;
        cd.index = 0;
        categoryMainList.add(cd);
        //直播
        cd = new CategoryDO();
        cd.name = "直播";
        cd.iconId = R.drawable.zhibo;
        cd.iconId_y = R.drawable.zhibo;
        cd.cid = "1000558";
        cd.type_name = "zb";
        // Live, variety, documentary and the later entries use type 1, while TV series, film,
        // micro film and animation use type 2.
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 1;
        categoryMainList.add(cd);

        //电视剧
        cd = new CategoryDO();
        cd.name = "电视剧";
        cd.iconId = R.drawable.dianshiju;
        cd.iconId_y = R.drawable.dianshiju;
        cd.cid = "1000580";
        cd.type_name = "dsj";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 2;
        categoryMainList.add(cd);
        //电影
        cd = new CategoryDO();
        cd.name = "电影";
        cd.iconId = R.drawable.dianying;
        cd.iconId_y = R.drawable.dianying;
        cd.cid = "1000578";
        cd.type_name = "dy";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 3;
        categoryMainList.add(cd);
        //综艺
        cd = new CategoryDO();
        cd.name = "综艺";
        cd.iconId = R.drawable.zongyi;
        cd.iconId_y = R.drawable.zongyi;
        cd.cid = "1000586";
        cd.type_name = "zy";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 4;
        categoryMainList.add(cd);
        //纪录片
        cd = new CategoryDO();
        cd.name = "纪录片";
        cd.iconId = R.drawable.jilupian;
        cd.iconId_y = R.drawable.jilupian;
        cd.cid = "1000553";
        cd.type_name = "jlp";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 5;
        categoryMainList.add(cd);

        //微电影
        cd = new CategoryDO();
        cd.name = "微电影";
        cd.iconId = R.drawable.weidianying;
        cd.iconId_y = R.drawable.weidianying;
        cd.cid = "1000582";
        cd.type_name = "wdy";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 6;
        categoryMainList.add(cd);

        //动漫
        cd = new CategoryDO();
        cd.name = "动漫";
        cd.iconId = R.drawable.dongman;
        cd.iconId_y = R.drawable.dongman;
        cd.cid = "1000551";
        cd.type_name = "dm";
        cd.show_type = 2;
        cd.show_list_type = 2;
        cd.index = 7;
        categoryMainList.add(cd);

        //体育
        cd = new CategoryDO();
        cd.name = "体育";
        cd.iconId = R.drawable.tiyu;
        cd.iconId_y = R.drawable.tiyu;
        cd.cid = "1000554";
        cd.type_name = "ty";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 8;
        categoryMainList.add(cd);

        //娱乐
        cd = new CategoryDO();
        cd.name = "娱乐";
        cd.iconId = R.drawable.yule;
        cd.iconId_y = R.drawable.yule;
        cd.cid = "1000547";
        cd.type_name = "yl";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 9;
        categoryMainList.add(cd);

        //恶搞
        cd = new CategoryDO();
        cd.name = "恶搞";
        cd.iconId = R.drawable.yuanchuang;
        cd.iconId_y = R.drawable.yuanchuang;
        cd.cid = "1000600";
        cd.type_name = "eg";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 10;
        categoryMainList.add(cd);

        //美女
        cd = new CategoryDO();
        cd.name = "美女";
        cd.iconId = R.drawable.weixiu;
        cd.iconId_y = R.drawable.weixiu;
        cd.cid = "1000601";
        cd.type_name = "mn";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 11;
        categoryMainList.add(cd);

        //音乐
        cd = new CategoryDO();
        cd.name = "音乐";
        cd.iconId = R.drawable.column_icon_zonghe_n;
        cd.iconId_y = R.drawable.column_icon_zonghe_n;
        cd.cid = "1000555";
        cd.type_name = "yy";

        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 12;
        categoryMainList.add(cd);

        //相关
        cd = new CategoryDO();
        // Last entry, index 13; getCategory scans in insertion order, so an earlier entry wins
        // whenever more than one would match.
        cd.name = "相关推荐";
        cd.iconId = R.drawable.shenghuo;
        cd.iconId_y = R.drawable.shenghuo;
        cd.cid = "1000525";
        cd.type_name = "xgtj";
        cd.show_type = 1;
        cd.show_list_type = 1;
        cd.index = 13;
        categoryMainList.add(cd);
    }

    /**
     * Linear scan in list order that returns the first entry whose name, cid or type_name equals
     * the matching non-null argument. The three tests are ORed for each entry, so
     * getCategory(null, "1000578", null) returns the entry at index 3. A call that matches
     * nothing, or passes all three as null, returns null.
     */
    public static CategoryDO getCategory(String name,String cid,String type_name){
        CategoryDO cdo = null;
        for(Iterator<CategoryDO> it = categoryMainList.iterator();it.hasNext();){
            cdo = it.next();
            if(name != null && name.equals(cdo.name)){
                break;
            }

            if(cid != null && cid.equals(cdo.cid)){
                break;
            }

            if(type_name != null && type_name.equals(cdo.type_name)){
                break;
            }

            // Clearing cdo here is what makes a full scan with no match return null; without it
            // the last entry examined would be returned.
            cdo = null;
        }

        return cdo;
    }
}
