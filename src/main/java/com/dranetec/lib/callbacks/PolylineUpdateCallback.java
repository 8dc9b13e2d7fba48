package com.dranetec.lib.callbacks;

import com.dranetec.lib.models.DraneTecLocation;

/**
 * This is an interface definition of PolylineUpdate callback.
 */

public interface PolylineUpdateCallback {
    /**
     * Callback called when DraneTecLocation get changed
     *
     * @param polylineId    Leading Polyline id before recieving the location update.
     * @param polylineIdNew Leading Polyline id after recieving the location update.
     * @param location      {@link DraneTecLocation}
     */
    void onTrailingPolylineUpdate(String polylineId, String polylineIdNew, DraneTecLocation location);
}
