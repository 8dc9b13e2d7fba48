/*
 * Callback handed the DeviceHealth after it changes.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.health.DeviceHealth;

public interface HealthChangedListener {
    void onHealthChanged(DeviceHealth deviceHealth);
}
