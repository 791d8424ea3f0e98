/*
 * Requests the details of one on-demand title and parses the reply object into an RDJJDO,
 * including its list of playable streams. getRequestUrl uses a full URL from the caller if one is
 * given and otherwise builds one from an id. parseParam copies the descriptive string fields,
 * setting each absent or JSON-null one to "". It then stamps the result with the server's Date
 * header and turns the vods array into PlayUrlInfo entries. The result goes to the handler with
 * the RDJJ success code, or with the failure code and null if anything throws.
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

public class RDJJBuild extends BaseBuild {
    private final String TAG = RDJJBuild.class.getName();

    public RDJJBuild(Handler handler) {
        super(handler);
    }

    /**
     * A "url" entry takes precedence over "id", so when both are given url is used as is; with
     * neither the result is an empty string.
     */
    @Override
    public String getRequestUrl(Map<String, Object> param) {
        String url = "";
        if (param != null && param.get("url") != null) {
            url = (String) param.get("url");
        } else if (param != null && param.get("id") != null) {
            url = "http://clientapi.example/Phone/vodinfo/id/" + (String) param.get("id");
        }
        return url;
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try {
            MyLog.Loge("RDJJBuild pareseData", element.toString());
            RDJJDO obj = null;
            // The reply must be a JSON object; an array makes getAsJsonObject throw and the
            // failure message is sent.
            JsonObject jo = element.getAsJsonObject();
            if (jo != null && !jo.isJsonNull()) {
                obj = new RDJJDO();
                if (jo.get("director") != null && !jo.get("director").isJsonNull()) {
                    obj.director = jo.get("director").getAsString();
                } else {
                    obj.director = "";
                }

                if (jo.get("name") != null && !jo.get("name").isJsonNull()) {
                    obj.name = jo.get("name").getAsString();
                } else {
                    obj.name = "";
                }

                // The server's abstract member is stored in desc.
                if (jo.get("abstract") != null && !jo.get("abstract").isJsonNull()) {
                    obj.desc = jo.get("abstract").getAsString();
                } else {
                    obj.desc = "";
                }
                if (jo.get("actor") != null && !jo.get("actor").isJsonNull()) {
                    obj.actor = jo.get("actor").getAsString();
                } else {
                    obj.actor = "";
                }

                if (jo.get("area") != null && !jo.get("area").isJsonNull()) {
                    obj.area = jo.get("area").getAsString();
                } else {
                    obj.area = "";
                }

                if (jo.get("type") != null && !jo.get("type").isJsonNull()) {
                    obj.type = jo.get("type").getAsString();
                } else {
                    obj.type = "";
                }
                // hits is kept as a string even when the server sends a number, since getAsString
                // converts JSON numbers to text.
                if (jo.get("hits") != null && !jo.get("hits").isJsonNull()) {
                    obj.hits = jo.get("hits").getAsString();
                } else {
                    obj.hits = "";
                }

                if (jo.get("dramadata") != null && !jo.get("dramadata").isJsonNull()) {
                    obj.dramadata = jo.get("dramadata").getAsString();
                } else {
                    obj.dramadata = "";
                }
                if (jo.get("playurl") != null && !jo.get("playurl").isJsonNull()) {
                    obj.playurl = jo.get("playurl").getAsString();
                } else {
                    obj.playurl = "";
                }

                if (jo.get("intropic") != null && !jo.get("intropic").isJsonNull()) {
                    obj.intropic = jo.get("intropic").getAsString();
                } else {
                    obj.intropic = "";
                }

                if (jo.get("related") != null && !jo.get("related").isJsonNull()) {
                    obj.related = jo.get("related").getAsString();
                } else {
                    obj.related = "";
                }

                if (jo.get("pic") != null && !jo.get("pic").isJsonNull()) {
                    obj.pic = jo.get("pic").getAsString();
                } else {
                    obj.pic = "";
                }

                // The timestamp is set after the descriptive fields are read, but an absent or
                // unparseable Date header still throws and reports the whole reply as failed.
                obj.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(header.get("Date")).getTime());

                JsonElement vodseles = jo.get("vods");
                // vods stays null when the member is absent or not an array, and becomes an empty
                // list when it is an empty array.
                if (vodseles != null && vodseles.isJsonArray()) {
                    obj.vods = new ArrayList<PlayUrlInfo>();
                    JsonArray jaa = vodseles.getAsJsonArray();
                    if (jaa != null && jaa.size() > 0) {
                        int leng = jaa.size();
                        for (int k = 0; k < leng; k++) {
                            JsonObject dJo = jaa.get(k).getAsJsonObject();
                            PlayUrlInfo lc = new PlayUrlInfo();
                            // Each stream entry needs hd and url: hd becomes bitrate and url
                            // becomes playurl, and a missing member throws and reports the whole
                            // reply as failed.
                            lc.bitrate = dJo.get("hd").getAsString();
                            lc.playurl = dJo.get("url").getAsString();
                            obj.vods.add(lc);
                        }
                    }
                }
            }
            // The payload is the RDJJDO, and arg1 carries the shared success status from
            // BaseBuild.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_RDJJ_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = obj;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_RDJJ_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        return true;
    }
}
