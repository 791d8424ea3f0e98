/*
 * Requests a banner ad from a fixed endpoint, ignoring any parameters, and converts the JSON
 * object reply into a BannerDO posted to the Handler. The ad_type value chooses which creative is
 * read: img.src for 2 or 3, html.snippet for 4, html_url.url for 5, and none otherwise. Any
 * exception while parsing posts the failure code with a null object instead.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.nornezo.hdvideo.model.BannerDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.Map;

public class Banner2Build extends BaseBuild {
	private final String TAG = Banner2Build.class.getName();

	public Banner2Build(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		return "http://api2.adsmogo.com/ad";
	}

	@Override
	public boolean parseParam(JsonElement element, Map<String, String> header) {
		try {
			MyLog.Loge(TAG, element.toString());
			BannerDO obj = null;
			if (element != null && element.isJsonObject()) {
				obj = new BannerDO();
				// ad_type, w and h are required: if one is missing, get returns null and the call
				// throws, failing the reply, while clk_url is optional and leaves clickUrl unset.
				int type = element.getAsJsonObject().get("ad_type").getAsInt();
				obj.type = type;
				JsonElement click = element.getAsJsonObject().get("clk_url");
				if (click != null && !click.isJsonNull()) {
					obj.clickUrl = click.getAsString();
				}
				obj.width = element.getAsJsonObject().get("w").getAsInt();
				obj.height = element.getAsJsonObject().get("h").getAsInt();
				// Tracking entries are kept as raw JsonElements, null when absent, for the caller
				// to read.
				obj.track = element.getAsJsonObject().get("clk_track");
				obj.imp = element.getAsJsonObject().get("imp_track");
				if (type == 2 || type == 3) {
					JsonElement img = element.getAsJsonObject().get("img");
					// The creative object must hold its inner field; a missing src, snippet or url
					// throws and fails the whole reply.
					if (img != null && img.isJsonObject()) {
						obj.img = img.getAsJsonObject().get("src")
								.getAsString();
					}
				} else if (type == 4) {
					JsonElement h = element.getAsJsonObject().get("html");
					if (h != null && h.isJsonObject()) {
						obj.html = h.getAsJsonObject().get("snippet")
								.getAsString();
					}
				} else if (type == 5) {
					JsonElement u = element.getAsJsonObject().get("html_url");
					if (u != null && u.isJsonObject()) {
						obj.url = u.getAsJsonObject().get("url").getAsString();
					}
				}
			}

			// A reply that is not an object still sends the success code, with a null object; true
			// is returned in every case.
			Message message = Message.obtain();
			message.what = HttpRequestConstant.CODE_BANNER2_SUCCESS;
			message.arg1 = Request_Success;
			message.obj = obj;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message msg = Message.obtain();
			msg.what = HttpRequestConstant.CODE_BANNER2_FAILED;
			msg.arg1 = Request_Error;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
