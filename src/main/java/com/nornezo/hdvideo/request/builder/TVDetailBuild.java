/*
 * Builds the detail URL for one title id and parses the detail JSON object into a single RDJJDO.
 * The result includes its PlayUrlInfo play sources and a timestamp taken from the response
 * headers. setIndex stores a caller-chosen index in instance state that parseParam copies into the
 * result, so it must run before the response is parsed for that index to be attached. As in the
 * sibling builders, the outcome goes to the handler as one Message, and parseParam returns true on
 * both paths.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.RDJJDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.sdk.models.item.PlayUrlInfo;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

/**
 * 电视剧详情
 */
public class TVDetailBuild extends BaseBuild {

    private final String TAG = TVDetailBuild.class.getName();
    /**
     * Defaults to 0 and keeps the last value set across parses on the same builder instance.
     */
    private int mIndex = 0;

    public TVDetailBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // Without an id the URL is an empty string.
        if(null != param && null != param.get("id"))
        {
            String id = (String) param.get("id");
            return "http://clientapi.hdvideo.example/Phone/vodinfo/id/" + id;
        }
        else
            return "";
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }
    
    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try
        {
            MyLog.Loge(TAG, element.toString());
            RDJJDO obj = null;
            // getAsJsonObject throws for an array, primitive or JSON-null body, which sends the
            // failure message with a null obj.
            JsonObject jo = element.getAsJsonObject();
            if(null != jo && !jo.isJsonNull())
            {
                obj = new RDJJDO();
                obj.index = mIndex;
                if(jo.get("director") != null && !jo.get("director").isJsonNull())
                    obj.director = jo.get("director").getAsString();
                else
                    obj.director = "";
                if(jo.get("name") != null && !jo.get("name").isJsonNull())
                    obj.name = jo.get("name").getAsString();
                else
                    obj.name = "";
                // The server's abstract field is stored in desc.
                if(jo.get("abstract") != null && !jo.get("abstract").isJsonNull())
                    obj.desc = jo.get("abstract").getAsString();
                else
                    obj.desc = "";
                if(jo.get("actor") != null && !jo.get("actor").isJsonNull())
                    obj.actor = jo.get("actor").getAsString();
                else
                    obj.actor = "";
                if(jo.get("area") != null && !jo.get("area").isJsonNull())
                    obj.area = jo.get("area").getAsString();
                else
                    obj.area = "";
                if(jo.get("type") != null && !jo.get("type").isJsonNull())
                    obj.type = jo.get("type").getAsString();
                else
                    obj.type = "";
                if(jo.get("hits") != null && !jo.get("hits").isJsonNull())
                    obj.hits = jo.get("hits").getAsString();
                else
                    obj.hits = "";
                // Here dramadata is kept as the raw string, whereas SeriesListBuild parses the
                // same key into a list.
                if(jo.get("dramadata") != null && !jo.get("dramadata").isJsonNull())
                    obj.dramadata = jo.get("dramadata").getAsString();
                else
                    obj.dramadata = "";
                if(jo.get("playurl") != null && !jo.get("playurl").isJsonNull())
                    obj.playurl = jo.get("playurl").getAsString();
                else
                    obj.playurl = "";
                if(jo.get("related") != null && !jo.get("related").isJsonNull())
                    obj.related = jo.get("related").getAsString();
                else
                    obj.related = "";
                if(jo.get("intropic") != null && !jo.get("intropic").isJsonNull())
                    obj.intropic = jo.get("intropic").getAsString();
                else
                    obj.intropic = "";
                if(jo.get("pic") != null && !jo.get("pic").isJsonNull())
                    obj.pic = jo.get("pic").getAsString();
                else
                    obj.pic = "";
                
                // timestamp taken from the response's Date header
                obj.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(header.get("Date")).getTime());
                
                // The timestamp line above needs a Date entry in the headers map. If the map is
                // null or the value cannot be parsed, the exception abandons the whole object and
                // the failure message is sent.
                if(jo.get("vod_assetid") != null && !jo.get("vod_assetid").isJsonNull())
                    obj.vod_assetid = jo.get("vod_assetid").getAsString();
                else
                    obj.vod_assetid = "";
                if(jo.get("vod_cid") != null && !jo.get("vod_cid").isJsonNull())
                    obj.vod_cid = jo.get("vod_cid").getAsString();
                else
                    obj.vod_cid = "";
                if(jo.get("vod_bitrate") != null && !jo.get("vod_bitrate").isJsonNull())
                    obj.vod_bitrate = jo.get("vod_bitrate").getAsString();
                else
                    obj.vod_bitrate = "";
                // vods stays null when the key is absent or not an array, and becomes an empty
                // list for an empty array.
                JsonElement vodseles = jo.get("vods");
                if(vodseles != null && vodseles.isJsonArray())
                {
                    obj.vods = new ArrayList<PlayUrlInfo>();
                    JsonArray jaa = vodseles.getAsJsonArray();
                    if(jaa != null && jaa.size() > 0)
                    {
                        int leng = jaa.size();
                        for(int k = 0; k < leng; k++)
                        {
                            // hd and url have no fallback. An entry that is not an object or lacks
                            // either key throws, and the whole detail is reported as a failure.
                            JsonObject dJo = jaa.get(k).getAsJsonObject();
                            PlayUrlInfo lc = new PlayUrlInfo();
                            // The server's hd value becomes the bitrate label of each play source.
                            lc.bitrate = dJo.get("hd").getAsString();
                            lc.playurl = dJo.get("url").getAsString();
                            obj.vods.add(lc);
                        }
                    }
                }
            }

            // On success obj holds the filled RDJJDO, tagged with the detail success code.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_TVDETAIL_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = obj;
            if(null != handler)
                handler.sendMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());

            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_TVDETAIL_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if(null != handler)
                handler.sendMessage(msg);
        }
        return true;
    }

}
