/*
 * Builds the query URL for a filtered listing and turns the JSON array the server returns into a
 * list of ListAmuseDO items for the handler. getRequestUrl and parseParam are separate overrides
 * of BaseBuild: the URL is produced from a parameter map, and parseParam receives the parsed JSON
 * body and the response headers. Results never come back through the return value. parseParam
 * posts one Message to the handler given at construction, with what and arg1 marking success or
 * failure and obj carrying the list or null.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeriesListBuild extends BaseBuild {

    private final String TAG = SeriesListBuild.class.getName();
    
    public SeriesListBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // Filter segments are appended straight after the base path with no separator, and the
        // query string follows. For example, area "3", an empty year, type "5", cid "1" and p "2"
        // give a path ending in listed/35?cid=1&p=2.
        StringBuffer sb = new StringBuffer();
        sb.append("http://clientapi.hdvideo.example/Phone/listed/");
        // With a null map only the base path is returned, without any query string.
        if (null != param) {
            if (null != param.get("area")) {
                String area = (String) param.get("area");
                // Empty strings are skipped for area, year and type only. sort, p and limit are
                // appended even when empty, giving for example &sort=.
                if (!area.equals("")) {
                    sb.append(area);
                }
            }
            if (null != param.get("year")) {
                String year = (String) param.get("year");
                if (!year.equals("")) {
                    sb.append(year);
                }
            }
            if (null != param.get("type")) {
                String typestr = (String) param.get("type");
                if (!typestr.equals("")) {
                    sb.append(typestr);
                }
            }
            // cid is always written as the first query key so that every later key can start with
            // &. Each value is cast to String, so a non-String entry throws ClassCastException out
            // of this method.
            String cid = (String) param.get("cid");
            sb.append("?cid=" +cid);
            if (null != param.get("sort")) {
                String sort = (String) param.get("sort");
                sb.append("&sort="+sort);
            }
            if (null != param.get("p")) {
                String p = (String) param.get("p");
                sb.append("&p="+p);
            }
            if (null != param.get("limit")) {
                String limit = (String) param.get("limit");
                sb.append("&limit="+limit);
            }
        }
        return sb.toString();
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try
        {
            // A null element throws here, which lands in the catch block and is reported as a
            // failure.
            MyLog.Loge(TAG, element.toString());
            // list stays null when the body is not an array or is an empty array, so a success
            // message can carry null as well as a list.
            List<ListAmuseDO> list = null;
            if(element.isJsonArray())
            {
                JsonArray ja = element.getAsJsonArray();
                if(null != ja && !ja.isJsonNull())
                {
                    if(ja != null && ja.size() > 0)
                    {
                        int size = ja.size();
                        list = new ArrayList<ListAmuseDO>();
                        for (int i = 0; i < size; i ++)
                        {
                            // getAsJsonObject throws for any entry that is not an object, which
                            // abandons the whole list and sends the failure message.
                            JsonObject jo = ja.get(i).getAsJsonObject();
                            if(null != jo && !jo.isJsonNull())
                            {
                                ListAmuseDO obj = new ListAmuseDO();
                                // Missing or JSON-null string fields default to the empty string,
                                // so consumers get no null names, pictures or info.
                                if(jo.get("name") != null && !jo.get("name").isJsonNull())
                                    obj.name = jo.get("name").getAsString();
                                else
                                    obj.name = "";

                                if(jo.get("intropic") != null && !jo.get("intropic").isJsonNull())
                                    obj.intropic = jo.get("intropic").getAsString();
                                else
                                    obj.intropic = "";
                                
                                if(jo.get("pic") != null && !jo.get("pic").isJsonNull())
                                    obj.pic = jo.get("pic").getAsString();
                                else
                                    obj.pic = "";
                                
                                if(jo.get("dramadata") != null && jo.get("dramadata") != null && !jo.get("dramadata").isJsonNull())
                                {
                                    // dramadata arrives as a quoted JSON array string
                                    String str = jo.get("dramadata").getAsString();
                                    // Removing every double quote before parsing turns text such
                                    // as ["1","2"] into [1,2]. Each element is then read back with
                                    // getAsString, giving the strings 1 and 2.
                                    str = str.replaceAll("\"", ""); 
                                    MyLog.e("value="+str);
                                    // An empty dramadata string leaves obj.dramadata unassigned
                                    // rather than set to an empty list.
                                    if (str != null && !"".equals(str)) {
                                        JsonParser parser = new JsonParser();
                                        JsonElement element1 = parser.parse(str);
                                        JsonArray  ja1 = element1.getAsJsonArray();
                                        obj.dramadata = new ArrayList<String>();
                                        for (int n = 0 ; n < ja1.size();n++) {
                                            obj.dramadata.add(ja1.get(n).getAsString()) ;
                                        }
                                    }
                                }
                                else
                                {
                                    obj.dramadata = null;
                                }
                                
                                if(jo.get("serialize") != null && !jo.get("serialize").isJsonNull())
                                    obj.serialize = jo.get("serialize").getAsString();
                                else
                                    obj.serialize = "";
                                
                                // updatetime is read as a long and defaults to 0 when absent. A
                                // non-numeric value throws and fails the whole parse.
                                if(jo.get("updatetime") != null && !jo.get("updatetime").isJsonNull())
                                    obj.updatetime = jo.get("updatetime").getAsLong();
                                else
                                    obj.updatetime = 0L;
                                
                                if(jo.get("info") != null && !jo.get("info").isJsonNull())
                                    obj.info = jo.get("info").getAsString();
                                else
                                    obj.info = "";
                                
                                list.add(obj);
                            }
                        }
                    }
                }
            }

            // Message.obtain takes a pooled instance. what identifies this request type to the
            // handler, and arg1 carries the BaseBuild success constant.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_TV_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = list;
            // Without a handler the result is dropped.
            if(null != handler)
                handler.sendMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());

            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_TV_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if(null != handler)
                handler.sendMessage(msg);
        }
        // True is returned on both paths, so the outcome can only be read from the posted message.
        return true;
    }

}
