// Stand-in for Google Maps Android API's PatternItem (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

/**
 * One element of a polyline's stroke pattern, with its length in pixels.
 */
public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
