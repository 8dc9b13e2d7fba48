package com.dranetec.lib.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.transmitter.models.SegmentLog;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * POJO for activity segment represents a segment for a particular user activity
 */
public class ActivitySegment extends UserActivity {

    @Expose(serialize = false, deserialize = false)
    private int id;

    @SerializedName("user_id")
    public String userId;

    /**
     * Each new instance gets a fresh random lookup id unless setLookupId replaces it.
     */
    @SerializedName("lookup_id")
    public String lookupId = UUID.randomUUID().toString();

    /**
     * Field initializers run after the superclass constructor, so startedAt takes whatever
     * recordedAt that constructor left behind.
     */
    @SerializedName("started_at")
    public String startedAt = getRecordedAt();

    @SerializedName("ended_at")
    public String endedAt;

    @SerializedName("step_count")
    private int stepCount;

    @SerializedName("step_distance")
    private int stepDistance;

    public ActivitySegment(UserActivity userActivity) {
        super(userActivity);
        this.unknownReason = userActivity.unknownReason;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLookupId() {
        return lookupId;
    }

    public void setLookupId(String lookupId) {
        this.lookupId = lookupId;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public String getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(String endedAt) {
        this.endedAt = endedAt;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getStepDistance() {
        return stepDistance;
    }

    public void setStepDistance(int stepDistance) {
        this.stepDistance = stepDistance;
    }

    @Override
    public boolean isUnknown() {
        return ActivityType.UNKNOWN.equals(getType());
    }

    public boolean isUnknownWithNoReason() {
        // This is true only when the type is UNKNOWN and the reason is exactly NO_REASON. A null
        // reason gives false.
        return isUnknown() && unknownReason != null && unknownReason == UnknownActivityReason.NO_REASON;
    }

    /**
     * A null log changes nothing. An empty start or end time is skipped, so the existing value is
     * kept rather than blanked.
     */
    public void setActivitySegmentDetails(SegmentLog segmentLog) {
        if (segmentLog == null) return;

        if (!HTTextUtils.isEmpty(segmentLog.getStartedAt()))
            this.startedAt = segmentLog.getStartedAt();

        if (!HTTextUtils.isEmpty(segmentLog.getEndedAt()))
            this.endedAt = segmentLog.getEndedAt();
    }

    /**
     * Checks if this(current) ActivitySegment is of higher priority and ends the latest ActivitySegment created
     *
     * @param other another activity segment
     * @return true if this(current) ActivitySegment is of higher priority, false otherwise
     */
    public boolean isUnknownActivityOfHigherPriority(ActivitySegment other) {
        // Earlier entries rank higher. indexOf returns -1 for a reason not in this list, which
        // makes that reason compare above every listed one.
        List<UnknownActivityReason> orderOfPriority = Arrays.asList(
                UnknownActivityReason.LOCATION_DISABLED,
                UnknownActivityReason.LOCATION_PERMISSION_DENIED,
                UnknownActivityReason.ACTIVITY_PERMISSION_DENIED,
                UnknownActivityReason.DEVICE_OFF,
                UnknownActivityReason.SDK_INACTIVE
        );
        // If both unknown activities are of the same activity type
        if (other.type == this.type && other.type == ActivityType.UNKNOWN) {
            if (other.isUnknownWithNoReason() && this.isUnknownWithNoReason()) {
                // If both unknown activities are of type - UnknownActivityReason.NO_REASON: ignore current activity
                return false;
            } else if (!other.isUnknownWithNoReason() && !this.isUnknownWithNoReason()) {
                // If both unknown activities are of type - other than UnknownActivityReason.NO_REASON
                // current activity replaces previous activity only if current activity is of higher priority
                Integer thisIndex = orderOfPriority.indexOf(this.unknownReason);
                Integer otherIndex = orderOfPriority.indexOf(other.unknownReason);
                // A lower index wins, and ties favour this segment. For example,
                // this=LOCATION_DISABLED (0) against other=DEVICE_OFF (3) gives 0 <= 3, so the
                // result is true.
                return thisIndex <= otherIndex;
            } else {
                // One unknown activity is of type NO_REASON and another is of any other type:
                // current activity should always replace previous activity
                return true;
            }
        }
        // It returns false when the types differ or both segments are known activity types.
        return false;
    }

    /**
     * Checks if type and unknownReason is same in both the current object of ActivitySegment
     * and a new ActivitySegment
     *
     * @param other another activity segment
     * @return true if both the activity types and unknownReason matches, otherwise false
     */
    public boolean hasSameType(ActivitySegment other) {
        // The reason is compared only for UNKNOWN. Two segments of any other matching type count
        // as the same whatever their reasons.
        if ((this.type == other.type)) {
            if (this.type == ActivityType.UNKNOWN) {
                return this.unknownReason == other.unknownReason;
            } else {
                return true;
            }
        } else
            return false;
    }

    /**
     * Only SDK_INACTIVE and DEVICE_OFF count as inactive. Other unknown reasons and all known
     * types give false.
     */
    public boolean isInactiveSegment() {
        if (isUnknown()) {
            return (unknownReason == UnknownActivityReason.SDK_INACTIVE
                    || unknownReason == UnknownActivityReason.DEVICE_OFF);
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality is the superclass fields plus userId. id, lookupId, times and step values are
        // ignored.
        if (!super.equals(o)) return false;

        ActivitySegment that = (ActivitySegment) o;

        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        // hashCode uses the same fields as equals, so equal segments hash alike.
        int result = super.hashCode();
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ActivitySegment{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", lookupId='" + lookupId + '\'' +
                ", startedAt='" + startedAt + '\'' +
                ", endedAt='" + endedAt + '\'' +
                ", stepCount=" + stepCount +
                ", stepDistance=" + stepDistance +
                ", type=" + type +
                ", unknownReason=" + unknownReason +
                ", confidence=" + confidence +
                ", recordedAt='" + recordedAt + '\'' +
                '}';
    }
}
