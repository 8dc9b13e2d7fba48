/*
 * Wraps a GeoJSONLocation with optional fix quality taken from an Android Location. Each fix value
 * is copied only when the Location says it has one and is null otherwise. distanceTo and getLatLng
 * check for missing coordinates before using the point, returning 0 or null instead of failing.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A GeoJSON point with the accuracy, speed and bearing of the fix it came from:
 * {"location": {"type": "Point", "coordinates": [lng, lat]}, "accuracy": m, "speed": m/s, "bearing": deg}.
 * The fix values are left out when unknown.
 */
public class ExpandedLocation implements Serializable {

    @SerializedName("location")
    private GeoJSONLocation location;

    @SerializedName("accuracy")
    private Float accuracy;

    @SerializedName("speed")
    private Float speed;

    @SerializedName("bearing")
    private Float bearing;

    /**
     * Leaves every field null; Gson fills whatever keys the JSON holds.
     */
    public ExpandedLocation() {
    }

    public ExpandedLocation(double latitude, double longitude) {
        location = new GeoJSONLocation(latitude, longitude);
    }

    public ExpandedLocation(Location location) {
        // Passed on even when the Location is null; only the fix values below are guarded.
        this.location = new GeoJSONLocation(location);
        if (location != null) {
            // The has* checks matter because Location returns 0 when no value exists, which would
            // otherwise be stored as a real 0 m, 0 m/s or 0 degrees.
            accuracy = location.hasAccuracy() ? location.getAccuracy() : null;
            speed = location.hasSpeed() ? location.getSpeed() : null;
            bearing = location.hasBearing() ? location.getBearing() : null;
        }
    }

    public GeoJSONLocation getGeoJSONLocation() {
        return location;
    }

    /**
     * Distance in metres to the given point; 0 when either point has no coordinates.
     */
    public float distanceTo(GeoJSONLocation other) {
        // A result of 0 can therefore mean either the same point or missing coordinates.
        if (location == null || location.isEmpty() || other == null || other.isEmpty())
            return 0;
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; a one-element array asks
        // for nothing more. Two points 0.01 degrees of latitude apart give about 1112 m.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                other.getLatitude(), other.getLongitude(), results);
        return results[0];
    }

    public LatLng getLatLng() {
        // Returns null rather than a LatLng when there are no coordinates, so map code must check
        // before placing a marker.
        return location == null || location.isEmpty() ? null : location.getLatLng();
    }

    @Override
    public String toString() {
        return "ExpandedLocation{" +
                "location=" + location +
                ", accuracy=" + accuracy +
                ", speed=" + speed +
                ", bearing=" + bearing +
                '}';
    }
}
