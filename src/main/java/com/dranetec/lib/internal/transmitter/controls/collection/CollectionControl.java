/*
 * Holds three optional Integer collection settings for location and activity, which Gson reads and
 * writes under dotted JSON keys; the class is also Serializable. The constructor is private, so in
 * code instances come only from getDefault, while Gson fills the fields reflectively. Only
 * locationFrequency has a setter. equals and hashCode compare all three fields and treat null as a
 * value, so two controls with the same settings behave alike as map keys or set members.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionControl
        implements Serializable {

    /**
     * Each dotted name is one literal JSON key, not a nested path, so the incoming JSON must
     * contain the key "location.collection_frequency" exactly.
     */
    @SerializedName("location.collection_frequency")
    private Integer locationFrequency;
    @SerializedName("location.displacement")
    private Integer locationDisplacement;
    @SerializedName("activity.collection_frequency")
    private Integer activityFrequency;

    /**
     * These constants are used only by getDefault; a deserialized control whose JSON lacks a key
     * keeps null for that field rather than taking these values.
     */
    public static final Integer DEFAULT_LOCATION_FREQUENCY = 10;
    public static final Integer DEFAULT_LOCATION_DISPLACEMENT = 30;
    public static final Integer DEFAULT_ACTIVITY_FREQUENCY = 5;

    private CollectionControl(Integer locationFrequency,
                              Integer locationDisplacement,
                              Integer activityFrequency) {
        this.locationFrequency = locationFrequency;
        this.locationDisplacement = locationDisplacement;
        this.activityFrequency = activityFrequency;
    }

    public Integer getLocationFrequency() {
        return locationFrequency;
    }

    public void setLocationFrequency(Integer locationFrequency) {
        this.locationFrequency = locationFrequency;
    }

    public Integer getLocationDisplacement() {
        return locationDisplacement;
    }

    public Integer getActivityFrequency() {
        return activityFrequency;
    }

    public static CollectionControl getDefault() {
        return new CollectionControl(DEFAULT_LOCATION_FREQUENCY,
                DEFAULT_LOCATION_DISPLACEMENT,
                DEFAULT_ACTIVITY_FREQUENCY);
    }

    @Override
    public String toString() {
        return "CollectionControl{" +
                "locationFrequency=" + locationFrequency +
                ", locationDisplacement=" + locationDisplacement +
                ", activityFrequency=" + activityFrequency +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain CollectionControl.
        if (o == null || getClass() != o.getClass()) return false;

        CollectionControl that = (CollectionControl) o;

        // Two nulls count as equal here, and a null never equals a set value.
        if (locationFrequency != null ? !locationFrequency.equals(that.locationFrequency) : that.locationFrequency != null)
            return false;
        if (locationDisplacement != null ? !locationDisplacement.equals(that.locationDisplacement) : that.locationDisplacement != null)
            return false;
        return activityFrequency != null ? activityFrequency.equals(that.activityFrequency) : that.activityFrequency == null;

    }

    @Override
    public int hashCode() {
        // A null field adds 0, which matches equals treating two nulls as equal; for the defaults
        // the result is 10, then 31*10+30 = 340, then 31*340+5 = 10545.
        int result = locationFrequency != null ? locationFrequency.hashCode() : 0;
        result = 31 * result + (locationDisplacement != null ? locationDisplacement.hashCode() : 0);
        result = 31 * result + (activityFrequency != null ? activityFrequency.hashCode() : 0);
        return result;
    }
}
