package com.dranetec.lib.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * POJO class for Location like Location object found in android sdk but with difference in latitude and longitude field:
 * latitude is saved as coordinates[1] and longitude is saved as coordinates[0], as suggested by GeoJSON format
 */
public class GeoJSONLocation implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("coordinates")
    private double coordinates[];

    /**
     * GeoJSON order is longitude first. For example, lat 12.9 and lng 77.6 are stored as [77.6,
     * 12.9].
     */
    public GeoJSONLocation(double latitude, double longitude) {
        type = "Point";
        coordinates = new double[2];
        coordinates[0] = longitude;
        coordinates[1] = latitude;
    }

    /**
     * A null argument leaves type and coordinates null. isEmpty() then returns true, and the
     * coordinate getters throw NullPointerException.
     */
    public GeoJSONLocation(LatLng latLng) {
        if (latLng != null) {
            type = "Point";
            coordinates = new double[2];
            coordinates[0] = latLng.longitude;
            coordinates[1] = latLng.latitude;
        }
    }

    public GeoJSONLocation(Location location) {
        if (location != null) {
            type = "Point";
            coordinates = new double[2];
            coordinates[0] = location.getLongitude();
            coordinates[1] = location.getLatitude();
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * The getters below need at least two elements. This check only rules out null or zero length.
     */
    public boolean isEmpty() {
        return (coordinates == null || coordinates.length == 0);
    }

    @Override
    public String toString() {
        return "GeoJSONLocation{" +
                "type='" + type + '\'' +
                ", coordinates=" + Arrays.toString(coordinates) +
                '}';
    }

    public double getLatitude() {
        return this.coordinates[1];
    }

    public double getLongitude() {
        return this.coordinates[0];
    }

    public LatLng getLatLng() {
        return new LatLng(this.coordinates[1], this.coordinates[0]);
    }

    public String getDisplayString() {
        if (getCoordinates() == null) return null;
        // Values are shown to one decimal using the default locale. For example, lat 12.97 and lng
        // 77.59 give "13.0° N, 77.6° E", and lat -33.87 and lng -70.65 give "33.9° S, 70.7° W".
        return String.format("%.1f° %s, %.1f° %s", Math.abs(coordinates[1]), coordinates[1] < 0 ? "S" : "N",
                Math.abs(coordinates[0]), coordinates[0] < 0 ? "W" : "E");
    }

    @Override
    public int hashCode() {
        // A null type, as from a null LatLng or Location, hashes to 0.
        int result = this.type != null ? this.type.hashCode() : 0;
        result = result * 31 + Arrays.hashCode(this.coordinates);
        return result;
    }

    @Override
    public boolean equals(Object object) {

        if (object == this) {
            return true;
        }
        if (object == null || object.getClass() != this.getClass()) {
            return false;
        }

        double[] coord1 = this.coordinates;
        // A null coordinates array on either side is never equal, except through the identity
        // check above. Only the first two elements are compared, and type is ignored.
        if (coord1 == null) return false;
        double[] coord2 = ((GeoJSONLocation) object).coordinates;
        if (coord2 == null) return false;
        if (coord1[0] != coord2[0] || (coord1[1] != coord2[1])) {
            return false;
        }
        return true;
    }

}
