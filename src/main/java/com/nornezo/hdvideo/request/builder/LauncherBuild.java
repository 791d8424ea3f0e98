/*
 * Requests the launcher advert for this device's screen and parses the reply object into a
 * LauncherDO sent to the handler. getRequestUrl picks one of three image widths from the screen
 * width and adds the platform and channel parameters. parseParam reads the expiry, image URL and
 * display duration, and stamps the object with the server's Date header.
 */
package com.nornezo.hdvideo.request.builder;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornezo.hdvideo.model.LauncherDO;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.TimeTools;

import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class LauncherBuild extends BaseBuild {
    private final String TAG = LauncherBuild.class.getName();

    public LauncherBuild(Handler handler) {
        super(handler);
    }

    @Override
    public String getRequestUrl(Map<String, Object> param) {
        // Screen widths above 1080 map to 1440, 721 through 1080 map to 1080, and 720 or less map
        // to 720; a 900-pixel screen therefore requests width=1080, and a 1200-pixel one
        // width=1440.
        int width = Constants.screen_width > 720 ? ((Constants.screen_width > 1080) ?
                1440 : 1080) : 720;//其他为1080
        StringBuffer sb = new StringBuffer();
        sb.append("http://clientapi.example/Phone/adverrec");
        sb.append("?platform=android").append("&width=" + width).
                append("&channel=" + Constants.wasu_channel);
        MyLog.Loge(TAG, "url is" + sb.toString());
        return sb.toString();
    }

    @Override
    public boolean parseParam(JsonElement element, Map<String, String> header) {
        try {
            MyLog.Loge(TAG, element.toString());
            // When the reply is JSON null, no message is sent at all, neither success nor failure.
            if (element != null && !element.isJsonNull()) {
                JsonObject data = element.getAsJsonObject();
                LauncherDO obj = new LauncherDO();
                // The timestamp comes from the response's HTTP Date header, not the device clock;
                // if that header is absent or cannot be parsed, the exception sends the failure
                // message.
                obj.timestamp = TimeTools.getDateCompleteStr(DateUtils.parseDate(header.get("Date")).getTime());


                // expire, img_url and during are required: a missing member yields null, and the
                // exception that follows reports failure.
                obj.expire = data.get("expire").getAsLong();
                obj.img = data.get("img_url").getAsString();
                obj.stay = data.get("during").getAsInt();

                Message message = Message.obtain();
                message.what = HttpRequestConstant.CODE_LAUNCHER_SUCCESS;
                message.arg1 = Request_Success;
                message.obj = obj;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            MyLog.Loge(TAG, e.getMessage());
            Message msg = Message.obtain();
            msg.what = HttpRequestConstant.CODE_LAUNCHER_FAILED;
            msg.arg1 = Request_Error;
            msg.obj = null;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        return true;
    }
}
