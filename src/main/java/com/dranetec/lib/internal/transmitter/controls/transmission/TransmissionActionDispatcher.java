/*
 * Wraps one transmission control so that a rule can return it: fire() hands back the same instance
 * every time, typed only as Object.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.ActionDispatcher;

/**
 * Fires the transmission control that its rule selects.
 */
public class TransmissionActionDispatcher implements ActionDispatcher {
    private final TransmissionControl transmissionControl;

    public TransmissionActionDispatcher(TransmissionControl transmissionControl) {
        this.transmissionControl = transmissionControl;
    }

    @Override
    public Object fire() {
        return transmissionControl;
    }
}
