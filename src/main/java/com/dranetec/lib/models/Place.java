/*
 * Holds a place's name, address and GeoJSON point, set piece by piece through setters, and derives
 * display text. getDisplayText prefers the name while getPlaceDisplayString prefers the address
 * and falls back to coordinates, so the two can return different text for the same place.
 */
package com.dranetec.lib.models;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.io.Serializable;

/**
 * A named place: {"name": ..., "address": ..., "location": {"type": "Point", "coordinates": [lng, lat]}}.
 */
public class Place implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("location")
    private GeoJSONLocation location;

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GeoJSONLocation getLocation() {
        return location;
    }

    public void setLocation(GeoJSONLocation location) {
        this.location = location;
    }

    /**
     * Each setLocation overload replaces the point with a newly built GeoJSONLocation.
     */
    public void setLocation(double latitude, double longitude) {
        this.location = new GeoJSONLocation(latitude, longitude);
    }

    public void setLocation(Location location) {
        this.location = new GeoJSONLocation(location);
    }

    /**
     * A place with no location to put on a map.
     */
    public boolean isEmpty() {
        // Looks only at the location, so a place with a name and address but no point still counts
        // as empty.
        return location == null || location.isEmpty();
    }

    /**
     * The name, or the address when there is no name.
     */
    public String getDisplayText() {
        // With name "Office" the result is "Office"; with an empty name it is the address, which
        // may itself be null.
        return HTTextUtils.isEmpty(name) ? address : name;
    }

    /**
     * The address, else the name, else the coordinates as text; null when the place has none.
     */
    public String getPlaceDisplayString() {
        // With no address and name "Depot" the result is "Depot"; with neither, the point's own
        // display string is used.
        if (!HTTextUtils.isEmpty(address))
            return address;
        if (!HTTextUtils.isEmpty(name))
            return name;
        return location == null || location.isEmpty() ? null : location.getDisplayString();
    }

    @Override
    public String toString() {
        return "Place{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", location=" + location +
                '}';
    }
}
