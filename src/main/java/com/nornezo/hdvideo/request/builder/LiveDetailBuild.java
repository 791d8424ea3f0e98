/*
 * Parses the detail reply for a live channel, fetched from a URL the caller supplies, into a
 * LiveDetailDO with its fields and programme schedule. Its parsing matches LiveDetail2Build's step
 * for step, but the results go out under the CODE_LIVEDETAIL codes. The first element of the reply
 * array supplies id, name, abstract, url, p2p and logo, with "" for any that is absent or null.
 * The nested livebill arrays become lists of LiveForeshowDO.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.LiveDetailDO;
import com.nornezo.hdvideo.model.LiveForeshowDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.TimeTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class LiveDetailBuild extends BaseBuild {
    private final String TAG = LiveDetailBuild.class.getName();

    public LiveDetailBuild(Handler handler) {
        super(handler);
    }

    /**
     * The complete URL is passed in under "live" and used unchanged; without it the result is an
     * empty string.
     */
    @Override
    public String getRequestUrl(Map<String, Object> param) {
        String url = "";
        if (param != null && param.get("live") != null) {
            url = (String) param.get("live");
        }
        return url;
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try {
            MyLog.Loge(TAG, element.toString());
            LiveDetailDO obj = null;
            // A reply that is not an array makes getAsJsonArray throw and ends in the failure
            // message.
            JsonArray ja = element.getAsJsonArray();
            if (ja != null && !ja.isJsonNull() && ja.size() > 0) {
                // Only the first element describes the channel; later elements are not read.
                JsonObject jo = ja.get(0).getAsJsonObject();
                if (jo != null && !jo.isJsonNull()) {
                    obj = new LiveDetailDO();
                    // Formats the server's Date response header, so an absent or unparseable
                    // header fails the whole reply.
                    obj.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(header.get("Date")).getTime());

                    if (jo.get("id") != null && !jo.get("id").isJsonNull()) {
                        obj.id = jo.get("id").getAsString();
                    } else {
                        obj.id = "";
                    }
                    if (jo.get("name") != null && !jo.get("name").isJsonNull()) {
                        obj.name = jo.get("name").getAsString();
                    } else {
                        obj.name = "";
                    }

                    // abstract is kept in the desc field.
                    if (jo.get("abstract") != null && !jo.get("abstract").isJsonNull()) {
                        obj.desc = jo.get("abstract").getAsString();
                    } else {
                        obj.desc = "";
                    }
                    if (jo.get("url") != null && !jo.get("url").isJsonNull()) {
                        obj.url = jo.get("url").getAsString();
                    } else {
                        obj.url = "";
                    }

                    if (jo.get("p2p") != null && !jo.get("p2p").isJsonNull()) {
                        obj.p2p = jo.get("p2p").getAsString();
                    } else {
                        obj.p2p = "";
                    }

                    if (jo.get("logo") != null && !jo.get("logo").isJsonNull()) {
                        obj.logo = jo.get("logo").getAsString();
                    } else {
                        obj.logo = "";
                    }

                    // If livebill is absent or is not an array, obj.list keeps whatever
                    // LiveDetailDO gives it by default.
                    if (jo.get("livebill") != null && jo.get("livebill").isJsonArray()) {
                        JsonArray jaa = jo.get("livebill").getAsJsonArray();
                        if (jaa != null && jaa.size() > 0) {
                            int leng = jaa.size();
                            List<List<LiveForeshowDO>> list = new ArrayList<List<LiveForeshowDO>>();
                            // Null or empty inner arrays are skipped, so list holds only the
                            // non-empty days: [[x],null,[y,z]] yields [[x],[y,z]].
                            for (int i = 0; i < leng; i++) {
                                if (jaa.get(i) == null || jaa.get(i).isJsonNull()) {
                                    continue;
                                }
                                JsonArray jaaa = jaa.get(i).getAsJsonArray();
                                if (jaaa == null || jaaa.isJsonNull() || jaaa.size() <= 0) {
                                    continue;
                                }
                                int len = jaaa.size();
                                List<LiveForeshowDO> showList = new ArrayList<LiveForeshowDO>();
                                for (int j = 0; j < len; j++) {
                                    // Each programme entry must be an object that has name and
                                    // starttime; anything else throws and sends the failure code.
                                    JsonObject jooo = jaaa.get(j).getAsJsonObject();
                                    if (jooo == null) {
                                        continue;
                                    }
                                    LiveForeshowDO liveobj = new LiveForeshowDO();
                                    liveobj.name = jooo.get("name").getAsString();
                                    liveobj.starttime = jooo.get("starttime").getAsString();
                                    showList.add(liveobj);
                                }
                                list.add(showList);
                            }
                            obj.list = list;
                        }
                    }
                }
            }
            // A null obj, from an empty reply array, is still reported with the success code.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_LIVEDETAIL_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = obj;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_LIVEDETAIL_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        return true;
    }
}
