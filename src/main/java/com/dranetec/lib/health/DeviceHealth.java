/*
 * Groups a device snapshot into four optional sections: power, radio, location and device info.
 * Each nested section class maps its fields to snake_case JSON keys through Gson's
 * @SerializedName. Every class implements null-aware equals, hashCode and toString over all of its
 * fields, so two snapshots compare by content rather than by identity. isEmpty tells whether any
 * section was filled in. A snapshot may also carry a single section, which is how change
 * notifications describe the part that moved.
 */
package com.dranetec.lib.health;

import com.google.gson.annotations.SerializedName;

/**
 * Device health object
 */
public class DeviceHealth {
    /**
     * Power state of the device
     */
    public PowerHealth powerHealth;
    /**
     * Radio state of the device
     */
    public RadioHealth radioHealth;
    /**
     * Location state of the device
     */
    public LocationHealth locationHealth;
    /**
     * The device phone model health object
     */
    public DeviceInfoHealth deviceInfoHealth;

    /**
     * @hide The method return whether deviceHealth object is empty or not
     * */
    public boolean isEmpty() {
        // True only when all four section references are null; a section object whose own fields
        // are all null or false still counts as present, so the snapshot is not empty.
        return powerHealth == null && locationHealth == null && radioHealth == null && deviceInfoHealth == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() instead of using instanceof means an instance of any subclass never
        // equals a plain DeviceHealth, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceHealth that = (DeviceHealth) o;

        // Each section delegates to its own equals; two null sections count as equal, while null
        // against non-null is unequal.
        if (powerHealth != null ? !powerHealth.equals(that.powerHealth) : that.powerHealth != null)
            return false;
        if (radioHealth != null ? !radioHealth.equals(that.radioHealth) : that.radioHealth != null)
            return false;
        if (locationHealth != null ? !locationHealth.equals(that.locationHealth) : that.locationHealth != null)
            return false;
        return deviceInfoHealth != null ? deviceInfoHealth.equals(that.deviceInfoHealth) : that.deviceInfoHealth == null;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with a null field adding 0, so equal snapshots
        // always hash alike. For example, if only radioHealth is set with hash h, the steps give
        // h, then 31h, then 961h (int overflow simply wraps).
        int result = powerHealth != null ? powerHealth.hashCode() : 0;
        result = 31 * result + (radioHealth != null ? radioHealth.hashCode() : 0);
        result = 31 * result + (locationHealth != null ? locationHealth.hashCode() : 0);
        result = 31 * result + (deviceInfoHealth != null ? deviceInfoHealth.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each section prints through its own toString, and an unset section prints as "null".
        return "DeviceHealth{" +
                "powerHealth=" + powerHealth +
                ", radioHealth=" + radioHealth +
                ", locationHealth=" + locationHealth +
                ", deviceInfoHealth=" + deviceInfoHealth +
                '}';
    }

    /**
     * Location health details object
     */
    public static class LocationHealth {

        /**
         * The boolean represent location is enable or disable on the device
         * */
        @SerializedName("is_location_enabled")
        public boolean isLocationEnabled;

        /**
         * The boolean represent location permission is granted or not
         * */
        @SerializedName("has_location_permission")
        public boolean hasLocationPermission;

        /**
         * The string represent the accuracy of location, like High, low, balance etc
         * */
        @SerializedName("location_accuracy")
        public String locationAccuracy;

        /**
         * The boolean represent mock location is allowed or not
         * */
        @SerializedName("is_mock_location_enabled")
        public Boolean isMockEnabled;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LocationHealth that = (LocationHealth) o;

            // The primitive booleans are checked first; the nullable String and Boolean follow,
            // and a null isMockEnabled is not equal to Boolean.FALSE.
            if (isLocationEnabled != that.isLocationEnabled) return false;
            if (hasLocationPermission != that.hasLocationPermission) return false;
            if (locationAccuracy != null ? !locationAccuracy.equals(that.locationAccuracy) : that.locationAccuracy != null)
                return false;
            return isMockEnabled != null ? isMockEnabled.equals(that.isMockEnabled) : that.isMockEnabled == null;
        }

        @Override
        public int hashCode() {
            // The fields are combined in a different order than equals checks them, which is
            // harmless because the set of fields is the same. Reordering would change the hash
            // values, not the correctness. Worked example: with isLocationEnabled true and
            // everything else null or false, the result goes 1, 31, 961, 29791.
            int result = (isLocationEnabled ? 1 : 0);
            result = 31 * result + (locationAccuracy != null ? locationAccuracy.hashCode() : 0);
            result = 31 * result + (hasLocationPermission ? 1 : 0);
            result = 31 * result + (isMockEnabled != null ? isMockEnabled.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "LocationHealth{" +
                    "isLocationEnabled=" + isLocationEnabled +
                    ", hasLocationPermission=" + hasLocationPermission +
                    ", locationAccuracy=" + locationAccuracy +
                    ", isMockEnabled=" + isMockEnabled +
                    '}';
        }
    }

    /**
     * Radio health details object
     */
    public static class RadioHealth {

        /**
         * The string represent the network state, like connected/not connected
         * */
        @SerializedName("network_state")
        public String networkState;

        /**
         * The string represent the network type
         * */
        @SerializedName("network_type")
        public String networkType;

        /**
         * The string represent the network operator name
         * */
        @SerializedName("network_operator")
        public String networkOperator;

        /**
         * The string represent the timestamp the network was last connected at
         * */
        @SerializedName("network_connected_at")
        public String lastNetworkConnectedAt;

        /**
         * The string represent the timestamp the network was last disconnected at
         * */
        @SerializedName("network_disconnected_at")
        public String lastNetworkDisconnectedAt;

        /**
         * The timestamps are kept as plain strings and printed exactly as stored, with no
         * formatting.
         */
        @Override
        public String toString() {
            return "RadioHealth{" +
                    "networkState=" + networkState +
                    ", networkType=" + networkType +
                    ", networkOperator=" + networkOperator +
                    ", lastNetworkConnectedAt=" + lastNetworkConnectedAt +
                    ", lastNetworkDisconnectedAt=" + lastNetworkDisconnectedAt +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RadioHealth that = (RadioHealth) o;

            // All five fields are nullable strings, and every one must match, null with null, for
            // two radio states to be equal.
            if (networkType != null ? !networkType.equals(that.networkType) : that.networkType != null)
                return false;
            if (networkState != null ? !networkState.equals(that.networkState) : that.networkState != null)
                return false;
            if (networkOperator != null ? !networkOperator.equals(that.networkOperator) : that.networkOperator != null)
                return false;
            if (lastNetworkConnectedAt != null ? !lastNetworkConnectedAt.equals(that.lastNetworkConnectedAt) : that.lastNetworkConnectedAt != null)
                return false;
            return lastNetworkDisconnectedAt != null ? lastNetworkDisconnectedAt.equals(that.lastNetworkDisconnectedAt) : that.lastNetworkDisconnectedAt == null;
        }

        @Override
        public int hashCode() {
            // Covers the same five strings as equals in the same order, with each null field
            // contributing 0.
            int result = networkType != null ? networkType.hashCode() : 0;
            result = 31 * result + (networkState != null ? networkState.hashCode() : 0);
            result = 31 * result + (networkOperator != null ? networkOperator.hashCode() : 0);
            result = 31 * result + (lastNetworkConnectedAt != null ? lastNetworkConnectedAt.hashCode() : 0);
            result = 31 * result + (lastNetworkDisconnectedAt != null ? lastNetworkDisconnectedAt.hashCode() : 0);
            return result;
        }
    }

    /**
     * Power health details object
     */
    public static class PowerHealth {

        /**
         * The string represent the source of power
         * */
        @SerializedName("power_source")
        public String powerSource;

        /**
         * The integer represent percentage of battery left
         * */
        @SerializedName("battery_percentage")
        public Integer batteryPercentage;

        /**
         * The string represent the charging status
         * */
        @SerializedName("charging_state")
        public String chargingStatus;

        /**
         * The boolean represent device is in power saving mode or not
         * */
        @SerializedName("is_power_saver")
        public Boolean isPowerSaverMode;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PowerHealth that = (PowerHealth) o;

            // batteryPercentage is a boxed Integer, so it is compared with equals rather than ==.
            // This keeps equal percentages equal even when they are separate Integer objects.
            if (batteryPercentage != null ? !batteryPercentage.equals(that.batteryPercentage) : that.batteryPercentage != null)
                return false;
            if (chargingStatus != null ? !chargingStatus.equals(that.chargingStatus) : that.chargingStatus != null)
                return false;
            if (powerSource != null ? !powerSource.equals(that.powerSource) : that.powerSource != null)
                return false;
            return isPowerSaverMode != null ? isPowerSaverMode.equals(that.isPowerSaverMode) : that.isPowerSaverMode == null;
        }

        @Override
        public int hashCode() {
            // Integer.hashCode is the int value itself, and Boolean.hashCode is 1231 for true or
            // 1237 for false. Worked example: with battery at 50 and the rest null, the result
            // goes 50, 1550, 48050, 1489550.
            int result = batteryPercentage != null ? batteryPercentage.hashCode() : 0;
            result = 31 * result + (chargingStatus != null ? chargingStatus.hashCode() : 0);
            result = 31 * result + (powerSource != null ? powerSource.hashCode() : 0);
            result = 31 * result + (isPowerSaverMode != null ? isPowerSaverMode.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PowerHealth{" +
                    "powerSource=" + powerSource +
                    ", batteryPercentage=" + batteryPercentage +
                    ", chargingStatus=" + chargingStatus +
                    ", isPowerSaverMode=" + isPowerSaverMode +
                    '}';
        }
    }

    /**
     * The device model object
     */
    public static class DeviceInfoHealth {
        /**
         * Device ID
         */
        @SerializedName("device_id")
        public String deviceID;

        /**
         * Device model
         */
        @SerializedName("device_model")
        public String model;

        /**
         * Device manufacturer
         */
        @SerializedName("device_manufacturer")
        public String manufacturer;

        /**
         * Operating system name
         */
        @SerializedName("os_name")
        public String osName;

        /**
         * Operating system version
         */
        @SerializedName("os_version")
        public String osVersion;

        /**
         * Current device time zone
         */
        @SerializedName("time_zone")
        public String timeZone;


        /**
         * SDK version
         */
        @SerializedName("sdk_version")
        public String sdkVersion;

        /**
         * Host application package name
         */
        @SerializedName("app_package_name")
        public String appPackageName;

        /**
         * Host application version
         */
        @SerializedName("app_version")
        public String appVersion;


        /**
         * Whether device has GooglePlay Services or not
         */
        @SerializedName("has_play_services")
        public boolean hasPlayServices;

        /**
         * Version of installed GooglePlay Services
         */
        @SerializedName("play_services_version")
        public String playServicesVersion;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeviceInfoHealth that = (DeviceInfoHealth) o;

            // The primitive hasPlayServices is checked first, and then the ten nullable strings
            // follow one by one.
            if (hasPlayServices != that.hasPlayServices) return false;
            if (deviceID != null ? !deviceID.equals(that.deviceID) : that.deviceID != null)
                return false;
            if (osName != null ? !osName.equals(that.osName) : that.osName != null) return false;
            if (osVersion != null ? !osVersion.equals(that.osVersion) : that.osVersion != null)
                return false;
            if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null)
                return false;
            if (appVersion != null ? !appVersion.equals(that.appVersion) : that.appVersion != null)
                return false;
            if (appPackageName != null ? !appPackageName.equals(that.appPackageName) : that.appPackageName != null)
                return false;
            if (model != null ? !model.equals(that.model) : that.model != null) return false;
            if (manufacturer != null ? !manufacturer.equals(that.manufacturer) : that.manufacturer != null)
                return false;
            if (timeZone != null ? !timeZone.equals(that.timeZone) : that.timeZone != null)
                return false;
            return playServicesVersion != null ? playServicesVersion.equals(that.playServicesVersion) : that.playServicesVersion == null;
        }

        @Override
        public int hashCode() {
            // Hashes the same eleven fields that equals compares. The primitive boolean adds 1 or
            // 0, and each null string adds 0.
            int result = deviceID != null ? deviceID.hashCode() : 0;
            result = 31 * result + (osName != null ? osName.hashCode() : 0);
            result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
            result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
            result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
            result = 31 * result + (appPackageName != null ? appPackageName.hashCode() : 0);
            result = 31 * result + (model != null ? model.hashCode() : 0);
            result = 31 * result + (manufacturer != null ? manufacturer.hashCode() : 0);
            result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
            result = 31 * result + (hasPlayServices ? 1 : 0);
            result = 31 * result + (playServicesVersion != null ? playServicesVersion.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Prints every field, including deviceID and the package name, so anything that logs
            // this string records those values too.
            return "DeviceInfoHealth{" +
                    "deviceID=" + deviceID +
                    ", model=" + model +
                    ", manufacturer=" + manufacturer +
                    ", osName=" + osName +
                    ", osVersion=" + osVersion +
                    ", timeZone=" + timeZone +
                    ", sdkVersion=" + sdkVersion +
                    ", appPackageName=" + appPackageName +
                    ", appVersion=" + appVersion +
                    ", hasPlayServices=" + hasPlayServices +
                    ", playServicesVersion=" + playServicesVersion +
                    '}';
        }
    }
}
