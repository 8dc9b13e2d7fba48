/*
 * Builds a snapshot of device, OS, app and Play Services details and compares it with the copy
 * cached in the user preferences. Nothing in this class writes that cache.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;

class DeviceInfoState {
    private static final String TAG = "DeviceInfoState";
    private Context context;
    private UserPreferences userPreferences;

    DeviceInfoState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    /**
     * Returns a fresh DeviceInfoHealth only when it differs from the cached one. Returns null when
     * nothing changed or when reading the state throws.
     */
    DeviceHealth.DeviceInfoHealth getDeviceModelHealth() {
        try {
            DeviceHealth.DeviceInfoHealth deviceInfoHealth = new DeviceHealth.DeviceInfoHealth();
            deviceInfoHealth.deviceID = Utils.getDeviceId(context);
            deviceInfoHealth.model = Utils.getDeviceModel();
            deviceInfoHealth.manufacturer = Utils.getDeviceManufacturer();
            // Fixed value, since this code only runs on Android.
            deviceInfoHealth.osName = "Android";
            deviceInfoHealth.osVersion = Utils.getOSVersion();
            deviceInfoHealth.timeZone = Utils.getTimezone();
            deviceInfoHealth.sdkVersion = Utils.getSDKVersion();
            deviceInfoHealth.appPackageName = Utils.getPackageName(context);
            deviceInfoHealth.appVersion = Utils.getAppVersion(context);
            deviceInfoHealth.hasPlayServices = DraneTecUtils.isPlayServicesAvailable(context);
            deviceInfoHealth.playServicesVersion = DraneTecUtils.getPlayServicesVersion(context);

            // When nothing is cached, equals(null) returns false, so the first snapshot is always
            // returned. An identical snapshot falls through and returns null.
            if (!deviceInfoHealth.equals(userPreferences.getDeviceInfoHealth()))
                return deviceInfoHealth;

        } catch (Exception e) {
            // Any failure while reading the details is logged, and the method returns null as if
            // nothing had changed.
            HyperLog.exception(TAG, "getDeviceModelHealth: " + e.getMessage());
        }

        return null;
    }
}
