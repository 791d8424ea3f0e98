/*
 * Returns a fixed endpoint address and extracts an identifier from the response, which is expected
 * to be a JSON string wrapped in <aid> tags, then posts it to the handler. The outcome travels
 * only through the handler message; parseParam returns true on both paths.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.MyLog;

import java.util.Map;

public class SignatureBuild extends BaseBuild {

    private final String TAG = SignatureBuild.class.getName();
    
    public SignatureBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        
        return "http://sspapi.adsmogo.net/app";
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try
        {
            MyLog.Loge(TAG, element.toString());
            String aid = null;
            if(null != element && !element.isJsonNull())
            {
                // getAsString works on a JSON primitive. An object body throws and is reported
                // through the failure message.
                String temp = element.getAsString();
                if(null != temp && !temp.equals(""))
                {
                    // strip the <aid> wrapper tags
                    aid = temp.replace("</aid>", "").replace("<aid>", "");
                }
            }
            // aid is null when the body is empty or JSON null, so a success message may carry
            // null. For <aid>abc</aid> it carries abc.
            Message message = Message.obtain();
            message.what = HttpRequestConstant.CODE_SIGNATURE_SUCCESS;
            message.arg1 = Request_Success;
            message.obj = aid;
            if(null != handler)
                handler.sendMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MyLog.Loge(TAG, e.getMessage());
            
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_SIGNATURE_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if(null != handler)
                handler.sendMessage(msg);
        }
        return true;
    }

}
