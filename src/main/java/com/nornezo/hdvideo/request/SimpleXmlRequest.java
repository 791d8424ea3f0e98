package com.nornezo.hdvideo.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * Posts an XML body (RequestAndParserXml) through Volley and delivers the reply text. Only used
 * as SimpleXmlRequest<String>. Extends Volley's Request by its full name, since this package has
 * its own Request.
 */
public class SimpleXmlRequest<T> extends com.android.volley.Request<T> {
	private final Response.Listener<T> mListener;
	private final String mBody;

	public SimpleXmlRequest(int method, String url, String body, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mBody = body;
	}

	@Override
	public String getBodyContentType() {
		return "application/xml; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		return mBody == null ? null : mBody.getBytes(Charset.forName("UTF-8"));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// Without a charset in the reply's Content-Type the text is read as UTF-8.
		String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
		return Response.success((T) text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
