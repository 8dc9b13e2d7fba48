/*
 * Gson request body pairing a completion time string with a location; both fields are set only in
 * the constructor and have no getters.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * Body of the complete-action calls.
 */
public class ActionCompletionModel {

    /**
     * Stored as given; no time format is checked here.
     */
    @SerializedName("completed_at")
    private String completedAt;

    @SerializedName("location")
    private DraneTecLocation location;

    public ActionCompletionModel(String completedAt, DraneTecLocation location) {
        this.completedAt = completedAt;
        this.location = location;
    }
}
