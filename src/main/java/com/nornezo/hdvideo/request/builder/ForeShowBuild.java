/*
 * Requests a caller-supplied address and reads the first entry of the JSON array reply into a
 * LiveDetailDO for a Handler. Absent or JSON-null fields become empty strings, and the object is
 * posted with the foreshow success code, or null with the failure code when anything throws.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.LiveDetailDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.Map;

public class ForeShowBuild extends BaseBuild {
	private final String TAG = ForeShowBuild.class.getName();

	public ForeShowBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		// The url value is the whole request address, used as is; with no map or no url the empty
		// string is returned.
		if (param != null && param.get("url") != null) {
			return (String) param.get("url");
		}
		return "";
	}

	@Override
	public boolean parseParam(JsonElement element, Map<String, String> header) {
		try {
			MyLog.Loge(TAG, element.toString());
			LiveDetailDO obj = null;
			// getAsJsonArray throws on a reply that is not an array, which leads to the failure
			// message; an empty array sends success with null.
			JsonArray ja = element.getAsJsonArray();
			if (ja != null && !ja.isJsonNull() && ja.size() > 0) {
				// Only the first entry is read; later entries are ignored.
				JsonObject jo = ja.get(0).getAsJsonObject();
				if (jo != null && !jo.isJsonNull()) {
					obj = new LiveDetailDO();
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
					// The reply's abstract field is stored as desc.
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
				}
			}

			// true is returned on every path; the handler message alone carries the outcome.
			Message message = Message.obtain();
			message.what = HttpRequestConstant.CODE_FORESHOW_SUCCESS;
			message.arg1 = Request_Success;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message msg = Message.obtain();
			msg.what = HttpRequestConstant.CODE_FORESHOW_FAILED;
			msg.arg1 = Request_Error;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
