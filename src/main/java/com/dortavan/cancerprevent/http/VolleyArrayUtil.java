/*
 * Volley request that delivers a JSONArray. The POST constructor carries a form map, to which
 * REST_CLIENT=true is added, and a Context; the GET constructor carries neither. Every response
 * body is first passed through SignUtils.getRealString and then parsed. When an HTTP error comes
 * with a body, that body is read as JSON, and an error of invalid_token makes the request
 * broadcast BROADCAST_INVOID_TOKEN through the Context. Either way, the error still reaches the
 * errorListener.
 */
package com.dortavan.cancerprevent.http;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dortavan.cancerprevent.callback.RequestCallback;
import com.dortavan.cancerprevent.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据为JSONArray
 */
public class VolleyArrayUtil extends Request<JSONArray> {

	private Response.Listener<JSONArray> mListener;
	private Map<String, String> mHeaders = new HashMap<String, String>(1);
	private Map<String, String> mMap;
	private Context cxt;
	private RequestCallback callback;

	public VolleyArrayUtil(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map<String, String> map,
			Context cxt) {
		// The map is kept by reference and getParams writes REST_CLIENT into it, so the caller's
		// map changes and must not be null.
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
		this.cxt = cxt;
	}

	/**
	 * Creates a new GET request.
	 * 
	 * @param url
	 *            URL to fetch the JSON at
	 * @param listener
	 *            Listener to receive the JSONArray response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public VolleyArrayUtil(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		// Leaves mMap and cxt null. Volley asks for body params only on POST and PUT, and the
		// token broadcast is skipped for lack of a context.
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	public void setUserAgent() {
		mHeaders.put("user-agent", "Apache-HttpClient");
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

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Headers are re-put on every call and the same keys overwrite, so the map holds only
		// these two headers plus any cookie set earlier.
		setGzip();
		setUserAgent();
		return mHeaders;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			// Bytes are decoded with the platform default charset after SignUtils.getRealString. A
			// body that is not a JSON array becomes a ParseError for the errorListener.
			String jsonString = new String(SignUtils.getRealString(response.data));
			return Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		System.out.println("deliverResponse:" + response);
		mListener.onResponse(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// When there is no response at all, as on a timeout or lost connection, the JSON check is
		// skipped.
		if (volleyError.networkResponse == null) {
			return super.parseNetworkError(volleyError);
		} else {
			byte[] htmlBodyBytes = volleyError.networkResponse.data;
			System.out.println("parseNetworkError:" + new String(htmlBodyBytes));
			try {
				// A non-JSON body, or one without an error key, throws JSONException, which is
				// only logged; the error is still returned below.
				JSONObject mJsonObject = new JSONObject(new String(htmlBodyBytes));
				// requests built without a context cannot broadcast
				if ("invalid_token".equals(mJsonObject.getString("error")) && cxt != null) {
					Intent mIntent = new Intent("BROADCAST_INVOID_TOKEN");
					cxt.sendBroadcast(mIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return super.parseNetworkError(volleyError);
		}

	}
}
