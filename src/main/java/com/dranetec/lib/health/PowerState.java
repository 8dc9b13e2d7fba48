/*
 * Reads power source, battery level, charging status and power saver mode into a PowerHealth
 * snapshot. The snapshot is returned only when it differs from the cached one; this class never
 * writes that cache.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

class PowerState {
    private static final String TAG = "PowerState";
    private Context context;
    private UserPreferences userPreferences;

    PowerState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * Returns a fresh PowerHealth only when it differs from the cached one. Returns null when
     * nothing changed or when reading the state throws.
     */
    DeviceHealth.PowerHealth getBatteryHealth() {
        try {
            DeviceHealth.PowerHealth powerHealth = new DeviceHealth.PowerHealth();
            powerHealth.powerSource = Utils.getBatteryPowerSource(context);
            // The cast to int truncates any fraction toward zero.
            powerHealth.batteryPercentage = (int) Utils.getBatteryPercentage(context);
            powerHealth.chargingStatus = Utils.getBatteryChargingStatus(context);
            powerHealth.isPowerSaverMode = Utils.isPowerSaverModeEnabled(context);

            // When nothing is cached, equals(null) is false, so the first reading is returned.
            if (!powerHealth.equals(userPreferences.getPowerHealth()))
                return powerHealth;

        } catch (Exception e) {
            HyperLog.exception(TAG, "getBatteryHealth: " + e.getMessage());
        }

        return null;
    }
}
