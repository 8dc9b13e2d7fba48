/*
 * Holds one user activity reading (a type, a confidence, a creation timestamp, an optional
 * transition string and an optional unknown reason) and converts between Google Play services
 * activity codes and the ActivityType enum. The int-taking constructors run Play services activity
 * and transition codes through getActivityType and getActivityTransition, and getDetectedActivity
 * turns the enum back into a DetectedActivity. Gson annotations set the JSON names, and
 * Serializable lets instances travel as intent extras. Equality and hashing look only at type.
 */
package com.dranetec.lib.internal.transmitter.models;

import android.support.annotation.NonNull;

import com.google.android.gms.location.DetectedActivity;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.UnknownActivityReason;

import java.io.Serializable;

public class UserActivity implements Serializable {

    @SerializedName("type")
    public ActivityType type;

    @SerializedName("confidence")
    public int confidence;

    @SerializedName("recorded_at")
    public String recordedAt;

    @SerializedName("unknown_reason")
    public UnknownActivityReason unknownReason;

    public static final int ACTIVITY_HIGH_CONFIDENCE_THRESHOLD = 50;

    public static final int ACTIVITY_HISTORY_COUNT_THRESHOLD = 3;

    public static final long ACTIVITY_HISTORY_TIME_THRESHOLD = 1000 * 60 * 2;

    public static final double ACTIVITY_CONFIDENCE_WEIGHT_THRESHOLD = 0.4;

    public static final int ACTIVITY_HIGH_CONFIDENCE_COUNT_THRESHOLD = 3;

    private String transition;

    public enum ActivityType {
        @SerializedName("drive")
        DRIVE("drive"),
        @SerializedName("cycle")
        CYCLE("cycle"),
        @SerializedName("on_foot")
        ON_FOOT("on_foot"),
        @SerializedName("stop")
        STOP("stop"),
        @SerializedName("unknown")
        UNKNOWN("unknown"),
        @SerializedName("walk")
        WALK("walk"),
        @SerializedName("run")
        RUN("run");

        private String type;

        ActivityType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * When Gson deserializes this class it uses this no-arg constructor, so any field missing from
     * the JSON keeps UNKNOWN, confidence 0 and the timestamp taken here.
     */
    public UserActivity() {
        this(ActivityType.UNKNOWN, 0);
    }

    public UserActivity(ActivityType type, int confidence) {
        this.type = type;
        this.confidence = confidence;
        // recordedAt is stamped by DateTimeUtility.getCurrentTime() when the object is built;
        // every constructor except the copy constructor does this, the no-arg and int-taking ones
        // by delegation.
        this.recordedAt = DateTimeUtility.getCurrentTime();
    }

    public UserActivity(ActivityType type, int confidence, String transition) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.transition = transition;
    }

    public UserActivity(int activityType, int confidence) {
        this(getActivityType(activityType), confidence);
    }

    /**
     * A transition code other than the enter or exit constant becomes "Unknown", for which isEnter
     * and isExit both return false.
     */
    public UserActivity(int activityType, int confidence, int transition) {
        this(getActivityType(activityType), confidence, getActivityTransition(transition));
    }

    public UserActivity(ActivityType type, int confidence, UnknownActivityReason unknownReason) {
        this.type = type;
        this.confidence = confidence;
        this.recordedAt = DateTimeUtility.getCurrentTime();
        this.unknownReason = unknownReason;
    }

    public UserActivity(@NonNull DetectedActivity detectedActivity) {
        this(getActivityType(detectedActivity.getType()), detectedActivity.getConfidence());
    }

    /**
     * Copies only type, confidence and recordedAt, keeping the source's timestamp instead of
     * taking a new one; transition and unknownReason stay null in the copy.
     */
    protected UserActivity(UserActivity userActivityToCopy) {
        this.type = userActivityToCopy.getType();
        this.confidence = userActivityToCopy.getConfidence();
        this.recordedAt = userActivityToCopy.getRecordedAt();
    }

    public ActivityType getType() {
        return type;
    }

    public String getActivityString() {
        return type.toString();
    }

    public int getConfidence() {
        return confidence;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    /**
     * Returns this so calls can be chained; confidence and recordedAt are left unchanged.
     */
    public UserActivity setType(ActivityType activityType) {
        this.type = activityType;
        return this;
    }

    /**
     * The reverse of getActivityType: UNKNOWN maps to DetectedActivity.UNKNOWN.
     */
    public DetectedActivity getDetectedActivity() {
        int detectedType;
        // A null type throws NullPointerException from this switch. Round trip:
        // DetectedActivity.STILL becomes STOP in getActivityType and STOP becomes STILL here, but
        // any code that getActivityType sent to UNKNOWN comes back as DetectedActivity.UNKNOWN, so
        // the original code is lost.
        switch (this.type) {
            case DRIVE:
                detectedType = DetectedActivity.IN_VEHICLE;
                break;
            case CYCLE:
                detectedType = DetectedActivity.ON_BICYCLE;
                break;
            case ON_FOOT:
                detectedType = DetectedActivity.ON_FOOT;
                break;
            case STOP:
                detectedType = DetectedActivity.STILL;
                break;
            case WALK:
                detectedType = DetectedActivity.WALKING;
                break;
            case RUN:
                detectedType = DetectedActivity.RUNNING;
                break;
            default:
                detectedType = DetectedActivity.UNKNOWN;
        }
        return new DetectedActivity(detectedType, this.confidence);
    }

    public boolean isUnknown() {
        // Gives the same result as isUnknownActivity; calling equals on the constant means a null
        // type yields false instead of throwing.
        return ActivityType.UNKNOWN.equals(getType());
    }

    public String getTransition() {
        return transition;
    }

    public boolean isEnter() {
        // Exact, case-sensitive match against the string getActivityTransition returns for the
        // enter code; isExit checks "Exit" the same way.
        return !HTTextUtils.isEmpty(transition) && transition.equals("Enter");
    }

    public boolean isExit() {
        return !HTTextUtils.isEmpty(transition) && transition.equals("Exit");
    }

    /**
     * Any code not listed, including out-of-range ints, maps to UNKNOWN rather than failing.
     */
    public static ActivityType getActivityType(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return ActivityType.DRIVE;
            case DetectedActivity.ON_BICYCLE:
                return ActivityType.CYCLE;
            case DetectedActivity.ON_FOOT:
                return ActivityType.ON_FOOT;
            case DetectedActivity.STILL:
                return ActivityType.STOP;
            case DetectedActivity.WALKING:
                return ActivityType.WALK;
            case DetectedActivity.RUNNING:
                return ActivityType.RUN;
            default:
                return ActivityType.UNKNOWN;
        }
    }

    public static String getActivityTransition(int transition) {
        switch (transition) {
            case com.google.android.gms.location.ActivityTransition.ACTIVITY_TRANSITION_ENTER:
                return "Enter";
            case com.google.android.gms.location.ActivityTransition.ACTIVITY_TRANSITION_EXIT:
                return "Exit";
            default:
                return "Unknown";
        }
    }

    public UnknownActivityReason getUnknownReason() {
        return unknownReason;
    }

    public void setUnknownReason(UnknownActivityReason unknownReason) {
        this.unknownReason = unknownReason;
    }

    public boolean isUnknownActivity() {
        return getType() == ActivityType.UNKNOWN;
    }

    public boolean isStop() {
        return getType() == ActivityType.STOP;
    }

    public boolean isDrive() {
        return getType() == ActivityType.DRIVE;
    }

    public boolean isWalk() {
        return getType() == ActivityType.WALK;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        UserActivity that = (UserActivity) o;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Leaves out transition and unknownReason, so two activities can print alike while
        // differing in those fields.
        return "UserActivity{" +
                "type=" + type +
                ", confidence=" + confidence +
                ", recordedAt=" + recordedAt +
                '}';
    }
}
