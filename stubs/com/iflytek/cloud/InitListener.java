// A plain stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): no microphone here, the
// recognised text comes from the system property "iflytek.text". Only the members this app calls.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
