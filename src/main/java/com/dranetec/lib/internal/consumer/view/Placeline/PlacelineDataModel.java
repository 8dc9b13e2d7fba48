/*
 * Holds one day's timeline for a user as parsed by Gson: it extends User with the timeline date as
 * raw text, the list of actions, an activity summary and the ordered list of Segment entries read
 * from the "placeline" key. Its getters return the parsed list objects themselves rather than
 * copies. Its toString prints its own fields first and then appends the User representation.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.User;
import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;

import java.util.List;

public class PlacelineDataModel extends User {

    /**
     * Kept as the raw JSON string. No date parsing is applied here, unlike the Date fields in
     * Segment.
     */
    @SerializedName("timeline_date")
    private String date;

    @SerializedName("actions")
    private List<Action> mActions;

    @SerializedName("activity_summary")
    private PlacelineActivitySummaryModel mActivitySummaryModel;

    @SerializedName("placeline")
    private List<Segment> segmentList;

    public String getDate() {
        return date;
    }

    public List<Action> getActions() {
        return mActions;
    }

    public PlacelineActivitySummaryModel getActivitySummaryModel() {
        return mActivitySummaryModel;
    }

    public List<Segment> getSegmentList() {
        return segmentList;
    }

    @Override
    public String toString() {
        // The text ends with super.toString(), so the inherited User fields follow this class's
        // fields.
        return "PlacelineDataModel{" +
                "mActions=" + mActions +
                ", mActivitySummaryModel=" + mActivitySummaryModel +
                ", segmentList=" + segmentList +
                ", date='" + date + '\'' +
                "} " + super.toString();
    }
}
