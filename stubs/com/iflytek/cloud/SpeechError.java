// A plain stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): no microphone here, the
// recognised text comes from the system property "iflytek.text". Only the members this app calls.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "(错误码:" + errorCode + ")" : getMessage();
    }
}
