/*
 * Public-field record that Gson reads and writes as a whole; nothing here enforces the states, so
 * callers set the fields directly.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * The tracking session kept in preferences. trackingState is 0 stopped, 1 tracking, 2 paused;
 * -1 marks a record written before the state existed, which is read from isPaused/isTracking.
 */
public class UserTrackingSession {

    @SerializedName("tracking_state")
    public int trackingState = -1;

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("last_session_id")
    public String lastSessionId;

    @SerializedName("tracking_auto")
    public boolean trackingAuto;

    /**
     * Boxed, so it is null when never set, unlike the boolean flags, which default to false.
     */
    @SerializedName("heartbeat")
    public Long heartbeat;

    @SerializedName("is_first_location")
    public boolean isFirstLocation;

    @SerializedName("is_mock_session")
    public boolean isMockSession;

    @SerializedName("mock_action")
    public Action mockAction;

    @SerializedName("sdk_control_config_id")
    public String sdkControlConfigId;

    @SerializedName("is_paused")
    public boolean isPaused;

    @SerializedName("is_tracking")
    public boolean isTracking;
}
