/*
 * Each constant carries its JSON name twice: @SerializedName controls what Gson reads and writes,
 * and the constructor argument is what getType returns, so both must change together when a value
 * is renamed.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * Why an activity is unknown. The JSON value, also given by getType(), is the lower-case name.
 */
public enum UnknownActivityReason {
    @SerializedName("no_reason")
    NO_REASON("no_reason"),
    @SerializedName("sdk_inactive")
    SDK_INACTIVE("sdk_inactive"),
    @SerializedName("location_disabled")
    LOCATION_DISABLED("location_disabled"),
    @SerializedName("location_permission_denied")
    LOCATION_PERMISSION_DENIED("location_permission_denied"),
    @SerializedName("activity_permission_denied")
    ACTIVITY_PERMISSION_DENIED("activity_permission_denied"),
    @SerializedName("device_off")
    DEVICE_OFF("device_off"),
    /**
     * Gson reads a reason string that matches no constant as null rather than failing.
     */
    @SerializedName("activity_unknown")
    ACTIVITY_UNKNOWN("activity_unknown");

    private final String type;

    UnknownActivityReason(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
