// A plain stand-in for the Baidu push SDK: the app has no push receiver, so starting the push
// service does nothing more here.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
