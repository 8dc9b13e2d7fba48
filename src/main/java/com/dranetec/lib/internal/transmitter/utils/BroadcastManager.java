/*
 * Contract for announcing SDK changes to the host app; every method takes the device id the change
 * belongs to.
 */
package com.dranetec.lib.internal.transmitter.utils;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * Tells the app of tracking, location, activity and action changes.
 */
public interface BroadcastManager {
    void userCurrentLocationBroadcast(DraneTecLocation draneTecLocation, String deviceId);

    void userCurrentActivityChange(UserActivity activity, String deviceId);

    void userTrackingStartedBroadcast(String deviceId);

    void userTrackingEndedBroadcast(String deviceId);

    /**
     * Assignment and completion also pass a lookup id, while cancellation passes only the action
     * id.
     */
    void userActionAssignedBroadcast(String deviceId, String actionId, String lookupId);

    void userActionCompletedBroadcast(String deviceId, String actionId, String lookupId);

    void userActionCancelledBroadcast(String deviceId, String actionId);
}
