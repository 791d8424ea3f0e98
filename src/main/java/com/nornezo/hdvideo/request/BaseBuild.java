/*
 * Base for response handlers: a subclass supplies the request URL and interprets the parsed JSON
 * tree. Failures reach the handler as Messages with what set to 1, and arg1 tells a parse error
 * from a network error.
 */
package com.nornezo.hdvideo.request;

import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * 创建以及解析JsonObject
 * 继承此类并实现缺省方法，实例化子类作为handler传参进行http请求
 * 如果解析错误发送错误消息
 */
public abstract class BaseBuild {

	final String NODE = "data";

	// 处理器
	public Handler handler = null;
	public String header = "";
	public static final int Request_Success = 10001;
	public static final int Request_Error = 10002;
	public static final int Request_NetWork_Error = 10003;


	public BaseBuild(Handler handler)
	{
		super();
		this.handler = handler;
	}

	/**
	 * 解析Json数据包
	 */
	public void parse(String jsonString, Map<String, String> headers)
	{
		try
		{
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(jsonString);

			// Any exception, whether from malformed JSON or from the subclass's parseParam, ends
			// in the catch below; the boolean parseParam returns is not used here.
			parseParam(element, headers);
		}
		catch (Exception e)
		{
			Message msgMessage = Message.obtain();
			msgMessage.what = 1;
			msgMessage.arg1 = Request_Error;
			msgMessage.obj = "fail";
			// With a null handler the error is dropped without notice, here and in RequestError.
			if(handler != null)
				handler.sendMessage(msgMessage);
		}

	}

	/**
	 * 对返回数据包进行解析操作
	 */
	public abstract boolean parseParam(JsonElement element, Map<String, String> headers);

	/**
	 * 获取http请求URL地址
	 */
	public abstract String getRequestUrl(Map<String, Object> hashMap);
	
	/**
	 * 发送请求数据错误信息
	 */
	public void RequestError(String info){
		Message msgMessage = Message.obtain();
		msgMessage.what = 1;
		msgMessage.arg1 = Request_NetWork_Error;
		msgMessage.obj = info;
		if(handler != null)
			handler.sendMessage(msgMessage);
	}

}
