/*
 * Gson target for one predicate's value; the getter returns null when the JSON has no
 * "transmission_control" key.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.google.gson.annotations.SerializedName;

/**
 * Value of one transmission predicate: {"transmission_control": {...}}.
 */
public class TransmissionControlResult {
    @SerializedName("transmission_control")
    private TransmissionControl transmissionControl;

    public TransmissionControl getTransmissionControl() {
        return transmissionControl;
    }
}
