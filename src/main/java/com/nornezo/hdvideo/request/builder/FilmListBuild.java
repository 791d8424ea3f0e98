/*
 * Builds the request address for a filtered, paged film listing and turns the JSON array reply
 * into ListAmuseDO items for a Handler. The path gets any non-empty area, year and type values,
 * then a query with cid and any of sort, p and limit. Each array entry is mapped field by field,
 * with empty strings or zero for absent or JSON-null fields, and the list goes out with the
 * film-list success code, or null with the failure code when parsing throws.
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

public class FilmListBuild extends BaseBuild {
	private final String TAG = FilmListBuild.class.getName();

	public FilmListBuild(Handler handler) {
		super(handler);
	}

	@Override
	public String getRequestUrl(Map<String, Object> param) {
		// Path pieces are appended as given, with no separator or encoding; for example type "T",
		// cid "3" and limit "20" give the base followed by T?cid=3&limit=20.
		StringBuffer sb = new StringBuffer();
		sb.append("http://clientapi.videoservice.example/Phone/listed/");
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
			
			// cid is appended whether or not it is set, so a non-null map always yields ?cid=;
			// sort, p and limit are added whenever present, even if empty.
			String cid = (String) param.get("cid");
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
		// Returns true on every path; success or failure reaches callers only through the Message
		// sent to the handler.
		try {
			MyLog.Loge(TAG, element.toString());
			List<ListAmuseDO> list = null;
			// A non-array or empty reply leaves list null, which is still sent with the success
			// code.
			if (element.isJsonArray()) {
				JsonArray ja = element.getAsJsonArray();
				if (!ja.isJsonNull() && ja != null && ja.size() > 0) {
					int size = ja.size();
					list = new ArrayList<ListAmuseDO>();
					for (int i = 0; i < size; i++) {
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
							if (jo.get("updatetime") != null && !jo.get("updatetime").isJsonNull()) {
								// updatetime must be numeric here; a date-style string makes
								// getAsLong throw, so the whole list is reported as failed.
								obj.updatetime = jo.get("updatetime").getAsLong();
							} else {
								obj.updatetime = 0;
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

			// Message.obtain reuses a pooled message; without a handler nothing is delivered.
			Message message = Message.obtain();
			message.what = HttpRequestConstant.CODE_FILMLIST_SUCCESS;
			message.arg1 = Request_Success;
			message.obj = list;
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.Loge(TAG, e.getMessage());
			Message msg = Message.obtain();
			msg.what = HttpRequestConstant.CODE_FILMLIST_FAILED;
			msg.arg1 = Request_Error;
			msg.obj = null;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		return true;
	}

}
