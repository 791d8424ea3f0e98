/*
 * Sends HTTP calls through one lazily created Volley queue. A caller passes a BaseBuild, whose
 * getRequestUrl builds the address and whose parse or RequestError receives the outcome. Each
 * request is tagged with the build's hashCode, so interruptThread with that same value cancels its
 * pending requests. The ad variant differs only in adding authentication headers.
 */
package com.nornezo.hdvideo.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.NetWork;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Request {
	private final String TAG = Request.class.getName();
	// 请求队列
	private RequestQueue mQueue;

	private static Request instance;

	/** 私有构造方法 */
	private Request() {
		// The response cache is emptied when the singleton is first built.
		mQueue = Volley.newRequestQueue(MyApplication.context);
		mQueue.getCache().clear();
	}

	public static Request getInstance() {
		// The first call creates the instance and its queue; later calls return the same one.
		if (instance == null)
			instance = new Request();
		return instance;
	}

	public RequestQueue getQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(MyApplication.context);
		}
		return mQueue;
	}

	/**
	 * 接口调用方法
	 * 
	 * @param map
	 *            参数
	 */
	public void reuqstData(Map<String, Object> map, int requestMethod, String requestParam, BaseBuild build) {
		MyLog.Logi(TAG, "into--[reuqstData]");

		// Without a network the build gets RequestError and nothing is queued; if build is also
		// null, the call does nothing.
		if (!NetWork.isNetworkAvailable(MyApplication.context)) {
			if (build != null)
				build.RequestError("网络出错");
		} else {
			// On this path build must be non-null, since it is used without a check.
			String requestURL = build.getRequestUrl(map);
			MyLog.Logi(TAG, "into--[reuqstData]url--" + requestURL);
			MyListener myListener = new MyListener(build);
			MyErrorListener myErrorListener = new MyErrorListener(build);
			JsonObjectRequest jsonObj = new JsonObjectRequest(requestMethod,
					requestURL, requestParam, myListener, myErrorListener);
			// Tag by build.hashCode(), the value interruptThread expects in order to cancel these
			// requests.
			jsonObj.setTag(build.hashCode());
			mQueue.add(jsonObj);
		}
	}
	public void reuqstAdData(Map<String, Object> map, int requestMethod, String requestParam, BaseBuild build, final String signaturekey) {
		MyLog.Logi(TAG, "into--[reuqstData]");

		if (!NetWork.isNetworkAvailable(MyApplication.context)) {
			if (build != null)
				build.RequestError("网络出错");
		} else {
			String requestURL = build.getRequestUrl(map);
			MyLog.Logi(TAG, "into--[reuqstData]url--" + requestURL);
			MyListener myListener = new MyListener(build);
			MyErrorListener myErrorListener = new MyErrorListener(build);
			JsonObjectRequest jsonObj = new JsonObjectRequest(requestMethod,
					requestURL, requestParam, myListener, myErrorListener){

						// Returns only these two headers for this request, the second taken from
						// the signaturekey argument.
						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							Map<String, String> params = new HashMap<String, String>();
							params.put("MOGO_API_AUTHKEY", "YOUR_MOGO_API_AUTHKEY");
							params.put("MOGO_API_SIGNATURE", signaturekey);
							return params;
						}
				
			};
			jsonObj.setTag(build.hashCode());
			mQueue.add(jsonObj);
		}
	}

	/**
	 * 按标签取消请求
	 */
	public boolean interruptThread(int tag) {

		MyLog.Logi(TAG, "--into--[interruptThread]tag:" + tag);
		boolean tagLastData = false;

		try {
			if (mQueue != null) {
				// cancelAll drops queued and in-flight requests carrying the tag, so their
				// listeners are not called.
				mQueue.cancelAll(tag);
			}

			// True is returned even when the queue is null; only an exception leaves it false.
			tagLastData = true;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return tagLastData;
	}

	// 监听类
	class MyListener implements Response.Listener<NetworkResponse> {

		private BaseBuild build;

		public MyListener(BaseBuild build) {
			super();
			this.build = build;
		}

		@Override
		public void onResponse(NetworkResponse reponseJson) {
			MyLog.Logi(TAG, "into--[onResponse]" + HttpHeaderParser.parseCharset(reponseJson.headers));
			String jsonString;
			try {
				// The body is always decoded as UTF-8; the charset parsed from the headers above
				// is only logged.
				jsonString = new String(reponseJson.data, "utf-8");

				MyLog.Logi(TAG, "into--[onResponse] = " + jsonString);
				// The headers are passed on so a subclass's parseParam can read them.
				build.parse(jsonString, reponseJson.headers);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	// 监听类
	class MyErrorListener implements Response.ErrorListener {

		private BaseBuild build;

		public MyErrorListener(BaseBuild build) {
			super();
			this.build = build;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// The Volley message may be null, which prints as "null"; the build always receives
			// the same fixed text.
			MyLog.Loge(TAG, "is error" + arg0.getMessage());
			if (build != null)
				build.RequestError("链接出错！");
		}

	}

}
