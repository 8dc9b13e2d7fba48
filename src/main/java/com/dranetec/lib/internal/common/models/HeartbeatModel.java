/*
 * Gson writes these three fields under the snake_case keys given in the annotations.
 */
package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the SDK heartbeat.
 */
public class HeartbeatModel {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("sdk_control_config_id")
    private String sdkControlConfigId;

    @SerializedName("location_mode")
    private String locationMode;

    public HeartbeatModel(String userId, String sdkControlConfigId, String locationMode) {
        this.userId = userId;
        this.sdkControlConfigId = sdkControlConfigId;
        // Values are stored as given; a null one is left out of the JSON under Gson's default
        // settings.
        this.locationMode = locationMode;
    }
}
