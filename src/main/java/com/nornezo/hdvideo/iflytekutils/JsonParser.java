package com.nornezo.hdvideo.iflytekutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果解析: {"sn":1,"ls":false,"ws":[{"cw":[{"w":"text"}]},...]}
 */
public class JsonParser {

    /**
     * The recognised text: the first candidate word of each "ws" entry, joined; "" when the result
     * has no words or is not such JSON.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
