/*
 * The lowercase value is what toString and string concatenation produce.
 */
package com.dranetec.lib.internal.common.models;

/**
 * How the user travels, for an ETA. toString gives the name sent to the server.
 */
public enum VehicleType {
    CAR("car"),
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
