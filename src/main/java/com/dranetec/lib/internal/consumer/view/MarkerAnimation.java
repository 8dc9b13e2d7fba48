/*
 * Drives marker motion for one action by attaching a listener to a caller-owned ValueAnimator and
 * reading its animated fraction on each frame. Position is blended linearly between two
 * coordinates, and rotation turns the shorter way round from the start angle. The updater is held
 * weakly; once it is gone, the next frame cancels the animator, so no further updates are sent.
 */
package com.dranetec.lib.internal.consumer.view;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;

import java.lang.ref.WeakReference;

/**
 * Runs a marker's move and turn on a given 0-to-1 animator, reporting each frame to the updater.
 */
public class MarkerAnimation {

    private static final int ROTATION_DURATION = 1000;

    public static void interpolateLatLng(final String actionId, ValueAnimator animator, final LatLng from,
                                         final LatLng to, int durationMs,
                                         final WeakReference<LocationUpdater> callback) {
        // The animator is reused, so the previous run is stopped and its listeners dropped;
        // otherwise the old and new targets would both report on each frame.
        animator.cancel();
        animator.removeAllUpdateListeners();
        // Linear timing moves the marker at a steady speed over the given duration.
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LocationUpdater updater = callback.get();
                if (updater == null) {
                    animation.cancel();
                    return;
                }
                // The fraction runs from 0 to 1 whatever values the animator was built with, so
                // only from and to decide the points.
                float t = animation.getAnimatedFraction();
                updater.updateLocation(actionId, new LatLng(
                        from.latitude + (to.latitude - from.latitude) * t,
                        from.longitude + (to.longitude - from.longitude) * t));
            }
        });
        animator.start();
    }

    public static void interpolateRotation(final String actionId, ValueAnimator animator, final float fromDeg,
                                           final float toDeg, final WeakReference<LocationUpdater> callback) {
        animator.cancel();
        animator.removeAllUpdateListeners();
        // No interpolator is set here, so the turn uses whatever the animator already has, such as
        // the linear one set by interpolateLatLng.
        animator.setDuration(ROTATION_DURATION);
        // The difference is brought into -180..180 so the turn takes the short way: from 350 to 10
        // gives -340, raised to 20, so the marker turns 20 degrees and ends at 370, not 10.
        float delta = (toDeg - fromDeg) % 360;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        final float turn = delta;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LocationUpdater updater = callback.get();
                if (updater == null) {
                    animation.cancel();
                    return;
                }
                updater.onRotationChanged(actionId, fromDeg + turn * animation.getAnimatedFraction());
            }
        });
        animator.start();
    }
}
