/*
 * Models one stretch of a user's timeline, either a stop at a place, a trip by walking, driving,
 * cycling or running, or an unknown period with a reason. Gson fills the annotated fields from
 * JSON, or callers build it with the constructor or setters. The is* predicates classify the
 * segment from the activity type and the unknown reason. The formatting methods turn distance,
 * duration and timestamps into display text, and getDistanceAndDuration combines the first two
 * into one label.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.UnknownActivityReason;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Segment implements Serializable {

    /**
     * ID of segment
     */
    @SerializedName("id")
    private String id;

    /**
     * Type of segment - stops, drive, walk, etc..
     */
    @SerializedName("type")
    private UserActivity.ActivityType mActivityType;

    /**
     * Place of segment
     */
    @SerializedName("place")
    private Place place;

    /**
     * Start time of segment
     */
    @SerializedName("started_at")
    private Date startedAt;

    /**
     * End time of segment
     */
    @SerializedName("ended_at")
    private Date endedAt;

    /**
     * Distance of segment
     */
    @SerializedName("distance")
    private Float distance;

    /**
     * duration of segment
     */
    @SerializedName("duration")
    private Double duration;

    /**
     * number of steps during the segment
     */
    @SerializedName("step_count")
    private Integer stepCount;

    /**
     * Route of segment
     */
    @SerializedName("route")
    private String mRoute;

    /**
     * Stored as an unparsed string; no method here reads its contents.
     */
    @SerializedName("location_time_series")
    private String mLocationTimeSeries;

    @SerializedName("unknown_reason")
    private UnknownActivityReason mUnknownActivityReason;

    private int viewType;

    /**
     * Assigns every field as given. Unlike setUnknownActivityReason, it does not force the type to
     * UNKNOWN when a reason is passed, so the type and the reason can disagree.
     */
    public Segment(String id, UserActivity.ActivityType activityType, Place place, Date started_at, Date ended_at,
                   Float distance, Double duration, Integer stepCount, String route, String timeSeries,
                   UnknownActivityReason unknownActivityReason) {
        this.id = id;
        this.mActivityType = activityType;
        this.place = place;
        this.startedAt = started_at;
        this.endedAt = ended_at;
        this.distance = distance;
        this.duration = duration;
        this.stepCount = stepCount;
        this.mRoute = route;
        this.mLocationTimeSeries = timeSeries;
        this.mUnknownActivityReason = unknownActivityReason;
    }

    /**
     * Creates an empty segment with every field left at null, or zero for viewType, for Gson or
     * for setter-based building.
     */
    public Segment() {
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setActivityType(UserActivity.ActivityType activityType) {
        mActivityType = activityType;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public void setStepCount(Integer stepCount) {
        this.stepCount = stepCount;
    }

    public void setRoute(String route) {
        mRoute = route;
    }

    public void setLocationTimeSeries(String locationTimeSeries) {
        mLocationTimeSeries = locationTimeSeries;
    }

    /**
     * Setting a reason also switches the type to UNKNOWN, so isUnknown becomes true together with
     * the reason checks. A later setActivityType call replaces the type but leaves the reason in
     * place.
     */
    public void setUnknownActivityReason(UnknownActivityReason unknownActivityReason) {
        setActivityType(UserActivity.ActivityType.UNKNOWN);
        mUnknownActivityReason = unknownActivityReason;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Each type check calls equals on the constant, so a null activity type makes every such check
     * return false rather than throw.
     */
    public boolean isStop() {
        return UserActivity.ActivityType.STOP.equals(mActivityType);
    }

    public boolean isDrive() {
        return UserActivity.ActivityType.DRIVE.equals(mActivityType);
    }

    public boolean isWalk() {
        return UserActivity.ActivityType.WALK.equals(mActivityType);
    }

    public boolean isCycle() {
        return UserActivity.ActivityType.CYCLE.equals(mActivityType);
    }

    public boolean isRun() {
        return UserActivity.ActivityType.RUN.equals(mActivityType);
    }

    /**
     * Stops and unknown periods are not trips. Only the four moving activity types count.
     */
    public boolean isTrip() {
        return isWalk() || isDrive() || isCycle() || isRun();
    }

    public boolean isUnknown() {
        return UserActivity.ActivityType.UNKNOWN.equals(mActivityType);
    }

    public boolean isLocationDisabled() {
        return UnknownActivityReason.LOCATION_DISABLED.equals(mUnknownActivityReason);
    }

    public boolean isLocationPermissionDisabled() {
        return UnknownActivityReason.LOCATION_PERMISSION_DENIED.equals(mUnknownActivityReason);
    }

    public boolean isDeviceOff() {
        return UnknownActivityReason.DEVICE_OFF.equals(mUnknownActivityReason);
    }

    public boolean isSDKInActive() {
        return UnknownActivityReason.SDK_INACTIVE.equals(mUnknownActivityReason);
    }

    public boolean isActivityPermissionDenied() {
        return UnknownActivityReason.ACTIVITY_PERMISSION_DENIED.equals(mUnknownActivityReason);
    }

    public String getId() {
        return id;
    }

    public UserActivity.ActivityType getActivityType() {
        return mActivityType;
    }

    public Place getPlace() {
        return place;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    public Float getDistance() {
        return distance;
    }

    public Double getDuration() {
        return duration;
    }

    public Integer getStepCount() {
        return stepCount;
    }

    public String getRoute() {
        return mRoute;
    }

    public String getLocationTimeSeries() {
        return mLocationTimeSeries;
    }

    public UnknownActivityReason getUnknownActivityReason() {
        return mUnknownActivityReason;
    }

    /**
     * The distance is in metres. It is divided by 1000 and formatted with at most one decimal
     * digit, so 1530 becomes "1.5 km" and 2000 becomes "2 km". Unboxing requires distance to be
     * non-null.
     */
    public String getDistanceInKMS()
    {
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(distance/1000) + " km";
    }

    /**
     * A negative duration is replaced by the gap between the timestamps in seconds, and that value
     * is stored back into the field. For example, timestamps 90000 ms apart give 90.0. This needs
     * both dates set. The value is then truncated to whole seconds before formatting. Unboxing
     * requires duration to be non-null.
     */
    public String getFormatedDuration() {
        if (duration < 0) {
            duration = (double) (endedAt.getTime() - startedAt.getTime()) / 1000;
        }
        return Utils.getFormattedDurationString(duration.intValue());
    }

    /**
     * Always starts with the formatted duration. The "  |  " separator and the kilometre text are
     * added only when distance is present, giving for example "<duration>  |  1.5 km".
     */
    public String getDistanceAndDuration() {
        StringBuilder mDurationText = new StringBuilder();
        mDurationText.append(getFormatedDuration());
        if (distance != null) {
            mDurationText.append("  |  ");
            mDurationText.append(getDistanceInKMS());
        }
        return mDurationText.toString();
    }

    /**
     * Returns an empty string for null. Otherwise it formats with the final "MMM d, yyyy"
     * formatter, which uses the default locale and time zone.
     */
    public String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf = new SimpleDateFormat("MMM d, yyyy");
        return sdf.format(date);
    }

    /**
     * Returns an empty string for null. Otherwise it formats as a 12-hour clock time with an AM/PM
     * marker, such as "3:07 PM", using the final formatter, which has the default time zone.
     */
    public String formatTime(Date time) {
        if (time == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf = new SimpleDateFormat("h:mm a");
        return sdf.format(time);
    }
}
