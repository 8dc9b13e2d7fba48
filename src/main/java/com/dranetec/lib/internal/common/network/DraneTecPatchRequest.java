/*
 * Sends a PATCH as a POST with a method-override header. The server must honour that header for
 * the request to be handled as a PATCH.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import java.util.Map;

/**
 * A PATCH, sent as a POST carrying "X-HTTP-Method-Override: PATCH": not every HTTP stack sends the
 * PATCH method itself (the JDK's HttpURLConnection refuses it).
 */
public class DraneTecPatchRequest<T> extends DraneTecNetworkRequest<T> {

    public DraneTecPatchRequest(String tag, Context context, String url, HTNetworkClient networkClient,
                                String jsonBody, Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                                HTNetworkResponse.ErrorListener errorListener) {
        // The method is POST on purpose; getHeaders below marks it as a PATCH.
        super(tag, context, Method.POST, url, jsonBody, responseType, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Adds to the map built by the base class, so the Authorization and User-Agent headers are
        // kept.
        headers.put("X-HTTP-Method-Override", "PATCH");
        return headers;
    }
}
