/*
 * Volley request for a form post whose reply is parsed as a JSON object, able to free a caller's
 * Semaphore when the request ends. The constructor turns caching off; getParams and getHeaders
 * supply the body and User-Agent, parseNetworkResponse turns the bytes into JSON, and then
 * deliverResponse or deliverError frees the lock before passing the result on.
 */
package com.torromex.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Posts its params form-encoded with a User-Agent header and reads a JSON object reply. The lock
 * given by setLock is released once, on response or on error, before the listener runs.
 */
public class EncodedRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final String userAgent;
    private final Response.Listener<JSONObject> listener;
    private Semaphore lock;

    public EncodedRequest(int method, String url, Map<String, String> params, String userAgent,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.userAgent = userAgent;
        this.listener = listener;
        // Replies are never stored in or served from Volley's cache, so every call reaches the
        // network.
        setShouldCache(false);
    }

    public synchronized void setLock(Semaphore lock) {
        this.lock = lock;
    }

    /**
     * Synchronized with setLock, and the field is cleared after release, so a second delivery
     * finds null and the same permit is not released twice.
     */
    private synchronized void releaseLock() {
        if (lock != null) {
            lock.release();
            lock = null;
        }
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry is null since nothing from this request is cached.
            return Response.success(new JSONObject(json), null);
        } catch (UnsupportedEncodingException | JSONException e) {
            // Bad bytes or bad JSON become a ParseError, which reaches deliverError and so still
            // frees the lock.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The lock is freed before the listener runs, so a thread waiting on it may go on while
        // the listener is still working.
        releaseLock();
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        releaseLock();
        super.deliverError(error);
    }
}
