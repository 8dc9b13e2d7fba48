/*
 * Empty hooks that the map fragment calls as its events happen. A caller subclasses this and
 * overrides only the events it handles. Each hook gets the context, map, place or identifier that
 * belongs to its event.
 */
package com.dranetec.lib;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.dranetec.lib.models.Place;

/**
 * Events of the map fragment and its use cases. Every method does nothing by default; a caller
 * overrides the ones it needs.
 */
public class MapFragmentCallback {

    public void onBottomBaseViewCreated(int useCaseType) {
    }

    public void onMapLoadedCallback(Context context, GoogleMap map) {
    }

    public void onExpectedPlaceSelected(Place place) {
    }

    public void onErrorOccured() {
    }

    public void onHeaderActionButtonClicked(String extraDetail) {
    }

    public void onCallButtonClicked(Context context, String actionId) {
    }

    /**
     * @return true if the back key was consumed
     */
    public boolean onPlacelineViewClosed() {
        // Returning false by default leaves the back key to the caller.
        return false;
    }

    public void onPlacelineViewShown() {
    }

    public void onSettingButtonClicked() {
    }
}
