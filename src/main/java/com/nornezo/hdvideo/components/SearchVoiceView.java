/*
 * Shows a full-screen push-to-talk voice search overlay and turns the recognised speech into a
 * search. All of its state is static, so only one overlay exists at a time, and isShown guards
 * against adding it twice. showPopupWindow creates the recognizer and adds the view to the
 * WindowManager. Holding the record image starts a listening session and releasing it stops
 * recording. recognizerListener gathers text in the shared searchText buffer. On the final
 * nonempty result it hands the text to the handler given to showPopupWindow, or starts
 * SearchActivity when there is none, and then hides the overlay.
 */
package com.nornezo.hdvideo.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.SearchActivity;
import com.nornezo.hdvideo.iflytekutils.JsonParser;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.StringUtils;

public class SearchVoiceView {
    private static final String TAG = "SearchVoiceView";
    private static View mView = null;
    private static WindowManager mWindowManager = null;
    private static Context mContext = null;

    /**
     * Set before the view is built, and cleared only by hidePopupWindow after a successful
     * removal.
     */
    public static Boolean isShown = false;
    private static SpeechRecognizer mIat;
    private static int ret = 0;
    /**
     * Text gathered from the partial results of one utterance; it is cleared in onBeginOfSpeech.
     */
    private static StringBuffer searchText = new StringBuffer();
    /**
     * Receives the final text; when it is null, onResult launches SearchActivity instead.
     */
    private static Handler mHandler;

    public static void showPopupWindow(final Context context, Handler handler) {
        // The handler is replaced even when the call returns early below, so a second call while
        // the overlay is shown sends the pending result to the new handler.
        mHandler = handler;
        if (isShown) {
            MyLog.Logi(TAG, "return cause already shown");
            return;
        } else {
            isShown = true;
        }

        MyLog.Logi(TAG, "showPopupWindow");

        // The static field keeps the application context, while setUpView still inflates with the
        // caller's context.
        mContext = context.getApplicationContext();
        mIat = SpeechRecognizer.createRecognizer(mContext, null);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mView = setUpView(context);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The view is added straight to the WindowManager as a full-screen system-alert window, so
        // it exists apart from any activity and stays until hidePopupWindow removes it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        params.format = -3;//透明度

        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.CENTER;

        mWindowManager.addView(mView, params);
        MyLog.Logi(TAG, "add view");
    }

    public static void hidePopupWindow() {
        MyLog.Logi(TAG, "hide " + isShown + ", " + mView);
        if (isShown && mView != null) {
            MyLog.Logi(TAG, "hidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
            mHandler = null;
        }
    }

    private static View setUpView(final Context context) {
        MyLog.Logi(TAG, "setUp view");
        View view = LayoutInflater.from(context).inflate(R.layout.search_voice_view, null);
        ImageView recordingImage = (ImageView) view.findViewById(R.id.search_recording);
        // Push-to-talk: ACTION_DOWN starts a recognition session and ACTION_UP stops recording;
        // results then arrive at recognizerListener.
        recordingImage.setOnTouchListener(new View.OnTouchListener() {   //按住
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE){  //手指移动
                    MyLog.Logd(TAG, "ACTION_MOVE ");
                } else if (event.getAction() == MotionEvent.ACTION_UP) { //手指松开
                    MyLog.Logd(TAG, "ACTION_up ");
                    ((ImageView)v).setImageResource(R.drawable.search_recording_normal);
                    mIat.stopListening();//停止录音
                    ShowMessage.TostMsg("停止听写");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN){     //手指按下
                    MyLog.Logd(TAG, "ACTION_down ");
                    ((ImageView)v).setImageResource(R.drawable.search_recording_pressed);
                    // Parameters are applied again before every session.
                    setParam();
                    // 不显示听写对话框
                    ret = mIat.startListening(recognizerListener);
                    // A nonzero return code means the session did not start, and the code is shown
                    // in a toast.
                    if (ret != 0) {
                        ShowMessage.TostMsg("听写失败,错误码：" + ret);
                    }
                }
                // Returning true consumes ACTION_DOWN, which is what lets this view receive the
                // later MOVE and UP events of the same gesture.
                return true;
            }});



        ImageView cancel = (ImageView) view.findViewById(R.id.search_voice_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyLog.Logi(TAG, "ok on click");
                mIat.cancel();
                hidePopupWindow();
            }

        });

        return view;
    }

    // 收集识别结果，识别结束后发起搜索
    private static RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            String text = JsonParser.parseIatResult(result.getResultString());

            // A result made only of the full stop is skipped; any other fragment is appended, so
            // searchText grows across partial results.
            if(!text.equals("。")) {
                searchText.append(text);
            }
            // The accumulated text is split on the full stop by StringUtils.splitStringBySymbol,
            // and the pieces are joined again with no separator.
            String[] strings = StringUtils.splitStringBySymbol(searchText.toString(), "。");


            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < strings.length; i++) {
                stringBuffer.append(strings[i]);
            }

            // Only the last result with nonempty text triggers a search; earlier partial results
            // only accumulate.
            if (isLast && stringBuffer.length() > 0) {//识别到了内容且为最后结果时，发起搜索
                if (mHandler != null) {
                    // The handler gets what 1000 with the StringBuffer itself as obj, not a
                    // String.
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = stringBuffer;
                    mHandler.sendMessage(msg);
                } else {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("mKeyWord", stringBuffer.toString());
                    // NEW_TASK is required because mContext is the application context, not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

                // The overlay closes after every search, which also sets mHandler to null.
                hidePopupWindow();
            }
        }


        @Override
        public void onError(SpeechError error) {
            ShowMessage.TostMsg(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            ShowMessage.TostMsg("结束说话");
        }

        @Override
        public void onBeginOfSpeech() {
            ShowMessage.TostMsg("开始说话");
            // Clearing at the start of speech keeps text from an earlier utterance out of this
            // search.
            if (searchText.length() > 0) {
                searchText.delete(0, searchText.length());
            }

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Called on every ACTION_DOWN before startListening; it sets the domain, language, accent and
     * appid parameters on the shared recognizer.
     */
    private static void setParam() {
        mIat.setParameter("domain", "iat");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");

        mIat.setParameter("appid", "YOUR_IFLYTEK_APPID");
    }
}
