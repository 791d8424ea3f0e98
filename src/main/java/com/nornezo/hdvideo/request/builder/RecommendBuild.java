/*
 * Fetches the home-page recommendation data and turns it into a fixed, ordered list of sections.
 * getRequestUrl returns the same home endpoint whatever parameters are passed. parseParam reads
 * nine keyed arrays from the response object and wraps each one in a RecommendAllDO with a display
 * name and its JSON key. It then posts the ordered list to the handler given at construction. Any
 * exception while parsing is reported to that same handler as a recommend-failed message instead
 * of being thrown.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nornezo.hdvideo.model.ListAmuseDO;
import com.nornezo.hdvideo.model.RecommendAllDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendBuild extends BaseBuild {

    /**
     * Fully qualified class name, used as the log tag.
     */
    private final String TAG = RecommendBuild.class.getName();

    /**
     * The handler is passed up to the base class and may be null; every send below checks it, so
     * with a null handler the results are dropped without error.
     */
    public RecommendBuild(Handler handler) {
        super(handler);

    }

    @Override
    public String getRequestUrl(Map<String, Object> parameter) {

        MyLog.Logd(TAG, "url ishttp://clientapi.video.example/Phone/home");
        return "http://clientapi.video.example/Phone/home";
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> parameter) {
        try {
            MyLog.Loge("RecommendBuild pareseData", element.toString());
            JsonObject data = null;
            // Gson's getAsJsonObject throws IllegalStateException when the response is an array or
            // a primitive, and the catch below turns that into a failure message; a null element
            // fails the same way one line earlier, in toString.
            data = element.getAsJsonObject();
            if (data != null) {
                // Sections are appended in a fixed order (lbt, zbtj, rdjj, zy, dsj, dm, dy, wdy,
                // jlp), so consumers can rely on index positions as well as on eName.
                List<RecommendAllDO> allList = new ArrayList<RecommendAllDO>();

                RecommendAllDO all = new RecommendAllDO();
                // One Gson instance is reused for all nine conversions.
                Gson gson = new Gson();
                // itemList receives exactly one element: the whole converted list, not its
                // individual items, so readers must take itemList.get(0) and cast it to
                // List<ListAmuseDO>.
                all.itemList = new ArrayList<Object>();
                // When the key is absent, data.get returns null and Gson's fromJson returns null,
                // so the section is still added, holding a single null entry in itemList; a value
                // that cannot be read as a list of ListAmuseDO throws and fails the whole
                // response.
                List<ListAmuseDO> lbtdoList = gson.fromJson(data.get("lbt"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                // name is the label for the section; eName repeats the JSON key it was read from,
                // so each section can be matched back to the response.
                all.name = "轮播图";
                all.eName = "lbt";
                all.itemList.add(lbtdoList);
                allList.add(all);

                RecommendAllDO all1 = new RecommendAllDO();
                all1.itemList = new ArrayList<Object>();
                List<ListAmuseDO> zbtjdoList = gson.fromJson(data.get("zbtj"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all1.name = "直播推荐";
                all1.eName = "zbtj";
                all1.itemList.add(zbtjdoList);
                allList.add(all1);

                RecommendAllDO all2 = new RecommendAllDO();
                all2.itemList = new ArrayList<Object>();
                List<ListAmuseDO> rdjjdoList = gson.fromJson(data.get("rdjj"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all2.name = "热点聚焦";
                all2.eName = "rdjj";
                all2.itemList.add(rdjjdoList);
                allList.add(all2);

                RecommendAllDO all3 = new RecommendAllDO();
                all3.itemList = new ArrayList<Object>();
                List<ListAmuseDO> zydoList = gson.fromJson(data.get("zy"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all3.name = "综艺";
                all3.eName = "zy";
                all3.itemList.add(zydoList);
                allList.add(all3);

                RecommendAllDO all4 = new RecommendAllDO();
                all4.itemList = new ArrayList<Object>();
                List<ListAmuseDO> dsjdoList = gson.fromJson(data.get("dsj"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all4.name = "电视剧";
                all4.eName = "dsj";
                all4.itemList.add(dsjdoList);
                allList.add(all4);

                RecommendAllDO all5 = new RecommendAllDO();
                all5.itemList = new ArrayList<Object>();
                List<ListAmuseDO> dmdoList = gson.fromJson(data.get("dm"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all5.name = "动漫";
                all5.eName = "dm";
                all5.itemList.add(dmdoList);
                allList.add(all5);

                RecommendAllDO all6 = new RecommendAllDO();
                all6.itemList = new ArrayList<Object>();
                List<ListAmuseDO> dydoList = gson.fromJson(data.get("dy"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all6.name = "电影";
                all6.eName = "dy";
                all6.itemList.add(dydoList);
                allList.add(all6);

                RecommendAllDO all7 = new RecommendAllDO();
                all7.itemList = new ArrayList<Object>();
                List<ListAmuseDO> wdydoList = gson.fromJson(data.get("wdy"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all7.name = "微电影";
                all7.eName = "wdy";
                all7.itemList.add(wdydoList);
                allList.add(all7);

                RecommendAllDO all8 = new RecommendAllDO();
                all8.itemList = new ArrayList<Object>();
                List<ListAmuseDO> jlpdoList = gson.fromJson(data.get("jlp"),
                        new TypeToken<List<ListAmuseDO>>() {
                        }.getType());
                all8.name = "纪录片";
                all8.eName = "jlp";
                all8.itemList.add(jlpdoList);
                allList.add(all8);

                // Message.obtain reuses a pooled message; what marks the request kind, arg1
                // carries the base class's success flag and obj the nine-section list.
                Message message = Message.obtain();
                message.what = HttpRequestConstant.CODE_RECOMMEND_SUCCESS;
                message.arg1 = Request_Success;
                message.obj = allList;
                if (handler != null) {
                    handler.sendMessage(message);
                }

            } else {
                Message msg = Message.obtain();
                msg.what = HttpRequestConstant.CODE_RECOMMEND_FAILED;
                msg.arg1 = Request_Error;
                msg.obj = null;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

        } catch (Exception e) {
            // Any exception throws away all sections built so far and sends a single failure
            // message with a null payload.
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_RECOMMEND_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null) {
                handler.sendMessage(msg);
            }

        }

        // Returns true whether parsing succeeded or failed; the outcome is known only from the
        // handler message.
        return true;
    }

}
