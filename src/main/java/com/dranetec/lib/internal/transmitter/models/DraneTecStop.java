/*
 * Holds a stop's location and a flag that starts false and can only be set true, through
 * updateStartTimeoutExpired, which returns the same stop for chaining.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * The stop the user is at, kept in preferences.
 */
public class DraneTecStop {

    @SerializedName("location")
    private DraneTecLocation location;

    @SerializedName("is_start_timeout_expired")
    private boolean isStartTimeoutExpired;

    public DraneTecStop(DraneTecLocation location) {
        this.location = location;
    }

    /**
     * Marks the stop as confirmed: the time to decide whether it started has run out.
     */
    public DraneTecStop updateStartTimeoutExpired() {
        this.isStartTimeoutExpired = true;
        return this;
    }
}
