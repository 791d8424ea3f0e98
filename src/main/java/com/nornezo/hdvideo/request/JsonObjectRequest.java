package com.nornezo.hdvideo.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

/**
 * A JSON request that hands the raw NetworkResponse on, so the builders decode the body
 * themselves and read the reply's headers (Date).
 */
public class JsonObjectRequest extends JsonRequest<NetworkResponse> {

	public JsonObjectRequest(int method, String url, String requestBody, Response.Listener<NetworkResponse> listener,
			Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}
}
