/*
 * Groups the two single-method callback interfaces a request reports through; Listener is generic
 * over the parsed result type T.
 */
package com.dranetec.lib.internal.common.network;

import com.android.volley.VolleyError;

/**
 * The two callbacks of a DraneTec request: the parsed answer, or the Volley error.
 */
public class HTNetworkResponse {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
