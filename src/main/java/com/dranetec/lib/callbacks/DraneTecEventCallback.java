/*
 * Listener that receives events one at a time, or the error response.
 */
package com.dranetec.lib.callbacks;

import android.support.annotation.NonNull;

import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.models.ErrorResponse;

public interface DraneTecEventCallback {
    void onEvent(@NonNull DraneTecEvent draneTecEvent);

    void onError(@NonNull ErrorResponse errorResponse);
}
