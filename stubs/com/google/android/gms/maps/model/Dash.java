// Stand-in for Google Maps Android API's Dash (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
