/*
 * Builds the request URL for a filtered listing and turns the JSON array reply into a list of
 * ListAmuseDO items for the caller's Handler. getRequestUrl puts the area, year and type filters
 * into the path and the cid, sort, p and limit values into the query string. parseParam reads each
 * array entry and fills any absent or JSON-null field with "" or 0. The result, or a failure with
 * a null payload, is sent as a Message through the handler kept by BaseBuild. parseParam returns
 * true in both cases.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoListBuild extends BaseBuild {
    /**
     * Log tag used for the raw reply and for exception messages.
     */
    private final String TAG = InfoListBuild.class.getName();

    /**
     * BaseBuild keeps this handler and sends every result message to it; with a null handler the
     * parsed results are dropped.
     */
    public InfoListBuild(Handler handler) {
        super(handler);
    }

    /**
     * The path filters are appended back to back with no separator, so area "a", year "2015", type
     * "t", cid "1" and p "2" give .../listed/a2015t?cid=1&p=2, and an empty filter string adds
     * nothing. Every value read from param must be a String, since each is cast before use.
     */
    @Override
    public String getRequestUrl(Map<String, Object> param) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://clientapi.example/Phone/listed/");//prefix
        if (param != null) {
            if (param.get("area") != null) {
                String area = (String) param.get("area");
                if (!area.equals("")) {
                    sb.append(area);
                }
            }
            if (param.get("year") != null) {
                String year = (String) param.get("year");
                if (!year.equals("")) {
                    sb.append(year);
                }
            }
            if (param.get("type") != null) {
                String typestr = (String) param.get("type");
                if (!typestr.equals("")) {
                    sb.append(typestr);
                }
            }

            //组装参数
            String cid = (String) param.get("cid");
            // cid is appended without a presence check, so whenever param is non-null the query
            // string starts with it.
            sb.append("?cid=" + cid);
            if (param.get("sort") != null) {
                String sort = (String) param.get("sort");
                sb.append("&sort=" + sort);
            }
            if (param.get("p") != null) {
                String p = (String) param.get("p");
                sb.append("&p=" + p);
            }
            if (param.get("limit") != null) {
                String limit = (String) param.get("limit");
                sb.append("&limit=" + limit);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try {
            MyLog.Loge(TAG, element.toString());
            // list stays null when the reply is not an array or is empty, and that null is still
            // sent as a success result.
            List<ListAmuseDO> list = null;
            if (element.isJsonArray()) {
                JsonArray ja = element.getAsJsonArray();
                if (!ja.isJsonNull() && ja != null && ja.size() > 0) {
                    int size = ja.size();
                    list = new ArrayList<ListAmuseDO>();
                    for (int i = 0; i < size; i++) {
                        // Each entry must be a JSON object; any other entry makes getAsJsonObject
                        // throw, and the whole reply is reported as a failure.
                        JsonObject jo = ja.get(i).getAsJsonObject();
                        if (!jo.isJsonNull() && jo != null) {
                            ListAmuseDO obj = new ListAmuseDO();
                            if (jo.get("name") != null && !jo.get("name").isJsonNull()) {
                                obj.name = jo.get("name").getAsString();
                            } else {
                                obj.name = "";
                            }
                            if (jo.get("intropic") != null && !jo.get("intropic").isJsonNull()) {
                                obj.intropic = jo.get("intropic").getAsString();
                            } else {
                                obj.intropic = "";
                            }
                            if (jo.get("pic") != null && !jo.get("pic").isJsonNull()) {
                                obj.pic = jo.get("pic").getAsString();
                            } else {
                                obj.pic = "";
                            }
                            // updatetime and playtime are read as numbers, so a value that cannot
                            // be read as a number throws and also ends in the failure message.
                            if (jo.get("updatetime") != null && !jo.get("updatetime").isJsonNull()) {
                                obj.updatetime = jo.get("updatetime").getAsLong();
                            } else {
                                obj.updatetime = 0;
                            }
                            if (jo.get("playtime") != null && !jo.get("playtime").isJsonNull()) {
                                obj.playtime = jo.get("playtime").getAsInt();
                            } else {
                                obj.playtime = 0;
                            }
                            if (jo.get("info") != null && !jo.get("info").isJsonNull()) {
                                obj.info = jo.get("info").getAsString();
                            } else {
                                obj.info = "";
                            }
                            list.add(obj);
                        }
                    }
                }
            }

            // Message.obtain takes a Message from the shared pool. what carries the
            // request-specific code and arg1 the shared status from BaseBuild, so the receiver can
            // tell both which request this was and how it ended.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_INFO_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = list;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_INFO_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        return true;
    }
}
