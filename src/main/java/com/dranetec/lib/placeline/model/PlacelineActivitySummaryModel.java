/*
 * Groups three ActivityDetails that Gson reads from JSON: distance, steps and duration, each
 * broken down by activity. They are exposed only through getters, so nothing here changes them
 * after deserialization.
 */
package com.dranetec.lib.placeline.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlacelineActivitySummaryModel implements Serializable{

    @SerializedName("distance_by_activity")
    ActivityDetails distanceByActivity;

    @SerializedName("steps_by_activity")
    ActivityDetails stepsByActivity;

    @SerializedName("duration_by_activity")
    ActivityDetails durationByActivity;

    /**
     * Returns null when the JSON lacked this key, because Gson leaves absent fields unset. The
     * same holds for the steps and duration getters, so callers must check before reading totals.
     */
    public ActivityDetails getDistanceByActivity() {
        return distanceByActivity;
    }

    public ActivityDetails getStepsByActivity() {
        return stepsByActivity;
    }

    public ActivityDetails getDurationByActivity() {
        return durationByActivity;
    }

    @Override
    public String toString() {
        return "PlacelineActivitySummaryModel{" +
                ", distanceByActivity=" + distanceByActivity +
                ", stepsByActivity=" + stepsByActivity +
                ", durationByActivity=" + durationByActivity +
                '}';
    }
}
