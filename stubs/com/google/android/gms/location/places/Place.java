// Stand-in for Google Play services' Places API Place (com.google.android.gms.location.places).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked by a Places API screen.
 */
public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();

    CharSequence getName();
}
