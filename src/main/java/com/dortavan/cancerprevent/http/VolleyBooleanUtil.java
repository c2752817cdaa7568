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

/**
 * 返回数据为Boolean
 */
public class VolleyBooleanUtil extends Request<Boolean> {

    private Response.Listener<Boolean> mListener;
    private Map<String, String> mHeaders = new HashMap<String, String>(1);
    private Map<String, String> mMap;

    /**
     * Creates a new POST request with form parameters.
     *
     * @param url           URL to post to
     * @param listener      Listener to receive the Boolean response
     * @param errorListener Error listener, or null to ignore errors
     */
    public VolleyBooleanUtil(String url, Response.Listener<Boolean> listener,
                             Response.ErrorListener errorListener, Map map) {
        // The map is raw-typed; getParams expects String keys and values in it.
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }


    /**
     * Creates a new POST request.
     *
     * @param url           URL to post to
     * @param listener      Listener to receive the Boolean response
     * @param errorListener Error listener, or null to ignore errors
     */
    public VolleyBooleanUtil(String url, Response.Listener<Boolean> listener,
                             Response.ErrorListener errorListener) {
        // No map is given here; getParams creates one, so the body still carries REST_CLIENT.
        super(Method.POST, url, errorListener);
        mListener = listener;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (mMap == null) {
            mMap = new HashMap<String, String>();
        }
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
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(SignUtils.getRealString(response.data));

            // new Boolean(String) is true only for "true", ignoring case. Any other body, such as
            // "1" or a JSON object, yields false rather than an error.
            return Response.success(new Boolean(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {
            // The catch is broad, so any failure inside the decode also becomes a ParseError.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(Boolean response) {
        mListener.onResponse(response);
    }

}
