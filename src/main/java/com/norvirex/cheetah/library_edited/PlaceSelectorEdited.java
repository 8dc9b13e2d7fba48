/*
 * Builds the app's own PlaceSelector subclass by reusing the arguments bundle that the base
 * class's factory creates, so both kinds of selector start from the same arguments.
 */
package com.norvirex.cheetah.library_edited;

import android.os.Bundle;

import com.dranetec.lib.internal.consumer.view.PlaceSelector.PlaceSelector;
import com.google.android.gms.maps.model.LatLng;

/**
 * The app's place selector, the PLACE_SELECTOR use case that DraneTecMapFragmentEdited hosts.
 */
public class PlaceSelectorEdited extends PlaceSelector {

    /**
     * Takes the same arguments as PlaceSelector.newInstance: "type" 5 and, when given, "latlng".
     */
    public static PlaceSelectorEdited newInstance(LatLng currentLatLng) {
        PlaceSelectorEdited placeSelector = new PlaceSelectorEdited();
        // The base-class instance is made only to take its arguments and is then dropped, so the
        // keys it sets are never copied by hand here.
        Bundle args = PlaceSelector.newInstance(currentLatLng).getArguments();
        placeSelector.setArguments(args);
        return placeSelector;
    }
}
