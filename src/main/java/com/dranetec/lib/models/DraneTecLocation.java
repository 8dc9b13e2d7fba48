package com.dranetec.lib.models;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

/**
 * A location with a local id that is never serialized and a recorded-at timestamp.
 */
public class DraneTecLocation extends ExpandedLocation {

    //<editor-fold desc="Fields and Constructors">

    @Expose(serialize = false, deserialize = false)
    private Integer id;

    @SerializedName("recorded_at")
    private String recordedAt;

    /**
     * Private, so outside code must use a constructor that sets recordedAt. Reflection-based
     * deserializers can still use it.
     */
    private DraneTecLocation() {
    }

    /**
     * Primary constructor to create DraneTecLocation.
     *
     * @param latitude  double represents latitude to be set
     * @param longitude double represents longitude to be set
     */
    public DraneTecLocation(double latitude, double longitude) {
        super(latitude, longitude);
        // recordedAt is the time this object was created, not the fix time of the coordinates.
        recordedAt = DateTimeUtility.getCurrentTime();
    }

    /**
     * Constructor that builds DraneTecLocation object from Android Location
     *
     * @param location Android Location Object
     */
    public DraneTecLocation(Location location) {
        this(location, null);
    }

    public DraneTecLocation(Location location, String parent) {
        super(location);
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public DraneTecLocation(Location location, String parent, String recordedAt) {
        this(location, parent);
        // The delegated constructor sets the current time first, then the given value overwrites
        // it. A null value is stored as null.
        this.recordedAt = recordedAt;
    }

    //</editor-fold>

    //<editor-fold desc="Getters and Setters">
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }
    //</editor-fold>

    //<editor-fold desc="Helper Functions">

    public float distanceTo(@NonNull DraneTecLocation location) {
        // This returns 0 when either side has no GeoJSON location, so 0 does not prove the two
        // points coincide.
        if (this.getGeoJSONLocation() == null || location.getGeoJSONLocation() == null) return 0;
        return this.distanceTo(location.getGeoJSONLocation());
    }

    public boolean isLocationNull() {
        // This is true when the GeoJSON location is missing or its coordinates are null or empty.
        return this.getGeoJSONLocation() == null || this.getGeoJSONLocation().isEmpty();
    }

    //</editor-fold>

    //<editor-fold desc="Override Functions">
    @Override
    public String toString() {
        return "DraneTecLocation{" +
                "id=" + id +
                ", recordedAt='" + recordedAt + '\'' +
                "} " + super.toString();
    }
    //</editor-fold>
}
