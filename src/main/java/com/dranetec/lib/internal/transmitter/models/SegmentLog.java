/*
 * Read-only Gson model of a segment's two timestamps, kept as strings; nothing sets them except
 * parsing.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;

/**
 * Start and end times of an activity segment.
 */
public class SegmentLog {

    @SerializedName("started_at")
    private String startedAt;

    @SerializedName("ended_at")
    private String endedAt;

    public String getStartedAt() {
        return startedAt;
    }

    public String getEndedAt() {
        return endedAt;
    }
}
