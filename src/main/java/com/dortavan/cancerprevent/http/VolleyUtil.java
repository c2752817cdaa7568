/*
 * Volley request that turns a response body into a JSONObject and hands it to a listener. The
 * four-argument constructor makes a POST whose form parameters come from the given map; the
 * three-argument one makes a GET with no map. Bodies pass through SignUtils.getRealString before
 * JSON parsing. Headers live in one map that setGzip and setCookie fill and that getHeaders
 * returns after adding the user-agent.
 */
package com.dortavan.cancerprevent.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dortavan.cancerprevent.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public  class VolleyUtil extends Request<JSONObject> {
    private Map<String, String> mMap;
    private Response.Listener<JSONObject> mListener;
    /**
     * Header map shared by the setters and getHeaders; a repeated key replaces its earlier value.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>(1);

    public VolleyUtil(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorlistener,Map map) {
        super(Method.POST, url, errorlistener);
        System.out.println("url:" + url);
        this.mListener = listener;
        this.mMap = map;
    }
    
    public VolleyUtil(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorlistener) {
        super(Method.GET, url, errorlistener);
        this.mListener = listener;
    }

    public void setUserAgent() {
        this.mHeaders.put("user-agent", "Apache-HttpClient");
    }

    // 请求参数中加入 REST_CLIENT 标记
    protected Map<String, String> getParams() throws AuthFailureError {
        // The flag is written into the map given to the constructor itself, so the caller's map
        // gains the entry too.
        mMap.put("REST_CLIENT", "true");
        return mMap;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response rep = null;
        try {
            String realStr = "{}";
            // An empty body becomes "{}", so the request succeeds with an empty JSONObject instead
            // of raising a parse error.
            if (response.data.length != 0) {
                realStr = new String(SignUtils.getRealString(response.data));
            }
            
            rep = Response.success(new JSONObject(realStr), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Volley hands this error to the error listener instead of calling deliverResponse.
            rep = Response.error(new ParseError(je));
        }
        return rep;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);

    }

    public void setGzip() {
        this.mHeaders.put("Accept-Encoding", "gzip,deflate");
    }

    public void setCookie(String cookie) {
        this.mHeaders.put("Cookie", cookie);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        setUserAgent();
        return this.mHeaders;
    }
}
