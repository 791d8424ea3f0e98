// A plain stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): no microphone here, the
// recognised text comes from the system property "iflytek.text". Only the members this app calls.
package com.iflytek.cloud;

/** One dictation result, as iFlytek's IAT JSON. */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
