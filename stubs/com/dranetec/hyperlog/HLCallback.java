// Stand-in for the maker's HyperLog library (com.dranetec.hyperlog), written from its callers: the outcome of a log upload.
package com.dranetec.hyperlog;

import com.dranetec.hyperlog.error.HLErrorResponse;

public abstract class HLCallback {
    /**
     * @param response the server's reply body
     */
    public abstract void onSuccess(Object response);

    public abstract void onError(HLErrorResponse errorResponse);
}
