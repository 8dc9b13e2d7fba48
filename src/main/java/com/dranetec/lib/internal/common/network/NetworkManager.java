/*
 * Sends requests through one Volley queue that is built lazily on first use and shared by execute
 * and cancel under this object's lock.
 */
package com.dranetec.lib.internal.common.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Runs the SDK's requests on one Volley queue; answers are delivered on the main thread.
 */
public class NetworkManager {

    private RequestQueue requestQueue;

    public void execute(Context context, DraneTecNetworkRequest<?> request) {
        getRequestQueue(context).add(request);
    }

    /**
     * Before any execute there is no queue, so nothing is cancelled and none is created.
     */
    public synchronized void cancel(String tag) {
        if (requestQueue != null)
            requestQueue.cancelAll(tag);
    }

    private synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }
}
