/*
 * Callback for a new Location together with its recorded time as a string.
 */
package com.dranetec.lib.listeners;

import android.location.Location;

public interface LocationChangeListener {
    void onLocationChanged(Location location, String recordedAt);
}
