/*
 * Extends the user model with route data read from JSON: a distance string and two encoded
 * polylines, exposed only through getters.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

public class ExpandedUser extends User {

    @SerializedName("distance")
    private String distance;

    @SerializedName("time_aware_polyline")
    private String timeAwarePolyline;

    @SerializedName("encoded_polyline")
    private String encodedPolyline;

    public String getDistance() {
        return distance;
    }

    public String getTimeAwarePolyline() {
        return timeAwarePolyline;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    /**
     * The polylines are labelled mLocationTimeSeries and mRoute here, and distance is left out of
     * the text.
     */
    @Override
    public String toString() {
        return "ExpandedUser{" + super.toString() +
                ", mLocationTimeSeries='" + timeAwarePolyline + '\'' +
                ", mRoute='" + encodedPolyline + '\'' +
                '}';
    }
}
