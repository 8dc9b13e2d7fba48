/*
 * Builds a POST whose body comes from a String, a JSONObject or a JSONArray. Each constructor
 * funnels into the String one, so the body is always sent as text encoded by the base request.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A POST with a JSON body; a null String body sends none.
 */
public class DraneTecPostRequest<T> extends DraneTecNetworkRequest<T> {

    public DraneTecPostRequest(String tag, Context context, String url, HTNetworkClient networkClient,
                               String jsonBody, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                               HTNetworkResponse.ErrorListener errorListener) {
        super(tag, context, Method.POST, url, jsonBody, responseType, listener, errorListener);
    }

    public DraneTecPostRequest(String tag, Context context, String url, HTNetworkClient networkClient,
                               JSONObject jsonBody, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                               HTNetworkResponse.ErrorListener errorListener) {
        // The JSONObject is serialized once, here, and the request then only holds the resulting
        // string.
        this(tag, context, url, networkClient, jsonBody.toString(), responseType, listener, errorListener);
    }

    public DraneTecPostRequest(String tag, Context context, String url, HTNetworkClient networkClient,
                               JSONArray jsonBody, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                               HTNetworkResponse.ErrorListener errorListener) {
        // Works the same way for a JSONArray, so a top-level JSON array can be posted.
        this(tag, context, url, networkClient, jsonBody.toString(), responseType, listener, errorListener);
    }
}
