/*
 * Fetches the live-channel catalogue and turns it into categories, each with its own channel list,
 * plus one flat list of every channel. The reply is a JSON object keyed by index strings.
 * parseParam probes those keys and builds a LiveDO for each category and a LiveChannelDO for each
 * channel. It adds each channel both to its category and to the shared flat list. Both lists are
 * sent together in a map under "lives" and "channels".
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.LiveChannelDO;
import com.nornezo.hdvideo.model.LiveDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveBuild extends BaseBuild {
    private final String TAG = LiveBuild.class.getName();

    public LiveBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // The URL takes no parameters, so param is ignored.
        return "http://clientapi.example/Phone/live";
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        // Declared outside the try so that both lists stay in scope for the logging and the result
        // map after the loop.
        List<LiveDO> lives = null;
        List<LiveChannelDO> channelsAll = null;
        try {
            JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject != null) {
                lives = new ArrayList<>();
                channelsAll = new ArrayList<>();
                // Only keys "0" through "19" are probed; missing keys are skipped, and a category
                // under key "20" or above is never read.
                for (int i = 0; i < 20; i++) {
                    JsonObject jo = jsonObject.getAsJsonObject(String.valueOf(i));
                    if (jo != null) {
                        LiveDO live = new LiveDO();
                        // livetype_id, livetype_name and url are required; if one is missing, the
                        // exception reports the whole reply as failed.
                        live.livetype_id = jo.get("livetype_id").getAsString();
                        live.livetype_name = jo.get("livetype_name").getAsString();
                        live.url = jo.get("url").getAsString();

                        // data must be present and may be either an object keyed by index strings
                        // or a plain array, handled by the two branches below; if it is neither,
                        // cList stays null.
                        JsonElement je = jo.get("data");
                        List<LiveChannelDO> cList = null;
                        if (je.isJsonObject()) {
                            boolean listFlag = false;
                            if (!listFlag) {
                                cList = new ArrayList<>();
                            }
                            // In the object form only keys "0" through "199" are read and gaps are
                            // skipped, so a category with keys "0", "2" and "5" yields three
                            // channels in that order.
                            for (int j = 0; j < 200; j++) {
                                JsonObject joo = je.getAsJsonObject().getAsJsonObject(String.valueOf(j));
                                if (joo == null) {
                                    continue;
                                }
                                LiveChannelDO lc = new LiveChannelDO();
                                lc.id = joo.get("id").getAsString();
                                lc.name = joo.get("name").getAsString();
                                lc.logo = joo.get("logo").getAsString();
                                lc.url = joo.get("url").getAsString();
                                cList.add(lc);
                                // The same LiveChannelDO instance goes into both the category list
                                // and the flat list, so a change made through one list is seen
                                // through the other.
                                channelsAll.add(lc);
                            }
                        } else if (je.isJsonArray()) {
                            boolean listFlag = false;
                            if (!listFlag) {
                                cList = new ArrayList<>();
                            }
                            JsonArray jaa = je.getAsJsonArray();
                            if (jaa != null && jaa.size() > 0) {
                                int leng = jaa.size();
                                // The array form has no cap and keeps every entry in array order;
                                // each entry must be an object with id, name, logo and url.
                                for (int k = 0; k < leng; k++) {
                                    JsonObject dJo = jaa.get(k).getAsJsonObject();
                                    LiveChannelDO lc = new LiveChannelDO();
                                    lc.id = dJo.get("id").getAsString();
                                    lc.name = dJo.get("name").getAsString();
                                    lc.logo = dJo.get("logo").getAsString();
                                    lc.url = dJo.get("url").getAsString();
                                    cList.add(lc);
                                    channelsAll.add(lc);
                                }
                            }
                        }
                        live.channelList = cList;
                        lives.add(live);
                    }
                }
            }
            MyLog.e("===start===");
            MyLog.e(lives.toString());
            MyLog.e("=============");
            MyLog.e(channelsAll.toString());
            MyLog.e("===end===");

            // The receiver must read the payload as a Map and cast the "lives" and "channels"
            // values back to their list types.
            Map<String, Object> map = new HashMap<>();
            map.put("lives", lives);
            map.put("channels", channelsAll);
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_LIVE_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = map;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_LIVE_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        return true;
    }
}
