/*
 * POST-only Volley request that delivers a String. It sends the caller's form map with
 * REST_CLIENT=true added, asks for gzip with a fixed user-agent, and normalizes the body before
 * delivery. HttpRequest.weixinIsBind uses it for the WeChat binding check.
 */
package com.dortavan.cancerprevent.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dortavan.cancerprevent.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回数据为String
 */
public class VolleyStringUtil extends Request<String> {

	private Response.Listener<String> mListener;
	private Map<String, String> mHeaders = new HashMap<String, String>(1);
	private Map<String, String> mMap;
	
	
	/**
	 * Creates a new POST request with form parameters.
	 * 
	 * @param url
	 *            URL to post to
	 * @param listener
	 *            Listener to receive the String response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public VolleyStringUtil(String url, Response.Listener<String> listener,
							Response.ErrorListener errorListener,Map<String,String> map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		// Stored by reference; getParams adds REST_CLIENT to this map, so it must be non-null.
		mMap = map;
	}



	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		mMap.put("REST_CLIENT", "true");
		return mMap;
	}
	
	public void setCookie(String cookie) {

		mHeaders.put("Cookie", cookie);

	}

	public void setGzip() {
		mHeaders.put("Accept-Encoding", "gzip,deflate");

	}
	
	public void setUserAgent() {

		mHeaders.put("user-agent", "Apache-HttpClient");

	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		setGzip();
		setUserAgent();

		return mHeaders;
	}


	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String jsonString = new String(SignUtils.getRealString(response.data));
			// A bare true or false becomes {result:"true"} or {result:"false"}. Any other body
			// loses every double quote, so "abc" arrives as abc and {"a":1} arrives as {a:1}.
			if (jsonString.equals("true")) {
				jsonString = "{result:\"true\"}";
			} else if (jsonString.equals("false")) {
				jsonString = "{result:\"false\"}";
			} else {
				jsonString = jsonString.replace("\"", "");
			}
			return Response.success(jsonString,
					HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

}
