// Stand-in for Google Maps Android API's Gap (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
