/*
 * Requests a lookup for the id text passed under the key ids and turns the JSON array response
 * into a list of strings for the handler. The ids value is appended to the path unchanged, so any
 * joining of several ids has to be done before it is put in the map. parseParam reports through
 * one handler message and returns true either way.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SynchronizeBuild extends BaseBuild {

    private final String TAG = SynchronizeBuild.class.getName();
    
    public SynchronizeBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // Returns an empty string when the map or the ids entry is missing.
        if(null != param && null != param.get("ids"))
        {
            String ids = (String) param.get("ids");
            return "http://clientapi.hdvideo.example/Phone/serializeStatic/id/" + ids;
        }
        else
            return "";
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try
        {
            MyLog.Loge(TAG, element.toString());
            // list stays null when the body is not an array or is empty.
            List<String> list = null;
            if(element.isJsonArray())
            {
                JsonArray ja = element.getAsJsonArray();
                if(ja != null && ja.size() > 0)
                {
                    int size = ja.size();
                    list = new ArrayList<String>();
                    for (int i = 0; i < size; i ++)
                    {
                        // getAsString turns number or boolean entries into text. An object or
                        // JSON-null entry throws and turns the whole result into a failure
                        // message.
                        list.add(ja.get(i).getAsString());
                    }
                }
            }

            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_SYN_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = list;
            if(null != handler)
                handler.sendMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());

            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_SYN_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if(null != handler)
                handler.sendMessage(msg);
        }
        return true;
    }

}
