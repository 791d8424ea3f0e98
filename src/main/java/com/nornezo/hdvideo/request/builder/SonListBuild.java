/*
 * Fetches episode lists from a caller-supplied URL and converts a JSON array of arrays into a list
 * of SonListDO lists, one inner list per inner array, then posts the result to the handler.
 * getRequestUrl builds nothing: it returns the url entry of the parameter map, or an empty string
 * when the map or the entry is missing. parseParam reports success or failure only through the
 * handler message and returns true either way.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.SonListDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取分集信息
 */
public class SonListBuild extends BaseBuild {

    private final String TAG = SonListBuild.class.getName();
    
    public SonListBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // The map value is cast to String, so a non-String url throws ClassCastException.
        if(null != param && null != param.get("url"))
        {
            String url = (String) param.get("url");
            return url;
        }
        else
            return "";
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try
        {
            MyLog.Loge(TAG, element.toString());
            // list stays null for a null, non-array or empty body. An array with no array entries
            // yields an empty outer list.
            List<List<SonListDO>> list = null;
            if(null != element && !element.isJsonNull())
            {
                if(element.isJsonArray())
                {
                    JsonArray ja = element.getAsJsonArray();
                    if(ja != null && ja.size() > 0)
                    {
                        int size = ja.size();
                        list = new ArrayList<List<SonListDO>>();
                        for(int i = 0; i < size; i++)
                        {
                            JsonElement je = ja.get(i);
                            // Outer entries that are not arrays are skipped, so the outer list can
                            // be shorter than the response. For [[{...}], 5, []] it holds two
                            // lists, and the second one is empty.
                            if(null != je && je.isJsonArray())
                            {
                                JsonArray jaa = je.getAsJsonArray();
                                int len = jaa.size();
                                List<SonListDO> objList = new ArrayList<SonListDO>();
                                for(int j = 0; j < len; j++)
                                {
                                    JsonElement jee = jaa.get(j);
                                    // Non-object entries inside an inner array are skipped rather
                                    // than failing the parse, unlike the per-entry getAsJsonObject
                                    // in SeriesListBuild.
                                    if(null != jee && jee.isJsonObject())
                                    {
                                        JsonObject jo = jee.getAsJsonObject();
                                        SonListDO obj = new SonListDO();                                        
                                        // Each field falls back to the empty string when missing
                                        // or JSON null. id is read as a string even when the
                                        // server sends a number.
                                        if(jo.get("name") != null && !jo.get("name").isJsonNull())
                                            obj.name = jo.get("name").getAsString();
                                        else
                                            obj.name = "";
                                        
                                        if(jo.get("pic") != null && !jo.get("pic").isJsonNull())
                                            obj.pic = jo.get("pic").getAsString();
                                        else
                                            obj.pic = "";
                                        
                                        if(jo.get("ym") != null && !jo.get("ym").isJsonNull())
                                            obj.ym = jo.get("ym").getAsString();
                                        else
                                            obj.ym = "";
                                        
                                        if(jo.get("info") != null && !jo.get("info").isJsonNull())
                                            obj.info = jo.get("info").getAsString();
                                        else
                                            obj.info = "";
                                        
                                        if(jo.get("id") != null && !jo.get("id").isJsonNull())
                                            obj.id = jo.get("id").getAsString();
                                        else
                                            obj.id = "";
                                        
                                        objList.add(obj);
                                    }
                                }
                                // Inner lists are added even when empty, so each surviving inner
                                // array keeps a slot in the outer list.
                                list.add(objList);
                            }
                        }
                    }
                }
            }

            // On success obj is either null or the nested list built above, tagged with the
            // son-list success code.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_SONLIST_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = list;
            if(null != handler)
                handler.sendMessage(message);
        }
        catch (Exception e)
        {
            // Any exception, including the one from a null element logged above, discards partial
            // results and posts the failure code with a null obj.
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());

            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_SONLIST_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if(null != handler)
                handler.sendMessage(msg);
        }
        return true;
    }

}
