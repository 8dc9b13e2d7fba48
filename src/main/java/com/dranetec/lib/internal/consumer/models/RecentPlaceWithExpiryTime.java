/*
 * Pairs a place with the moment it was used and stores that moment as epoch milliseconds, which
 * Gson writes under creation_time; the place selector reads the place back for its history rows.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Place;

import java.util.Date;

/**
 * A recently used place and when it was used (epoch milliseconds in JSON).
 */
public class RecentPlaceWithExpiryTime {

    @SerializedName("place")
    private Place place;

    @SerializedName("creation_time")
    private long creationTime;

    public RecentPlaceWithExpiryTime(Place place, Date creationDate) {
        this.place = place;
        this.creationTime = creationDate.getTime();
    }

    public Place getPlace() {
        return place;
    }

    public Date getCreationDate() {
        // A fresh Date is built on each call from the stored milliseconds.
        return new Date(creationTime);
    }
}
