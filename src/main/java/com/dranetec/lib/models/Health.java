/*
 * Holds a device health report read from JSON and answers yes-or-no status questions by comparing
 * the raw fields with the constants declared here.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO class for Health Information.
 */
public class Health implements Serializable {

    /**
     * Maximum threshold of Battery Percentage for Low Battery Status
     */
    public static final int BATTERY_LOW = 15;

    /**
     * Compared with locationStatus by isLocationAvailable; any other value, including null, counts
     * as unavailable.
     */
    public static final String LOCATION_AVAILABLE = "location_available";

    public static final String LOCATION_NOT_AVAILABLE = "location_not_available";

    public static final String BATTERY_UNKNOWN = "unknown";

    /**
     * Only this exact value counts as offline, so isNetworkConnected treats a null or unrecognised
     * networkStatus as connected.
     */
    public static final String NETWORK_OFFLINE = "network_offline";

    /**
     * Defaults to 0 when the key is missing, and isBatteryLow reports that as low.
     */
    @SerializedName("battery_percentage")
    private int batteryPercentage;

    @SerializedName("location_status")
    String locationStatus;

    @SerializedName("battery_status")
    String batteryStatus;

    @SerializedName("network_status")
    String networkStatus;

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public String getLocationStatus() {
        return locationStatus;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    public boolean isLocationAvailable() {
        return LOCATION_AVAILABLE.equals(locationStatus);
    }

    public boolean isNetworkConnected() {
        return !NETWORK_OFFLINE.equals(networkStatus);
    }

    /**
     * Whether the SDK user's device has low battery
     *
     * @return true if battery level is at or below 15%, else false
     */
    public boolean isBatteryLow() {
        // The check is inclusive: 15 is low, 16 is not.
        return batteryPercentage <= BATTERY_LOW;
    }

    @Override
    public String toString() {
        return "Health{" +
                "batteryPercentage=" + batteryPercentage +
                ", locationStatus='" + locationStatus + '\'' +
                ", batteryStatus='" + batteryStatus + '\'' +
                ", networkStatus='" + networkStatus + '\'' +
                '}';
    }
}
