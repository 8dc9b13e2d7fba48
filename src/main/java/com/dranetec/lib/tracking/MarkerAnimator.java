/*
 * Animates one map marker, identified by an action id, from its last known position to each new
 * one over NAVIGATION_INTERVAL ms, and can also turn it toward the direction of travel. The first
 * position is sent straight to the LocationUpdater. Later positions are tweened from the previous
 * one by MarkerAnimation, using the two ValueAnimators created here and reused on every update.
 * The updater is held weakly, so once it is collected every update is ignored.
 */
package com.dranetec.lib.tracking;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.internal.consumer.view.MarkerAnimation;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;

import java.lang.ref.WeakReference;

public class MarkerAnimator {

    /**
     * Duration of each position tween in milliseconds, 5 seconds.
     */
    public static final int NAVIGATION_INTERVAL = 5000;
    private ValueAnimator latLngValueAnimator, rotationValueAnimator;
    private float lastRotation = 0;
    String actionId;
    private WeakReference<LocationUpdater> callback;
    private LatLng lastPosition;

    public MarkerAnimator(String actionId, LocationUpdater callback) {
        this.actionId = actionId;
        this.callback =new WeakReference<LocationUpdater>(callback);
        latLngValueAnimator = ValueAnimator.ofFloat(0, 1);
        rotationValueAnimator = ValueAnimator.ofFloat(0, 1);

    }

    public String getActionId() {
        return actionId;
    }

    public void interpolateLatLng(LatLng currentPosition, boolean enableRotation) {
        if (callback == null || callback.get() == null) {
            return;
        }

        // With no earlier position there is nothing to tween from, so the marker jumps to the
        // first fix.
        if (lastPosition == null) {
            callback.get().updateLocation(actionId, currentPosition);
        } else {
            // rotate toward the new position
            if (!currentPosition.equals(lastPosition)) {
                if (enableRotation) {
                    // Bearing from the old point to the new one. A rotation is animated only when
                    // it differs from the last bearing, and lastRotation then becomes the start of
                    // the next turn.
                    float rotation = HTMapUtils.bearingBetweenLatLngs(lastPosition, currentPosition);
                    if (lastRotation != rotation) {
                        MarkerAnimation.interpolateRotation(actionId,rotationValueAnimator, lastRotation, rotation, callback);
                    }
                    if (lastRotation != rotation) {
                        lastRotation = rotation;
                    }
                }
            }
            // This runs even when the position has not changed, so the marker is still animated
            // from lastPosition to the same point.
            MarkerAnimation.interpolateLatLng(actionId,latLngValueAnimator, lastPosition, currentPosition, NAVIGATION_INTERVAL, callback);
        }

        // update position
        if (!currentPosition.equals(lastPosition)) {
            lastPosition = currentPosition;
        }
    }

    public ValueAnimator getLatLngValueAnimator() {
        return latLngValueAnimator;
    }

    public ValueAnimator getRotationValueAnimator() {
        return rotationValueAnimator;
    }

    /**
     * Cancels both tweens. lastPosition is kept, so the next update animates from where the marker
     * was last sent.
     */
    public void stopAnimation() {
        latLngValueAnimator.cancel();
        rotationValueAnimator.cancel();
    }
}
