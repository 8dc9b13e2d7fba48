/*
 * Holds a user activity segment read from JSON: start and end times, an activity type from
 * UserActivity, an explanatory reason and a step count. Its fields are public and also exposed
 * through getters.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.io.Serializable;
import java.util.Date;

public class Activity implements Serializable {
    @SerializedName("started_at")
    public Date startedAt;
    @SerializedName("ended_at")
    public Date endedAt;
    @SerializedName("type")
    public UserActivity.ActivityType type;


    @SerializedName("unknown_reason")
    public String reason;//informs when type is unknown

    @SerializedName("step_count")
    public int stepCount;

    public Activity() {
    }

    public int getStepCount() {
        return stepCount;
    }

    public String getReason() {
        return reason;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    /**
     * Calling equals on the constant means a null type yields false. isDrive works the same way.
     */
    public boolean isStop() {
        return UserActivity.ActivityType.STOP.equals(type);
    }

    public boolean isDrive() {
        return UserActivity.ActivityType.DRIVE.equals(type);
    }

    public UserActivity.ActivityType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Activity{" +
                "startedAt=" + startedAt +
                ", endedAt=" + endedAt +
                ", type=" + type +
                ", reason='" + reason + '\'' +
                ", stepCount=" + stepCount +
                '}';
    }
}
