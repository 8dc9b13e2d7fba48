package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * How the user travels, for an ETA. toString gives the name sent to the server.
 */
public enum VehicleType {
    @SerializedName("car")
    CAR("car"),
    @SerializedName("motorcycle")
    MOTORCYCLE("motorcycle"),
    @SerializedName("bicycle")
    BICYCLE("bicycle"),
    @SerializedName("walk")
    WALK("walk");

    private final String type;

    VehicleType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
