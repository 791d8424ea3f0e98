// A plain stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): no microphone here, the
// recognised text comes from the system property "iflytek.text". Only the members this app calls.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    /** params: "appid=..."; nothing to log in to here. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
