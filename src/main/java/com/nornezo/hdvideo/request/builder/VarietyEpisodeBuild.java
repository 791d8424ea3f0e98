/*
 * Fetches a variety-show episode's details. getRequestUrl takes the address from the caller's
 * parameter map, and parseParam turns the JSON object reply into an RDJJDO and posts it to the
 * Handler given at construction. Each text field falls back to an empty string when its key is
 * absent or JSON null, and the record's timestamp comes from the Date entry of p. Success and
 * failure are told apart only by the message codes, never by the return value.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.RDJJDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.TimeTools;

import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class VarietyEpisodeBuild extends BaseBuild{
    private final String TAG = VarietyEpisodeBuild.class.getName();

    public VarietyEpisodeBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> p) {
        // Returns an empty string when the map or its url entry is null; a non-String url value
        // would throw ClassCastException from the cast.
        return (p != null && p.get("url") != null) ? (String) p.get("url") : "";
    }

    @Override
    public boolean parseParam(JsonElement response, Map<String, String> p) {
        try {
            MyLog.Loge("RDJJBuild pareseData", response.toString());
            RDJJDO it = null;
            // getAsJsonObject throws for a reply that is not a JSON object, which lands in the
            // catch block and sends the failure message instead.
            JsonObject jo = response.getAsJsonObject();
            if(jo != null && !jo.isJsonNull()){
                it = new RDJJDO();
                // Every key below follows the same pattern: a missing key or an explicit JSON null
                // becomes an empty string, so readers of the RDJJDO see no null text fields.
                // getAsString throws on an array or object value, which fails the whole parse.
                if (jo.get("director") != null && !jo.get("director").isJsonNull())
                    it.director = jo.get("director").getAsString();
                else
                    it.director = "";
                if (jo.get("name") != null && !jo.get("name").isJsonNull())
                    it.name = jo.get("name").getAsString();
                else
                    it.name = "";
                if (jo.get("abstract") != null && !jo.get("abstract").isJsonNull())
                    it.desc = jo.get("abstract").getAsString();
                else
                    it.desc = "";
                if (jo.get("actor") != null && !jo.get("actor").isJsonNull())
                    it.actor = jo.get("actor").getAsString();
                else
                    it.actor = "";
                if (jo.get("area") != null && !jo.get("area").isJsonNull())
                    it.area = jo.get("area").getAsString();
                else
                    it.area = "";
                if (jo.get("type") != null && !jo.get("type").isJsonNull())
                    it.type = jo.get("type").getAsString();
                else
                    it.type = "";
                if (jo.get("hits") != null && !jo.get("hits").isJsonNull())
                    it.hits = jo.get("hits").getAsString();
                else
                    it.hits = "";
                if (jo.get("dramadata") != null && !jo.get("dramadata").isJsonNull())
                    it.dramadata = jo.get("dramadata").getAsString();
                else
                    it.dramadata = "";
                if (jo.get("playurl") != null && !jo.get("playurl").isJsonNull())
                    it.playurl = jo.get("playurl").getAsString();
                else
                    it.playurl = "";
                if (jo.get("intropic") != null && !jo.get("intropic").isJsonNull())
                    it.intropic = jo.get("intropic").getAsString();
                else
                    it.intropic = "";
                if (jo.get("related") != null && !jo.get("related").isJsonNull())
                    it.related = jo.get("related").getAsString();
                else
                    it.related = "";

                // The Date entry of p is parsed as an HTTP date and reformatted by TimeTools; a
                // null p or an unparseable value throws, so the filled record is dropped and the
                // failure message is sent.
                it.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(p.get("Date")).getTime());
            }

            // Message.obtain takes a pooled message; obj carries the filled RDJJDO to whoever owns
            // the handler.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_VARIETY_EPI_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = it;
            // Without a handler the parsed result is discarded without notice.
            if (handler != null)
                handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_VARIETY_EPI_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null)
                handler.sendMessage(msg);
        }

        // Returns true on both paths, so callers learn the outcome only from the message codes.
        return true;
    }
}
