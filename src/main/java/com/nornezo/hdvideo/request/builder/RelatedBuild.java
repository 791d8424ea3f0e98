/*
 * Requests the videos related to a given video id and parses the returned array into RelatedDO
 * items. The id and an optional "redian" flag from the request parameters choose between two
 * endpoints. Parsed items, or a failure, reach the handler as messages rather than being returned.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.RelatedDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelatedBuild extends BaseBuild {
	
	private final String TAG = RelatedBuild.class.getName();

	public RelatedBuild(Handler handler) {
		super(handler);
		}



	@Override
	public String getRequestUrl(Map<String, Object> parameter) {
		// Without an id the URL stays empty; the casts expect Strings, and any other type throws
		// ClassCastException out of this method. Example: id "42" with redian "1" ends in
		// rdjjrelatedVod/id/42; with redian absent it ends in relatedVod/id/42.
		String url="";
		if(parameter!=null && parameter.get("id")!=null)
		{
			// "redian" == "1" asks for the hot-spot related list
			if(parameter.get("redian")!=null && ((String)parameter.get("redian")).equals("1"))
				url="http://clientapi.video.example/Phone/rdjjrelatedVod/id/"+(String)parameter.get("id");
			else
			   url="http://clientapi.video.example/Phone/relatedVod/id/"+(String)parameter.get("id");
		}

		return url;
	}

	@Override
		public boolean parseParam(JsonElement element, Map<String, String> parameter)
			{
			try {
			
				// A null element throws NullPointerException here, which the catch reports as a
				// related-failed message.
				MyLog.Loge(TAG, element.toString());
	
				JsonArray ja = null;
				JsonObject jo = null;
				// list stays null when the response is not an array or is empty, and that null is
				// still sent as a success payload, so receivers must handle a null list.
				List<RelatedDO> list = null;
				if (element != null && (!element.isJsonNull()) && element.isJsonArray())
				{
					ja = element.getAsJsonArray();
					if (!ja.isJsonNull() && ja!=null && ja.size()>0) {
						RelatedDO obj = null;
						final int size = ja.size();
						list = new ArrayList<RelatedDO>();
						for (int i = 0; i < size; i++) {
							// An array entry that is not an object makes getAsJsonObject throw,
							// failing the whole response.
							jo = ja.get(i).getAsJsonObject();
							if (jo.isJsonNull() || jo==null) {continue;}
							obj = new RelatedDO();
                            // Missing or JSON-null text fields become "" and a missing id becomes
                            // 0; an id that cannot be read as an int throws and fails the whole
                            // response.
                            if(jo.get("name")!=null && !jo.get("name").isJsonNull())
                            	obj.name = jo.get("name").getAsString();
                            else
                            	obj.name="";                          
                            if(jo.get("intropic")!=null && !jo.get("intropic").isJsonNull())
                            	obj.intropic = jo.get("intropic").getAsString();
                            else
                            	obj.intropic="";                            
                            if(jo.get("pic")!=null && !jo.get("pic").isJsonNull())
                            	obj.pic = jo.get("pic").getAsString();
                            else
                            	obj.pic="";
                            if(jo.get("id")!=null && !jo.get("id").isJsonNull())
                            	obj.id = jo.get("id").getAsInt();
                            else
                            	obj.id=0;
                            if(jo.get("info")!=null && !jo.get("info").isJsonNull())
                            	obj.info = jo.get("info").getAsString();
                            else
                            	obj.info=""; 
							
							list.add(obj);
						}
					}

				}

				Message message = Message.obtain();
				message.what = HttpRequestConstant.CODE_RELATED_SUCCESS;
				message.arg1 = Request_Success;
				message.obj = list;
				if (handler != null) {
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				MyLog.Loge(TAG, e.getMessage());
				Message msg = Message.obtain();
				msg.what = HttpRequestConstant.CODE_RELATED_FAILED;
				msg.arg1 = Request_Error;
				msg.obj = null;
				if (handler != null) {
					handler.sendMessage(msg);
				}

			}

			// Always true; success or failure shows only in the message's what and arg1.
			return true;
		}
	
}
