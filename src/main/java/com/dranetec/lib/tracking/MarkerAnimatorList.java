/*
 * Registry of MarkerAnimators keyed by action id, all sharing one LocationUpdater. Positions for
 * an id are animated only after addAnimator has registered that id; otherwise they are dropped.
 * removeAnimator stops an animator before removing it, and stopAllAnimation stops and clears every
 * entry.
 */
package com.dranetec.lib.tracking;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.tracking.UseCase.LocationUpdater;

import java.util.Collection;
import java.util.HashMap;

public class MarkerAnimatorList {
    private HashMap<String, MarkerAnimator> markerAnimatorList;
    private LocationUpdater callback;

    public MarkerAnimatorList(LocationUpdater callback) {
        markerAnimatorList = new HashMap<>();
        this.callback = callback;
    }

    public void interpolateLatLng(String actionId, LatLng currentPosition, boolean enableRotation) {
        if(markerAnimatorList == null){
            return;
        }
        // Updates for unregistered ids are ignored without an error.
        if (markerAnimatorList.get(actionId) != null)
            markerAnimatorList.get(actionId).interpolateLatLng(currentPosition, enableRotation);
    }

    public void addAnimator(String actionId) {

        if(markerAnimatorList == null){
            return;
        }

        // Replaces any animator already stored under this id. The new one has no last position, so
        // its first update jumps the marker instead of tweening.
        markerAnimatorList.put(actionId, new MarkerAnimator(actionId, callback));
    }

    public boolean isAnimatorExist(String actionId) {
        return markerAnimatorList != null && markerAnimatorList.get(actionId) != null;
    }

    public void removeAnimator(String actionId) {

        if(markerAnimatorList == null){
            return;
        }
        // Running tweens are cancelled first, so the removed animator stops sending updates for
        // this id.
        stopAnimation(actionId);
        markerAnimatorList.remove(actionId);

    }

    public void stopAnimation(String actionId) {
        if(markerAnimatorList == null){
            return;
        }
        MarkerAnimator markerAnimator = markerAnimatorList.get(actionId);
        if (markerAnimator != null) {
            markerAnimator.stopAnimation();
        }
    }
    public void stopAllAnimation() {
        if(markerAnimatorList == null){
            return;
        }
        Collection<MarkerAnimator> values = markerAnimatorList.values();
        for (MarkerAnimator value : values) {
            value.stopAnimation();
        }
        // After clearing, every id must be added again before its positions are animated.
        markerAnimatorList.clear();
    }
}
