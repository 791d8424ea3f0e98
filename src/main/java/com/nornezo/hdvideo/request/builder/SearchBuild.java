/*
 * Runs a keyword search and sorts the returned items into per-category lists. getRequestUrl
 * URL-encodes the keyword into the search endpoint. parseParam reads each array entry into a
 * ListAmuseDO, decides its drama flag, and files it under a combined list and a type-specific
 * list. The six lists are posted to the handler in one map keyed by list name; if anything throws,
 * a search-failed message is sent instead.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBuild extends BaseBuild {
    private final String TAG = SearchBuild.class.getName();

    public SearchBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> parameter) {
        // Without a keyword the URL stays empty.
        String url = "";

        if (parameter != null && parameter.get("keyword") != null) {
            String key = (String) parameter.get("keyword");
            try {
                // URLEncoder applies form encoding, so "a b&c" becomes "a+b%26c"; if the charset
                // were rejected, the raw keyword would be appended unchanged.
                key = URLEncoder.encode(key, "utf-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            MyLog.Loge(TAG, "http://clientapi.video.example/Phone/search/keyword/" + key);

            url = "http://clientapi.video.example/Phone/search/keyword/" + key;
        }
        return url;
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> parameter) {
        try {

            MyLog.Loge(TAG, element.toString());

            JsonArray ja = null;
            JsonObject jo = null;
            // map stays null when the response is not an array or is empty, and that null is still
            // sent as a success payload.
            Map<String, Object> map = null;
            List<ListAmuseDO> topAllList = null;
            List<ListAmuseDO> cartoonList = null;
            List<ListAmuseDO> tvList = null;
            List<ListAmuseDO> filmList = null;
            List<ListAmuseDO> varietyList = null;
            List<ListAmuseDO> otherList = null;
            if (element.isJsonArray()) {
                ja = element.getAsJsonArray();
                if (!ja.isJsonNull() && ja != null && ja.size() > 0) {
                    ListAmuseDO obj = null;
                    final int size = ja.size();
                    map = new HashMap<String, Object>();
                    for (int i = 0; i < size; i++) {
                        // An entry that is not an object makes getAsJsonObject throw, and the
                        // whole search fails.
                        jo = ja.get(i).getAsJsonObject();
                        if (jo.isJsonNull() || jo == null) {
                            continue;
                        }
                        obj = new ListAmuseDO();
                        // Missing or JSON-null fields default to "", so the type comparisons below
                        // never see null.
                        if (jo.get("name") != null && !jo.get("name").isJsonNull())
                            obj.name = jo.get("name").getAsString();
                        else
                            obj.name = "";
                        if (jo.get("class") != null && !jo.get("class").isJsonNull())
                            obj.clas = jo.get("class").getAsString();
                        else
                            obj.clas = "";
                        if (jo.get("pic") != null && !jo.get("pic").isJsonNull())
                            obj.pic = jo.get("pic").getAsString();
                        else
                            obj.pic = "";
                        if (jo.get("intropic") != null && !jo.get("intropic").isJsonNull())
                            obj.intropic = jo.get("intropic").getAsString();
                        else
                            obj.intropic = "";
                        if (jo.get("type") != null && !jo.get("type").isJsonNull())
                            obj.type = jo.get("type").getAsString();
                        else
                            obj.type = "";
                        if (jo.get("info") != null && !jo.get("info").isJsonNull())
                            obj.info = jo.get("info").getAsString();
                        else
                            obj.info = "";
                        // drama becomes 1 when the key is absent or holds the number 1; an
                        // explicit JSON null or any other number leaves the model's own default in
                        // place.
                        if (jo.get("drama") == null || (jo.get("drama") != null && !jo.get("drama").isJsonNull() && jo.get("drama").getAsInt() == 1)) {
                            obj.drama = 1;
                        }
                        // Only cartoon, tv, film and art feed the categorised lists; any other
                        // type, including an empty one, goes to otherList.
                        if (!obj.type.equals("") && (obj.type.equals("cartoon") || obj.type.equals("tv")
                                || obj.type.equals("film") || obj.type.equals("art"))) {

                            // Lists are created lazily, so a category with no matching entries
                            // stays null in the map; a cartoon or tv list can still be created and
                            // stay empty when none of its entries has drama 1.
                            if (topAllList == null) {
                                topAllList = new ArrayList<ListAmuseDO>();
                            }
                            // cartoons and TV series are only listed when drama is 1
                            if (obj.type.equals("cartoon") || obj.type.equals("tv")) {
                                if (obj.drama == 1)
                                    topAllList.add(obj);
                            } else {
                                topAllList.add(obj);
                            }

                            // The same object instance goes into topAllList and into its type
                            // list, so a change made through one list shows in the other.
                            if (obj.type.equals("cartoon")) {
                                if (cartoonList == null) {
                                    cartoonList = new ArrayList<ListAmuseDO>();
                                }
                                if (obj.drama == 1)
                                    cartoonList.add(obj);
                            } else if (obj.type.equals("tv")) {
                                if (tvList == null) {
                                    tvList = new ArrayList<ListAmuseDO>();
                                }
                                if (obj.drama == 1)
                                    tvList.add(obj);
                            } else if (obj.type.equals("film")) {
                                if (filmList == null) {
                                    filmList = new ArrayList<ListAmuseDO>();
                                }
                                filmList.add(obj);
                            } else if (obj.type.equals("art")) {
                                if (varietyList == null) {
                                    varietyList = new ArrayList<ListAmuseDO>();
                                }
                                varietyList.add(obj);
                            }
                        } else {
                            if (otherList == null) {
                                otherList = new ArrayList<ListAmuseDO>();
                            }
                            otherList.add(obj);
                        }
                    }
                    // Example: entries typed tv (no drama key), film and news give topAllList [tv,
                    // film], tvList [tv], filmList [film] and otherList [news], with cartoonList
                    // and varietyList null.
                    map.put("topAllList", topAllList);
                    map.put("cartoonList", cartoonList);
                    map.put("tvList", tvList);
                    map.put("filmList", filmList);
                    map.put("varietyList", varietyList);
                    map.put("otherList", otherList);

                }

            }

            // obj carries the map, keyed by the six names above.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_SEARCH_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = map;
            if (handler != null) {
                handler.sendMessage(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_SEARCH_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null) {
                handler.sendMessage(msg);
            }

        }

        // Always true; callers learn the outcome only from the message.
        return true;
    }

}
