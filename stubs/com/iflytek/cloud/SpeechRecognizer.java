// A plain stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): no microphone here, the
// recognised text comes from the system property "iflytek.text". Only the members this app calls.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * startListening answers at once, on the main thread: onBeginOfSpeech, onEndOfSpeech, then one
 * last result holding the text of the system property "iflytek.text" in the IAT JSON form
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}; without the property, onError (no speech).
 */
public class SpeechRecognizer {
    private static final int ERROR_NO_SPEECH = 10118;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final String text = System.getProperty("iflytek.text");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                if (text == null) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦."));
                } else {
                    listener.onResult(new RecognizerResult(iatJson(text)), true);
                }
            }
        });
        return 0;
    }

    public void stopListening() {
    }

    /** Drops an answer not yet delivered. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    private static String iatJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
