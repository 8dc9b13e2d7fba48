/*
 * Callback for a location update together with its recorded time as a string.
 */
package com.dranetec.lib.listeners;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationUpdate(Location location, String recordedAt);
}
