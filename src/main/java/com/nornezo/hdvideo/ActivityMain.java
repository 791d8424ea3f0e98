/*
 * Hosts the app's main screen: a ViewPager of seven catalog tabs with a search bar that hides and
 * returns on vertical swipes, plus the work done at startup. onCreate runs in a fixed order: it
 * builds the player and downloader, fills the catalog titles, wires the views and pager adapter,
 * and makes the fragments. It then restores saved search words and unfinished downloads and starts
 * two background HTTP requests, one for a launch image and one for an update check. The update
 * reply stores its message and path in fields and posts a what code to a Handler, and
 * handleMessage then shows an optional or a mandatory update dialog. On each resume a stored login
 * is parsed, or a login prompt is shown.
 */
package com.nornezo.hdvideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.LoginReturn;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MainSearchLayout;
import com.nornezo.hdvideo.components.TabPageIndicator;
import com.nornezo.hdvideo.fragment.ItemFragment;
import com.nornezo.hdvideo.fragment.MainCommonFragment;
import com.nornezo.hdvideo.fragment.MainFragment;
import com.nornezo.hdvideo.fragment.MainLiveFragment;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CDownloader;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.BitmapHelper;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.Download;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.NetWork;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.hdvideo.utils.StringUtils;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.UpdataInfo;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Implements Handler.Callback so that handleMessage receives the update-check results posted by
 * getImageTask.
 */
public class ActivityMain extends RootFragmentActivity implements Handler.Callback {


  private final String TAG = "ActivityMain";

  /**
   * Tab titles in the order initCatalog adds them; the trailing number is the pager index that
   * makeFragment maps to a fragment.
   */
  private static final String NAME_CATALOG_MAIN = "首页"; // 0
  private static final String NAME_CATALOG_LIVE = "直播"; // 1
  private static final String NAME_CATALOG_4K = "4K"; // 2
  private static final String NAME_CATALOG_THEATER = "剧场"; // 3
  private static final String NAME_CATALOG_RECORD = "求索"; // 4
  private static final String NAME_CATALOG_CINEMA = "院线"; // 5
  private static final String NAME_CATALOG_VARIETY = "综艺";// 6

  /**
   * Optional-update dialog; once it is non-null, dialog() no longer shows the login prompt.
   */
  private AlertDialog mAlertDialog;
  private CPlayer mCPlayer = null;
  private CDownloader mCDownloader = null;
  private DbUtils dbUtils = null;

  /**
   * Y of the last ACTION_DOWN or ACTION_UP; moves are measured against it, so the distance counts
   * from where the touch began.
   */
  private float oldY = 0;
  /**
   * Set when a search-bar fade starts and cleared on ACTION_UP, so later moves in the same gesture
   * start no new fade once one is running.
   */
  private boolean mIsAnimating = false;

  private AlertDialog.Builder mDialogBuilder;
  /**
   * Login prompt, built once by dialog() and dismissed when the optional-update dialog appears.
   */
  private Dialog mDialog;


  /**
   * Index-aligned with mCatalogs: fragment i backs the tab titled mCatalogs.get(i).
   */
  private List<Fragment> mFragments;
  private List<String> mCatalogs;

  private MainSearchLayout mMainSearchLayout;

  private ViewPager mViewPage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    dbUtils = DataBaseHelper.getInstance(this);
    // Builds the player and downloader that onDestroy later tears down.
    initPlayer();
    initCatalog();
    setupViews();
    // Must follow setupViews, because makeFragment sets the offscreen limit on mViewPage.
    makeFragment(mCatalogs.size());
    initSearchHistory();
    resumeDownload();

    /**
     * 获取启动页图片
     */

    getLauncherImage();

    // Created before the update task starts, since that task's reply posts to this handler;
    // because it is made on the main thread, handleMessage runs there.
    handler = new Handler(this);
                /*
                 * 检查升级
                 */
    getImageTask updataTask = new getImageTask(RequestAndParserXml.requestUpdata(), MODE_CHECK_Ver);
    AsyncTaskUtil.startTaskWithString(updataTask);
  }

  private Handler handler = null;

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {

    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        oldY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
        oldY = event.getY();
        mIsAnimating = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float y = event.getY();

        // While a fade is running, events pass through unchanged.
        if (mIsAnimating) return super.dispatchTouchEvent(event);

        if (mMainSearchLayout.getVisibility() == View.VISIBLE) {
          // A positive delta means the finger moved up. Example: bar 120 px tall, down at y=500,
          // move to y=370 gives delta 130 ≥ 120, so the bar fades out; at y=420 the delta is 80
          // and nothing happens.
          float delta = oldY - y;
          int firstHeight = mMainSearchLayout.getHeight();
          if (delta > 0) {
            if (delta >= firstHeight) {
              Animation ani = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);

              ani.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                  mIsAnimating = true;
                }

                ;

                @Override public void onAnimationEnd(Animation animation) {
                  // Visibility changes only after the fade, so the bar stays drawn while it
                  // animates.
                  mMainSearchLayout.setVisibility(View.GONE);
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }

                ;
              });

              mMainSearchLayout.startAnimation(ani);
            }
          }
        } else {
          // While the bar is hidden, any downward move, however small, fades it back in; it is
          // made VISIBLE when the animation starts so that the fade can be seen.
          if (oldY < y) {
            Animation ani = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in);
            ani.setAnimationListener(new Animation.AnimationListener() {
              @Override public void onAnimationStart(Animation animation) {
                mMainSearchLayout.setVisibility(View.VISIBLE);
                mIsAnimating = true;
              }

              ;

              @Override public void onAnimationEnd(Animation animation) {
              }

              @Override public void onAnimationRepeat(Animation animation) {
              }

              ;
            });
            mMainSearchLayout.startAnimation(ani);
          }
        }

        break;
    }
    // Events are always forwarded, so the pager and tabs still respond while the bar fades.
    return super.dispatchTouchEvent(event);
  }

  /**
   * Modes for getImageTask, choosing which request branch doInBackground sends.
   */
  private final static int MODE_GET_IMAGE = 0;

  private final static int MODE_CHECK_Ver = 2;

  private    /**
   * 获取启动页图片
   */
  void getLauncherImage() {

    // Builds the XML query body; doInBackground posts it and keeps only the thumbnail of the first
    // returned item.
    String requestXml_Cont = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", "1000790", "wasu", null, null, "1", "2", null);

    getImageTask imgTaskCont = new getImageTask(requestXml_Cont, MODE_GET_IMAGE);

    AsyncTaskUtil.startTaskWithString(imgTaskCont);
  }

  private void initSearchHistory() {
    // History is saved as one string with the words joined by "~~"; empty pieces, such as those
    // from a trailing separator, are skipped.
    String history = StoragePreference.ShareInstance().get("s_history");
    if (history != null && !history.equals("")) {
      String[] words = StringUtils.splitStringBySymbol(history, "~~");
      for (String word : words) {
        if (word != null && !word.equals("")) {
          Constants.searchHistoryWords.add(word);
        }
      }
    }
  }

  private void resumeDownload() {

    // Downloads resume only when the switch in Constants is on or Wi-Fi is active; otherwise
    // nothing is queued.
    if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {
      try {
        List<DownloadingDO> list = dbUtils.findAll(DownloadingDO.class);
        if (list != null && list.size() > 0) {
          for (int i = 0; i < list.size(); i++) {
            //如果没有已下载完成则添加到下载list中进行下载
            if (!list.get(i).process.equals("下载已完成")) {
              Download dld = new Download(list.get(i));
              Constants.downloads.add(dld);
            }
          }
        }
      } catch (DbException e) {
        e.printStackTrace();
      }
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and handed to PanelManage's RequestExit; the activity does not finish
    // itself here.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      PanelManage.getInstance().RequestExit();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the player and downloader built in initPlayer during onCreate.
    mCPlayer.destroyPlayer();
    mCDownloader.destroy();
  }

  @Override protected void onResume() {
    super.onResume();
    // Analytics resume and pause calls are paired across onResume and onPause.
    MobclickAgent.onResume(this);
    // Runs on every resume, so coming back from the login screen re-reads the stored user.
    initUser();
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  @Override public int getPanelID() {
    return 0;
  }

  private void setupViews() {
    ImageView logoImgV = (ImageView) findViewById(R.id.main_logo_imgV);
    logoImgV.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The logo jumps back to the first tab.
        mViewPage.setCurrentItem(0);
      }
    });

    Button userBtn = (Button) findViewById(R.id.main_user_btn);
    userBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        PanelManage.getInstance().PushView(PanelInfo.ID_USERINFO, null);
      }
    });

    mMainSearchLayout = (MainSearchLayout) findViewById(R.id.main_search_layout);

    mViewPage = (ViewPager) findViewById(R.id.main_activity_viewPager);
    // getCount and getPageTitle read mCatalogs, so initCatalog runs first; getItem reads
    // mFragments, which makeFragment fills before the pager first asks for a page.
    mViewPage.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));

    TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.main_indicator);
    indicator.setViewPager(mViewPage);
  }

  private void initCatalog() {
    mCatalogs = new ArrayList<String>();
    mCatalogs.add(NAME_CATALOG_MAIN);
    mCatalogs.add(NAME_CATALOG_LIVE);
    mCatalogs.add(NAME_CATALOG_4K);
    mCatalogs.add(NAME_CATALOG_THEATER);
    mCatalogs.add(NAME_CATALOG_RECORD);
    mCatalogs.add(NAME_CATALOG_CINEMA);
    mCatalogs.add(NAME_CATALOG_VARIETY);
  }

  private void makeFragment(int count) {
    if (count > 0) {
      mFragments = new ArrayList<Fragment>();
      Fragment fragment;
      for (int i = 0; i < count; i++) {
        // Indexes 0 and 1 get their own fragment types, and 2–6 share MainCommonFragment with a
        // per-tab int argument that does not follow the index; for example, tab 3 gets 5.
        if (0 == i) {
          fragment = MainFragment.newInstance();
        } else if (1 == i) {
          fragment = MainLiveFragment.newInstance();
        } else if (2 == i) {
          fragment = MainCommonFragment.newInstance(1);
        } else if (3 == i) {
          fragment = MainCommonFragment.newInstance(5);
        } else if (4 == i) {
          fragment = MainCommonFragment.newInstance(3);
        } else if (5 == i) {
          fragment = MainCommonFragment.newInstance(2);
        } else if (6 == i) {
          fragment = MainCommonFragment.newInstance(4);
        } else {
          // Reached only if more than seven titles are added; the title is passed under "arg".
          fragment = new ItemFragment();
          Bundle bundle = new Bundle();
          bundle.putString("arg", mCatalogs.get(i));
          fragment.setArguments(bundle);
        }
        mFragments.add(fragment);
      }
      // The limit equals the tab count, so each page stays alive once it is created instead of
      // being destroyed when it leaves the screen.
      mViewPage.setOffscreenPageLimit(mCatalogs.size());
    }
  }

  private void initPlayer() {

    // Copies cap.xml and appcfg.xml; appcfg.xml is then read from the user path by loadCfgFile.
    CommonFunc.copyfile(this, "cap.xml", "cap.xml");
    CommonFunc.copyfile(this, "appcfg.xml", "appcfg.xml");

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    CommonFunc.setApplicationSharedPreference(sp);
    // One behaviour manager is shared by the player and the downloader.
    AppBehaviorManager abManager = new AppBehaviorManagerImpl(this);
    String filePath = CommonFunc.getUserPath(this) + "/" + "appcfg.xml";
    abManager.loadCfgFile(filePath);
    mCPlayer = new CPlayer(this);
    mCPlayer.setBehavior(abManager);
    CommonFunc.setCPlayer(mCPlayer);

    // mkdir creates a single level, so the parent folder is created before its Downloader child;
    // the results are not checked.
    File file = new File("/sdcard/SamplePlayer");
    File file1 = new File("/sdcard/SamplePlayer/Downloader");
    if (!file.exists()) {
      file.mkdir();
    }
    if (!file1.exists()) {
      file1.mkdir();
    }
    mCDownloader = new CDownloader(this);
    mCDownloader.setBehavior(abManager);
    CommonFunc.setCDownloader(mCDownloader);
  }

  private void initUser() {
    if (Constants.needLogin) {
      String user = StoragePreference.ShareInstance().get("UserInfo");
      // 解析user字符串  获取手机号
      if (user != null && user.length() > 0) {
        // The stored JSON is parsed with Gson into LoginReturn, and its phone and openId are
        // copied into Constants.
        LoginReturn info = new Gson().fromJson(user, LoginReturn.class);
        Constants.phone = info.getPhone();
        Constants.openId = info.getOpenId();
      } else {
        // With no stored user, the login prompt is shown.
        dialog();
      }
    }
  }

  protected void dialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
    builder.setMessage(R.string.login_message);

    builder.setPositiveButton(R.string.login_positive, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

        PanelManage.getInstance().PushView(PanelInfo.ID_LOGIN, null);
      }
    });

    builder.setNegativeButton(R.string.login_negative, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    // Only the first call builds the dialog; later calls return at once, so the prompt appears at
    // most once per activity instance, even after it is dismissed.
    if (mDialog == null) {
      mDialog = builder.create();
    } else {
      return;
    }
    if (!mDialog.isShowing()) {
      // Skipped once the optional-update dialog has been created; the log line still runs.
      if (mAlertDialog == null) {
        mDialog.show();
      }
      MyLog.Logi(TAG, "mDialog show");
    }
  }

  /**
   * Written by the update-check callback just before it posts a message, and read by
   * handleMessage.
   */
  private String updatePath;
  private String updateMsg;
  /**
   * what codes posted by the update check: 7 for an optional update, 8 for a forced one.
   */
  public static final int UPDATE_SELECT_HANDLE = 7;
  public static final int UPDATE_MAST_HANDLE = 8;

  @Override public boolean handleMessage(Message msg) {

    switch (msg.what) {

      case UPDATE_SELECT_HANDLE:
        //通知版本更新，可不更新
        if (TextUtils.isEmpty(updateMsg) || TextUtils.isEmpty(updatePath)) break;

        String selectTipMsg = updateMsg;

        mDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.update_title)
            .setMessage(selectTipMsg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                Intent updateIntent = new Intent();
                updateIntent.setClass(ActivityMain.this, UpdateActivity.class);
                updateIntent.putExtra("which_update", 1);  //可选升级
                updateIntent.putExtra("updateFile", updatePath);
                ActivityMain.this.startActivity(updateIntent);
                // Finishing leaves UpdateActivity on screen; "which_update" 1 marks the optional
                // case.
                ActivityMain.this.finish();
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.cancel();
              }
            })
            .setCancelable(false);
        mAlertDialog = mDialogBuilder.create();
        mAlertDialog.show();

        // Replaces any pending login prompt with the update dialog.
        if (mDialog != null) {
          mDialog.dismiss();
        }
        break;
      case UPDATE_MAST_HANDLE:
        if (TextUtils.isEmpty(updateMsg) && TextUtils.isEmpty(updatePath)) break;

        new AlertDialog.Builder(this).setTitle(R.string.update_title)
            .setMessage(updateMsg)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                Intent updateIntent = new Intent();
                updateIntent.setClass(ActivityMain.this, UpdateActivity.class);
                // "which_update" 0 marks the forced case; this dialog has no negative button and
                // cannot be cancelled, so the only way out is to update.
                updateIntent.putExtra("which_update", 0);  //强制升级
                updateIntent.putExtra("updateFile", updatePath);
                ActivityMain.this.startActivity(updateIntent);
                ActivityMain.this.finish();
              }
            })
            .setCancelable(false).show();
        break;
    }
    // Returning false lets the Handler's own default handleMessage run as well, which does
    // nothing.
    return false;
  }

  /**
   * Compares dot-separated version names segment by segment as numbers and returns -1, 0 or 1.
   * Example: "1.10" against "1.9" compares 1=1, then 10>9, giving 1; "1.0" against "1" gives 0.
   */
  private static int compareVersionName(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      // Each segment is cut at its first non-digit, so "2b" counts as 2 and "rc1" as 0; a missing
      // segment also counts as 0.
      String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "";
      String q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
      long m = p.length() == 0 ? 0 : Long.parseLong(p);
      long n = q.length() == 0 ? 0 : Long.parseLong(q);
      if (m != n) return m < n ? -1 : 1;
    }
    return 0;
  }

  /**
   * 获取图片
   */
  class getImageTask extends AsyncTask<String, Void, Void> {

    /**
     * XML body to POST.
     */
    private String request;
    /**
     * MODE_GET_IMAGE or MODE_CHECK_Ver; any other value sends nothing.
     */
    private int type;

    public getImageTask(String req, int what) {
      request = req;
      type = what;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * Only builds and dispatches the request; HttpUtils.send delivers the reply through callbacks,
     * so doInBackground returns before the response arrives.
     */
    @Override protected Void doInBackground(String... params) {

      HttpUtils httpUtils = new HttpUtils();
      RequestParams requestParams = new RequestParams();
      requestParams.addHeader("Content-Type", "application/xml");

      try {
        // If encoding fails, the body stays unset and the request is still sent.
        requestParams.setBodyEntity(new StringEntity(request));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      switch (type) {
        case MODE_GET_IMAGE:
          //大图
          httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/video_catalog/catalog", requestParams, new RequestCallBack<Object>() {
            @Override public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
              if (objectResponseInfo.result != null) {
                String result = objectResponseInfo.result.toString();
                ContentListBean contentListBean = new ContentListBean();
                RequestAndParserXml.parserContentXml(result, contentListBean);

                List<Content> contContents = contentListBean.getContentList();
                // An empty result list leaves the stored launch image untouched.
                if (contContents.size() > 0) {
                  final String imgUrl = contContents.get(0).getThumbnail();
                  //请求网络图片
                  new Thread(new Runnable() {
                    @Override public void run() {
                      InputStream in = null;
                      try {
                        in = BitmapHelper.getImageStream(imgUrl);
                        if (in != null) {
                          Bitmap btm = BitmapFactory.decodeStream(in);
                          if (btm != null && !btm.isRecycled()) {
                            // The file path and source URL are stored only after a bitmap has
                            // decoded; a failed download keeps the earlier values.
                            String path = BitmapHelper.convertBitmapToPic(btm);
                            StoragePreference.ShareInstance().put("ad_img_url", imgUrl); //存url
                            StoragePreference.ShareInstance().put("ad_img", path); //存图片路径
                          }
                        }
                      } catch (Exception e) {
                        e.printStackTrace();
                      } finally {
                        // The stream is closed whether or not decoding succeeded.
                        if (in != null) {
                          try {
                            in.close();
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                        }
                      }
                    }
                  }).start();
                }
              }
            }

            // Failures are ignored, and the previously stored launch image stays as it was.
            @Override public void onFailure(HttpException e, String s) {

            }
          });

          break;

        case MODE_CHECK_Ver:
          //请求升级
          httpUtils.send(HttpRequest.HttpMethod.POST, "http://update.example:8090/cpvas/update", requestParams, new RequestCallBack<Object>() {
            @Override public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

              String result = objectResponseInfo.result.toString();
              MyLog.i(result);
              // The reply is checked as text for a zero code before it is parsed into UpdataInfo.
              if (result.contains("\"code\":0")) {
                UpdataInfo info = RequestAndParserXml.getPerson(result, UpdataInfo.class);
                if (info != null) {
                  //升级
                  int versionCode = Constants.versionCode;
                  String versionName = Constants.versionName;
                  // An update is offered if either the server's version code is higher or its
                  // version name compares higher. Example: local 12/"1.9" and server 12/"1.10"
                  // give compareVersionName 1, so an update is offered.
                  if (Integer.parseInt(info.getVersionCode()) > versionCode || compareVersionName(info.getVersionName(), versionName) > 0) {
                    String selectTipMsg = getString(R.string.update_message);
                    // Server-supplied text, when present, replaces the default update message.
                    if (!TextUtils.isEmpty(info.getUpdate())) selectTipMsg = info.getUpdate();

                    // Both fields are set before the message is posted, because handleMessage
                    // reads them.
                    updatePath = info.getUrl();
                    updateMsg = selectTipMsg;
                    // The force flag chooses between the mandatory dialog and the optional one.
                    if (info.getForce()) {

                      Message msg = new Message();
                      msg.what = UPDATE_MAST_HANDLE;
                      handler.sendMessage(msg);
                    } else {
                      Message msg = new Message();
                      msg.what = UPDATE_SELECT_HANDLE;
                      handler.sendMessage(msg);
                    }
                  }
                }
              }
            }

            // On failure, no update dialog is shown.
            @Override public void onFailure(HttpException e, String s) {

            }
          });

          break;
      }

      return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
    }
  }

  class TabPageIndicatorAdapter extends FragmentPagerAdapter {

    public TabPageIndicatorAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int i) {
      // Returns the prebuilt fragment for the index rather than creating a new one.
      return mFragments.get(i);
    }

    @Override public CharSequence getPageTitle(int position) {
      return mCatalogs.get(position);
    }

    @Override public int getCount() {
      return mCatalogs.size();
    }
  }
}
