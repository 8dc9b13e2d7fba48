/*
 * Both callbacks are keyed by action id, so one listener can follow the markers of several actions
 * at once.
 */
package com.dranetec.lib.tracking.UseCase;

import com.google.android.gms.maps.model.LatLng;

/**
 * Receives the animated position and rotation of an action's user marker.
 */
public interface LocationUpdater {

    void updateLocation(String actionId, LatLng latLng);

    void onRotationChanged(String actionId, float rotation);
}
