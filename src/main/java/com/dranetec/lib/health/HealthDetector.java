/*
 * Builds device health snapshots from four state readers: location, power, radio and device info.
 * Each reader is created from the context and the UserPreferences. Each save method asks one
 * reader for its section and, when the result is non-null and a listener is set, sends the
 * listener a DeviceHealth holding only that section, then returns the section. saveDeviceHealth
 * runs the four in a fixed order, so the listener can get up to four separate callbacks before the
 * combined snapshot is returned.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.listeners.HealthChangedListener;

/**
 * Internal: The internal service to save the device health state in UserPreferences
 */
public class HealthDetector {
    private Context context;
    private UserPreferences userPreferences;
    /**
     * May be null, and every save method checks it before calling.
     */
    private HealthChangedListener healthChangedListener;

    public HealthDetector(Context context, UserPreferences userPreferences, HealthChangedListener healthChangedListener) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.healthChangedListener = healthChangedListener;
    }

    /**
     * A section stays null when its reader returns null, so the returned snapshot may be partial
     * or even empty.
     */
    public DeviceHealth saveDeviceHealth() {
        DeviceHealth deviceHealth = new DeviceHealth();
        deviceHealth.locationHealth = saveLocationHealth(new LocationState(context, userPreferences));
        deviceHealth.powerHealth = saveBatteryHealth(new PowerState(context, userPreferences));
        deviceHealth.radioHealth = saveRadioHealth(new RadioState(context, userPreferences));
        deviceHealth.deviceInfoHealth = saveDeviceModelHealth(new DeviceInfoState(context, userPreferences));
        return deviceHealth;
    }

    /**
     * A new LocationState is made on every call, so the detector itself keeps no location state
     * between calls.
     */
    public boolean lastKnownLocationEnabledState() {
        return new LocationState(context, userPreferences).lastKnownLocationEnabledState();
    }

    public boolean lastKnownLocationPermissionState() {
        return new LocationState(context, userPreferences).lastKnownLocationPermissionState();
    }

    public DeviceHealth.DeviceInfoHealth saveDeviceModelHealth(DeviceInfoState deviceInfoState) {
        DeviceHealth.DeviceInfoHealth deviceInfoHealth = deviceInfoState.getDeviceModelHealth();
        if (deviceInfoHealth != null) {
            // A snapshot holding only this section tells the listener which part changed, and its
            // isEmpty is always false.
            DeviceHealth deviceHealth = new DeviceHealth();
            deviceHealth.deviceInfoHealth = deviceInfoHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(deviceHealth);
            }
        }
        return deviceInfoHealth;
    }

    public DeviceHealth.LocationHealth saveLocationHealth(LocationState locationState) {
        DeviceHealth.LocationHealth locationHealth = locationState.getLocationHealth();
        if (locationHealth != null) {
            DeviceHealth deviceHealth = new DeviceHealth();
            deviceHealth.locationHealth = locationHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(deviceHealth);
            }
        }
        return locationHealth;
    }

    public DeviceHealth.RadioHealth saveRadioHealth(RadioState radioState) {
        DeviceHealth.RadioHealth radioHealth = radioState.getRadioHealth();
        if (radioHealth != null) {
            DeviceHealth deviceHealth = new DeviceHealth();
            deviceHealth.radioHealth = radioHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(deviceHealth);
            }
        }
        return radioHealth;
    }

    public DeviceHealth.PowerHealth saveBatteryHealth(PowerState powerState) {
        DeviceHealth.PowerHealth powerHealth = powerState.getBatteryHealth();
        if (powerHealth != null) {
            DeviceHealth deviceHealth = new DeviceHealth();
            deviceHealth.powerHealth = powerHealth;
            if (healthChangedListener != null) {
                healthChangedListener.onHealthChanged(deviceHealth);
            }
        }
        return powerHealth;
    }
}
