/*
 * Keeps one shared instance around a private preferences file. It stores strings, JSON objects,
 * JSON arrays and maps, all as strings, and commits after each write; get returns null for a
 * missing key.
 */
package com.nornezo.hdvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornezo.hdvideo.MyApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SharedPreference 封装类 提供 String、JSONObject 与 JSONArray 存储
 */
public class StoragePreference {

    private static StoragePreference storagePreference = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Public and shared by every caller, so edits made directly on it are written by the next
     * commit here.
     */
    public SharedPreferences.Editor editor = null;

    private StoragePreference() {

        sharedPreferences =  MyApplication.context.getSharedPreferences("wasu_player_key", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; MyApplication.context must
     * be set before the first call.
     */
    public static synchronized StoragePreference ShareInstance() {
        if (storagePreference == null) {
            storagePreference = new StoragePreference();
        }
        return storagePreference;
    }

    public String get(String key) {
        return (storagePreference != null) ? sharedPreferences.getString(key, null) : "";
    }

    /**
     * Returns false for a null or unsupported object and writes nothing in that case; otherwise it
     * commits and returns true.
     */
    public boolean put(String key, Object object) {
        boolean result = false;
        String value = "";

        if (object != null) {
             
            try {
                 
                if (object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    value = jsonObject.toString();
                    editor.putString(key, value);
                } else if (object instanceof String) {
                    value = (String) object;
                    editor.putString(key, value);
                }else if (object instanceof JSONArray) {
                    JSONArray jsonObject = (JSONArray) object;
                    value = jsonObject.toString();
                    editor.putString(key, value);
                }
                else {
                    MyLog.Loge("wasu_player_key", "StoragePreference put error");
                    return result;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            // commit writes to disk synchronously, so this blocks the calling thread until the
            // file is saved.
            editor.commit();
            result = true;
        }
        return result;
    }

    public boolean put(String key, HashMap<String, Object> nameValuePairs) {
        // The map becomes one JSON object string, so reading it back needs get followed by a
        // JSONObject parse.
        JSONObject jsonObject = new JSONObject(nameValuePairs);
        String value = jsonObject.toString();

        editor.putString(key, value);
        editor.commit();
        return true;

    }


}
