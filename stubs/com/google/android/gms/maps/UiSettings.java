// Stand-in for Google Maps Android API's UiSettings (com.google.android.gms.maps).
package com.google.android.gms.maps;

/**
 * Which of the map's own controls are on.
 */
public final class UiSettings {
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    /**
     * The flag is only stored, and no button is drawn.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
