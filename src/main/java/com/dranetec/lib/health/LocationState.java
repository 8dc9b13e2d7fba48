/*
 * Reads the current location switch, permission, accuracy mode and mock setting into a
 * LocationHealth snapshot. The snapshot is compared with the one cached in the user preferences,
 * and the two lastKnown methods read from that same cache. This class only reads the cache;
 * whatever writes it decides what counts as the last known state.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

class LocationState {
    private static final String TAG = "LocationState";
    private Context context;
    private UserPreferences userPreferences;

    LocationState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * Returns a fresh LocationHealth only when it differs from the cached one. Returns null when
     * nothing changed or when reading the state throws.
     */
    DeviceHealth.LocationHealth getLocationHealth() {
        try {
            DeviceHealth.LocationHealth locationHealth = new DeviceHealth.LocationHealth();
            locationHealth.isLocationEnabled = DraneTecUtils.isLocationEnabled(context);
            locationHealth.hasLocationPermission = DraneTecUtils.isLocationPermissionAvailable(context);
            locationHealth.locationAccuracy = Utils.getLocationAccuracy(context);
            locationHealth.isMockEnabled = DraneTecUtils.isMockLocationEnabled(context);

            // With no cached health, equals(null) is false, so a snapshot is returned. If nothing
            // changed, the result is null.
            if (!locationHealth.equals(userPreferences.getLocationHealth()))
                return locationHealth;

        } catch (Exception e) {
            HyperLog.exception(TAG, "getLocationHealth: " + e.getMessage());
        }

        return null;
    }

    /**
     * The enabled state in the cached health, or the current one when nothing is cached.
     */
    boolean lastKnownLocationEnabledState() {
        DeviceHealth.LocationHealth cachedLocationHealth = userPreferences.getLocationHealth();
        // Reading the cache lets a caller compare the stored state with the live one to detect a
        // switch. Before anything is cached, the live value is used, so no change is detected yet.
        return cachedLocationHealth != null ? cachedLocationHealth.isLocationEnabled : DraneTecUtils.isLocationEnabled(context);
    }

    /**
     * The permission state in the cached health, or the current one when nothing is cached.
     */
    boolean lastKnownLocationPermissionState() {
        DeviceHealth.LocationHealth cachedLocationHealth = userPreferences.getLocationHealth();
        // Works the same way as the enabled state, but for the location permission.
        return cachedLocationHealth != null ? cachedLocationHealth.hasLocationPermission : DraneTecUtils.isLocationPermissionAvailable(context);
    }
}
