/*
 * A GET request with no body; everything else comes from the base request.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

public class DraneTecGetRequest<T> extends DraneTecNetworkRequest<T> {

    public DraneTecGetRequest(String tag, Context context, String url, HTNetworkClient networkClient,
                              Class<T> responseType, HTNetworkResponse.Listener<T> listener,
                              HTNetworkResponse.ErrorListener errorListener) {
        // A null body makes getBody return null, so nothing is sent.
        super(tag, context, Method.GET, url, null, responseType, listener, errorListener);
    }
}
