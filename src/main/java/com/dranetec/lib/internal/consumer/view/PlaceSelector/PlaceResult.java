/*
 * Holds the place behind one suggestion row; the adapter reads it when binding the row and passes
 * it on when the row is clicked.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import com.dranetec.lib.models.Place;

/**
 * One suggestion of the place selector: a recent place, or a match of the place search.
 */
public class PlaceResult {

    private Place place;

    public PlaceResult(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
