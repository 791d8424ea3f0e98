/*
 * Fetches the current hot search keywords and parses them into SearchSuggestionDO items with a
 * name and a url. The request takes no parameters; the parsed list, or a failure, is posted to the
 * handler passed at construction.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.SearchSuggestionDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchHotBuild extends BaseBuild {
	
	private final String TAG = SearchHotBuild.class.getName();

	public SearchHotBuild(Handler handler) {
		super(handler);
		}

	@Override
	public String getRequestUrl(Map<String, Object> parameter) {
		// The parameter map is ignored, so the same endpoint is requested every time.
		String url="";	
		url="http://clientapi.video.example/Phone/hotKeywords";
		return url;
	}

	@Override
		public boolean parseParam(JsonElement element, Map<String, String> parameter)
			{
			try {
			
				MyLog.Loge(TAG, element.toString());
				
				JsonArray ja = null;
				JsonObject jo = null;
				List<SearchSuggestionDO> list = null;
				SearchSuggestionDO obj = null;
			    // A response that is not an array makes getAsJsonArray throw, and the catch
			    // reports it as a hot-search failure.
			    ja = element.getAsJsonArray();
				
				// An empty array leaves list null, and that null is sent as a success payload.
				if (ja != null && (!ja.isJsonNull())  && ja.size()>0)
				{
							  final int leng=ja.size();	 
							  list = new ArrayList<SearchSuggestionDO>();
							  for(int k=0;k<leng;k++)
							  {
								  jo = ja.get(k).getAsJsonObject();
								  if (jo==null || jo.isJsonNull()) continue;
                                  obj = new SearchSuggestionDO();
                                  // Missing or JSON-null name and url default to ""; an entry that
                                  // is not an object throws and fails the whole response.
                                  if(jo.get("name")!=null && !jo.get("name").isJsonNull())
                                  	obj.name = jo.get("name").getAsString();
                                  else
                                  	obj.name="";                          
                                  if(jo.get("url")!=null && !jo.get("url").isJsonNull())
                                  	obj.url = jo.get("url").getAsString();
                                  else
                                  	obj.url="";
                                  list.add(obj);
							  }
					
				}
				
				Message message = Message.obtain();
				message.what = HttpRequestConstant.CODE_SEARCHHOT_SUCCESS;
				message.arg1 = Request_Success;
				message.obj = list;
				if (handler != null) {
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				MyLog.Loge(TAG, e.getMessage());
				Message msg = Message.obtain();
				msg.what = HttpRequestConstant.CODE_SEARCHHOT_FAILED;
				msg.arg1 = Request_Error;
				msg.obj = null;
				if (handler != null) {
					handler.sendMessage(msg);
				}

			}

			// Always true; the outcome travels only through the message.
			return true;
		}
	
}
