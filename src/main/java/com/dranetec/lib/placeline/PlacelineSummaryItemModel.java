/*
 * Holds one summary row, read by PlacelineSummaryAdapter: a drawable resource id for the icon, a
 * label and a formatted value string. It is Serializable so rows can be passed through Java
 * serialization.
 */
package com.dranetec.lib.placeline;

import java.io.Serializable;

public class PlacelineSummaryItemModel implements Serializable {

    /**
     * Package-private, so the adapter reads it directly rather than through the getter.
     */
    int activityIcon;
    String activityName;
    String activityMetaData;

    public PlacelineSummaryItemModel(int activityIcon, String activityName, String activityMetaData) {
        this.activityIcon = activityIcon;
        this.activityName = activityName;
        this.activityMetaData = activityMetaData;
    }

    /**
     * Leaves the icon at 0 and both strings null.
     */
    public PlacelineSummaryItemModel() {

    }

    public int getActivityIcon() {
        return activityIcon;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityMetaData() {
        return activityMetaData;
    }

    @Override
    public String toString() {
        return "PlacelineSummaryItemModel{" +
                "activityIcon=" + activityIcon +
                ", activityName='" + activityName + '\'' +
                ", activityMetaData='" + activityMetaData + '\'' +
                '}';
    }
}
