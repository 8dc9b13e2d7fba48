/*
 * Holds one decoded trail point as latitude, longitude and a time kept as epoch milliseconds,
 * which Gson writes under the keys lat, lng and time. The polyline decoder creates these points,
 * and callers read them back as plain numbers, as a Date or as an Android Location.
 */
package com.dranetec.lib.internal.consumer.models;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One point of a time-aware polyline: latitude, longitude and the time it was recorded (epoch
 * milliseconds in JSON).
 */
public class GPXLog implements Serializable {

    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    @SerializedName("time")
    private long time;

    public GPXLog(double lat, double lng, Date date) {
        this.lat = lat;
        this.lng = lng;
        // Only the millisecond value is kept, so later changes to the passed Date don't reach this
        // point.
        this.time = date.getTime();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Date getDate() {
        // A fresh Date is built on each call, so changing it leaves the stored time as it was.
        return new Date(time);
    }

    /**
     * The point as a fix from the given provider, stamped with its recorded time.
     */
    public Location getLocation(String provider) {
        // Only position and time are set; accuracy, speed and bearing stay unset.
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    @Override
    public String toString() {
        return "GPXLog{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", time=" + time +
                '}';
    }
}
