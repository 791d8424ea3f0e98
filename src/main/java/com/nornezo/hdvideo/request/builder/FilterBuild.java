/*
 * Fetches the filter options for one category id and turns the reply into a map holding up to
 * three tables under "type", "area" and "year". Each table maps an option key to a path fragment
 * built from the last segment of the option's url, URL-encoded as UTF-8 and prefixed with
 * /typestr/, /area/ or /year/. The map, or null for a non-object reply, is posted to the Handler
 * with the filter success code; any exception posts the failure code.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FilterBuild extends BaseBuild {
	private final String TAG = FilterBuild.class.getName();

	public FilterBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		// The id value must be a String, since it is cast; without a map or id the empty string is
		// returned.
		if (param != null && param.get("id") != null) {
			return "http://clientapi.videoservice.example/Phone/checkIndex/cid/"
					+ (String) param.get("id");
		}
		return "";
	}

	@Override
	public boolean parseParam(JsonElement element, Map<String, String> header) {
		try {
			MyLog.Loge(TAG, element.toString());
			Map<String, Object> map = null;
			if (element != null && element.isJsonObject()) {
				JsonObject jo = element.getAsJsonObject();
				map = new HashMap<String, Object>();
				// A section that is missing, not an array or empty is left out, so callers cannot
				// count on all three keys being in the map.
				if (jo.get("type") != null && jo.get("type").isJsonArray()) {
					JsonArray ja = jo.get("type").getAsJsonArray();
					if (ja != null && ja.size() > 0) {
						int size = ja.size();
						Map<String,String> m = null;
						m = new HashMap<String,String>();
						for (int i = 0; i < size; i++) {
							JsonObject joo = ja.get(i).getAsJsonObject();
							// Example: url "a/b/Drama Show" gives the segment "Drama Show" and the
							// value "/typestr/Drama+Show"; a url with no '/' has lastIndexOf -1,
							// so the whole string is used. A repeated key keeps the later entry,
							// and an entry lacking key or url throws and fails the whole reply.
							m.put(joo.get("key").getAsString(), "/typestr/"+URLEncoder.encode(joo.get("url")
									.getAsString().substring(joo.get("url").getAsString().lastIndexOf("/")+1), "utf-8"));
						}
						map.put("type", m);
					}
				}

				if (jo.get("area") != null && jo.get("area").isJsonArray()) {
					JsonArray jaa = jo.get("area").getAsJsonArray();
					if (jaa != null && jaa.size() > 0) {
						int size = jaa.size();
						Map<String,String> m = null;
						m = new HashMap<String, String>();
						for (int i = 0; i < size; i++) {
							JsonObject joo = jaa.get(i).getAsJsonObject();
							m.put(joo.get("key").getAsString(), "/area/"+URLEncoder.encode(joo.get("url")
									.getAsString().substring(joo.get("url").getAsString().lastIndexOf("/")+1), "utf-8"));
						}
						map.put("area", m);
					}
				}

				if (jo.get("year") != null && jo.get("year").isJsonArray()) {
					JsonArray jay = jo.get("year").getAsJsonArray();
					if (jay != null && jay.size() > 0) {
						int size = jay.size();
						Map<String,String> m = null;
						// keeps the order of the years as delivered
						m = new LinkedHashMap<String, String>();
						for (int i = 0; i < size; i++) {
							JsonObject joo = jay.get(i).getAsJsonObject();
							m.put(joo.get("key").getAsString(), "/year/"+URLEncoder.encode(joo.get("url")
									.getAsString().substring(joo.get("url").getAsString().lastIndexOf("/")+1), "utf-8"));
						}
						map.put("year", m);
					}
				}

			}

			Message message = Message.obtain();
			message.what = HttpRequestConstant.CODE_FILTER_SUCCESS;
			message.arg1 = Request_Success;
			message.obj = map;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message msg = Message.obtain();
			msg.what = HttpRequestConstant.CODE_FILTER_FAILED;
			msg.arg1 = Request_Error;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
