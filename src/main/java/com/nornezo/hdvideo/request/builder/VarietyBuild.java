/*
 * Fetches variety-show details from a caller-supplied URL and copies selected string fields of the
 * JSON object response into a VarietyDO, then posts it with the VARIETY success or failure code.
 * Variety2Build parses identically but posts different codes. getRequestUrl passes the url map
 * entry through unchanged, or returns an empty string.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.nornezo.hdvideo.model.VarietyDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.Map;

/**
 * 综艺详情
 */
public class VarietyBuild extends BaseBuild {

    private final String TAG = VarietyBuild.class.getName();
    
    public VarietyBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // The url value is cast to String, so a non-String entry throws ClassCastException. A null
        // map or a missing key gives an empty string.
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
            // obj stays null when the body is null or not an object, so the success message may
            // carry null.
            VarietyDO obj = null;
            if(null != element && !element.isJsonNull())
            {
                if(element.isJsonObject())
                {
                    JsonElement str = element.getAsJsonObject().get("sonlist");
                    // obj is created before any field is read, so an object body with none of the
                    // keys still yields a VarietyDO with nothing assigned.
                    obj = new VarietyDO();
                    if(null != str && !str.isJsonNull())
                        obj.sonlist = str.getAsString();
                    
                    JsonElement name = element.getAsJsonObject().get("name");
                    if(null != name && !name.isJsonNull())
                        obj.name = name.getAsString();
                    
                    JsonElement typestr = element.getAsJsonObject().get("typestr");
                    if(null != typestr && !typestr.isJsonNull())
                        obj.typestr = typestr.getAsString();
                    
                    JsonElement director = element.getAsJsonObject().get("director");
                    if(null != director && !director.isJsonNull())
                        obj.director = director.getAsString();
                    
                    JsonElement livename = element.getAsJsonObject().get("livename");
                    if(null != livename && !livename.isJsonNull())
                        obj.livename = livename.getAsString();
                    
                    JsonElement playweek = element.getAsJsonObject().get("playweek");
                    if(null != playweek && !playweek.isJsonNull())
                        obj.playweek = playweek.getAsString();
                    
                    // The description key is stored in desc.
                    JsonElement description = element.getAsJsonObject().get("description");
                    if(null != description && !description.isJsonNull())
                        obj.desc = description.getAsString();
                    
                    JsonElement hit = element.getAsJsonObject().get("hit");
                    if(null != hit && !hit.isJsonNull())
                        obj.hit = hit.getAsString();
                }
            }
            // Tagged with the VARIETY codes, so a handler that also receives Variety2Build results
            // can distinguish them by what.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_VARIETY_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = obj;
            if(null != handler)
                handler.sendMessage(message);
        }
        catch (Exception e)
        {
            // Any exception, including one from a null element or a non-primitive field, posts the
            // failure code with a null obj instead of a partial object.
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());

            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_VARIETY_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if(null != handler)
                handler.sendMessage(msg);
        }
        return true;
    }

}
