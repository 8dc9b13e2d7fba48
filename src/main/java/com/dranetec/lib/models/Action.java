/*
 * Models one action as read from JSON through Gson's SerializedName mappings: its type and status
 * strings, timestamps, places, routes, user, and attached location, activity and health snapshots.
 * Plain getters return the stored fields, while the derived helpers compare the status strings
 * with the constants below ignoring case, compute durations from createdAt and completedAT,
 * convert distance to kilometres or miles, and build share text from the ETA and tracking URL. The
 * class has no setters, so callers only read its values. The pending_actions key nests further
 * Action objects of the same shape.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Action implements Serializable {
    public static final String TYPE_PICKUP = "pickup";
    public static final String TYPE_VISIT = "visit";
    public static final String TYPE_STOPOVER = "stopover";
    public static final String TYPE_DROPOFF = "dropoff";
    public static final String TYPE_DELIVERY = "delivery";
    public static final String TYPE_TASK = "task";
    public static final String TYPE_TRIP = "trip";
    public static final String TYPE_SOS = "sos";
    public static final String TYPE_MEETUP = "meetup";

    /**
     * Status values. isCreated, isCompleted and isCanceled match status against these ignoring
     * case, and they count each auto variant the same as its plain counterpart.
     */
    public static final String STATUS_CREATED = "created";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_AUTO_COMPLETED = "autocompleted";
    public static final String STATUS_CANCELED = "canceled";
    public static final String STATUS_AUTO_CANCELED = "autocanceled";

    /**
     * Arrival status values. isArriving and isArrived match arrivalStatus against the first two,
     * ignoring case.
     */
    public static final String ARRIVAL_STATUS_USER_ARRIVING = "arriving";
    public static final String ARRIVAL_STATUS_USER_ARRIVED = "arrived";
    public static final String ARRIVAL_STATUS_USER_ON_THE_WAY = "on_the_way";
    public static final String ARRIVAL_STATUS_LEAVING_NOW = "leaving_now";
    public static final String ARRIVAL_STATUS_MOVING_AWAY = "moving_away";

    @SerializedName("collection_id")
    private String collectionId;

    @SerializedName("type")
    private String type;

    @SerializedName("user")
    private BaseUser user;

    @SerializedName("metadata")
    private Object metadata;

    @SerializedName("id")
    private String id;

    @SerializedName("tracking_url")
    private String trackingURL;

    @SerializedName("completed_annotation")
    private String completedAnnotation;

    @SerializedName("is_autocomplete_at_expected_place")
    private boolean isAutoCompleteAtExpectedPlace;

    @SerializedName("is_autocomplete_at_creation")
    private boolean isAutoCompleteAtCreation;

    @SerializedName("status")
    private String status;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("expected_at")
    private Date expectedAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("completed_place")
    private Place completedPlace;

    @SerializedName("expected_place")
    private Place expectedPlace;

    @SerializedName("arrival_status")
    private String arrivalStatus;

    @SerializedName("eta")
    private Date eta;

    @SerializedName("eta_at_creation")
    private Date etaAtCreation;

    /**
     * Boxed so that a missing value stays null. getDuration maps null to 0 and rounds any other
     * value.
     */
    @SerializedName("duration")
    private Float duration;

    /**
     * Read as metres by getDistanceInKm and getDistanceInMiles. Those return null when the value
     * is absent, while getDistance returns 0.
     */
    @SerializedName("distance")
    private Float distance;

    @SerializedName("shortest_distance")
    private Integer shortestDistance;

    @SerializedName("display")
    private ActionDisplay actionDisplay;

    /**
     * Primitive, so it reads as 0 when the JSON omits it.
     */
    @SerializedName("remaining_distance")
    private float remainingDistance;

    @SerializedName("location_time_series")
    private String locationTimeSeries;

    @SerializedName("route")
    private String route;

    @SerializedName("expected_route")
    private String expectedRoute;

    @SerializedName("shortest_route")
    private String shortestRoute;

    @SerializedName("started_place")
    private Place startedPlace;

    /**
     * End time for getTotalDurationInMinutes and getCurrentDurationInSeconds. While it is null,
     * the current-duration helper measures up to the present instead.
     */
    @SerializedName("completed_at")
    private Date completedAT;

    @SerializedName("unique_id")
    private String uniqueId;

    public String getCollectionId() {
        return collectionId;
    }

    public String getType() {
        return type;
    }

    public BaseUser getUser() {
        return user;
    }

    public String getId() {
        return id;
    }

    public String getTrackingURL() {
        return trackingURL;
    }

    public String getCompletedAnnotation() {
        return completedAnnotation;
    }

    public boolean isAutoCompleteAtExpectedPlace() {
        return isAutoCompleteAtExpectedPlace;
    }

    public boolean isAutoCompleteAtCreation() {
        return isAutoCompleteAtCreation;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Place getCompletedPlace() {
        return completedPlace;
    }

    public Place getExpectedPlace() {
        return expectedPlace;
    }

    public Date getCompletedAT() {
        return completedAT;
    }

    public String getArrivalStatus() {
        return arrivalStatus;
    }

    public Date getEta() {
        return eta;
    }

    public Date getEtaAtCreation() {
        return etaAtCreation;
    }

    public ActionDisplay getActionDisplay() {
        return actionDisplay;
    }

    public float getRemainingDistance() {
        return remainingDistance;
    }

    public String getLocationTimeSeries() {
        return locationTimeSeries;
    }

    public String getRoute() {
        return route;
    }

    public String getExpectedRoute() {
        return expectedRoute;
    }

    /**
     * These snapshot fields are package-private, unlike the rest. The JSON key "place" fills
     * mPlace, which getPlace returns.
     */
    @SerializedName("location")
    DraneTecLocation location;

    @SerializedName("place")
    Place mPlace;

    @SerializedName("activity")
    Activity activity;

    @SerializedName("health")
    Health health;

    /**
     * Holds nested Action objects. It stays null when the JSON omits the key.
     */
    @SerializedName("pending_actions")
    List<Action> mPendingActions;

    public DraneTecLocation getLocation() {
        return location;
    }

    public Activity getActivity() {
        return activity;
    }

    public Health getHealth() {
        return health;
    }

    public Integer getShortestDistance() {
        return shortestDistance;
    }

    /**
     * Rounds half up, so 12.5 becomes 13 and 12.4 becomes 12.
     */
    public int getDuration() {
        if (duration == null) {
            return 0;
        } else {
            return Math.round(duration);
        }
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Place getStartedPlace() {
        return startedPlace;
    }

    /**
     * The cast truncates, so 1234.9 becomes 1234.
     */
    public Integer getDistance() {
        if (distance == null) {
            return 0;
        } else {
            return (int) distance.doubleValue();
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Date getExpectedAt() {
        return expectedAt;
    }

    /**
     * The && binds tighter than ||, so a finished action counts as trackable whatever its
     * connectivity. An unfinished one needs both network and location. A null health makes the
     * result false in every case.
     */
    public boolean isTrackable() {
        return health != null && (hasFinished() ||
                health.isNetworkConnected() && health.isLocationAvailable());
    }

    public boolean isConnected() {
        return health != null && health.isNetworkConnected();
    }

    /**
     * With both values present, the result is "Will be there by <eta>. See my live location and
     * share yours. <url>". The ETA sentence is dropped when there is no ETA. Null is returned only
     * when both the ETA and the URL are missing.
     */
    public String getShareMessage() {
        StringBuilder message = new StringBuilder("");
        String eta = getEtaInHourAndMinute();
        String trackingURL = getTrackingURL();

        if (eta != null) {
            message.append("Will be there by ");
            message.append(eta);
            message.append(". ");
            if (trackingURL != null) {
                message.append("See my live location and share yours. ");
                message.append(trackingURL);
            }
            return message.toString();
        } else if (trackingURL != null) {
            message.append("See my live location and share yours. ");
            message.append(trackingURL);
            return message.toString();
        }
        return null;
    }

    /**
     * Formats with the default locale and time zone, lowercases the text, then uppercases every a,
     * m and p and removes dots. For example "Mar 5, 3:07 PM" becomes "mar 5, 3:07 pm" and then
     * "MAr 5, 3:07 PM", because the month letters are replaced as well. Likewise "p.m." ends up as
     * "PM".
     */
    private String getEtaInHourAndMinute() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
        Date eta = this.eta;
        if (eta == null) return null;
        String etaWithZoneName = sdf.format(eta);

        return etaWithZoneName.toLowerCase()
                .replace("a", "A")
                .replace("m", "M")
                .replace("p", "P")
                .replace(".", "");
    }

    /**
     * Calling equalsIgnoreCase on the constant means a null status yields false instead of
     * throwing. The other status checks work the same way.
     */
    public boolean isCreated() {
        return STATUS_CREATED.equalsIgnoreCase(this.status);
    }

    public boolean isCompleted() {
        return STATUS_COMPLETED.equalsIgnoreCase(this.status) || STATUS_AUTO_COMPLETED.equalsIgnoreCase(this.status);
    }

    public boolean isCanceled() {
        return STATUS_CANCELED.equalsIgnoreCase(this.status) || STATUS_AUTO_CANCELED.equalsIgnoreCase(this.status);
    }

    public boolean isArriving() {
        return ARRIVAL_STATUS_USER_ARRIVING.equalsIgnoreCase(this.arrivalStatus);
    }

    public boolean isArrived() {
        return ARRIVAL_STATUS_USER_ARRIVED.equalsIgnoreCase(this.arrivalStatus);
    }

    public boolean hasFinished() {
        return isCompleted() || isCanceled();
    }

    /**
     * Uses the default locale and time zone, giving text such as "3:07 PM, Mar 5". Returns null
     * when there is no creation time.
     */
    public String getCreatedTimeInReadableString() {
        if (createdAt == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a, MMM d");
        return sdf.format(createdAt);
    }

    public String getCompletedTimeInReadableString() {
        DateFormat sdf = new SimpleDateFormat("h:mm a, MMM d");
        Date completedAT = this.completedAT;
        return (completedAT != null) ? sdf.format(completedAT) : null;
    }

    /**
     * Rounds up to whole minutes. For example, 121 seconds gives 2.02, which becomes 3. Returns
     * null unless both timestamps exist.
     */
    public Integer getTotalDurationInMinutes() {
        if (createdAt != null && completedAT != null) {
            float diff = (completedAT.getTime() - createdAt.getTime()) / 1000.0F;
            return (int) Math.ceil(diff / 60.0F);
        }
        return null;
    }

    /**
     * Integer division drops partial seconds, so 1999 ms gives 1. An action that has not completed
     * is measured against the current clock, so repeated calls grow.
     */
    public long getCurrentDurationInSeconds() {
        if (createdAt == null) {
            return 0;
        } else if (completedAT != null) {
            Date completedAT = this.completedAT;
            return (completedAT.getTime() - createdAt.getTime()) / 1000;
        } else {
            Date currentTime = Calendar.getInstance().getTime();
            return (currentTime.getTime() - createdAt.getTime()) / 1000;
        }
    }

    /**
     * Truncates, so 1999.9 m gives 1.
     */
    public Integer getDistanceInKm() {
        if (distance == null) return null;
        return (int) (distance / 1000.0);
    }

    /**
     * Multiplies metres by 0.000621371. The factor of 10 is applied and then divided out, and the
     * cast truncates. For example, 5000 m gives 3.106855, which becomes 3.
     */
    public Integer getDistanceInMiles() {
        if (distance == null) return null;
        return (int) ((10.0f * (0.000621371 * distance)) / 10.0);
    }

    /**
     * Returns the display unit only when HTTextUtils.isEmpty rejects it. Otherwise, or with no
     * display object, it returns null.
     */
    public String getDistanceUnit() {
        if (actionDisplay == null) return null;
        if (!HTTextUtils.isEmpty(actionDisplay.getDistanceUnit())) {
            return actionDisplay.getDistanceUnit();
        }
        return null;
    }

    public List<Action> getPendingActions() {
        return mPendingActions;
    }

    public String getShortestRoute() {
        return shortestRoute;
    }

    public Place getPlace() {
        return mPlace;
    }

    public Object getMetadata() {
        return metadata;
    }

    /**
     * Prints mPendingActions through each nested Action's own toString, so the output grows with
     * the nesting depth.
     */
    @Override
    public String toString() {
        return "Action{" +
                "location=" + location +
                ", place=" + mPlace +
                ", activity=" + activity +
                ", health=" + health +
                ", mPendingActions=" + mPendingActions +
                ", uniqueId='" + uniqueId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", type='" + type + '\'' +
                ", user=" + user +
                ", metadata=" + metadata +
                ", id='" + id + '\'' +
                ", trackingURL='" + trackingURL + '\'' +
                ", completedAnnotation='" + completedAnnotation + '\'' +
                ", isAutoCompleteAtExpectedPlace=" + isAutoCompleteAtExpectedPlace +
                ", isAutoCompleteAtCreation=" + isAutoCompleteAtCreation +
                ", status='" + status + '\'' +
                ", createdAt=" + createdAt +
                ", expectedAt=" + expectedAt +
                ", updatedAt=" + updatedAt +
                ", completedPlace=" + completedPlace +
                ", expectedPlace=" + expectedPlace +
                ", arrivalStatus='" + arrivalStatus + '\'' +
                ", eta=" + eta +
                ", etaAtCreation=" + etaAtCreation +
                ", duration=" + duration +
                ", distance=" + distance +
                ", shortestDistance=" + shortestDistance +
                ", actionDisplay=" + actionDisplay +
                ", remainingDistance=" + remainingDistance +
                ", locationTimeSeries='" + locationTimeSeries + '\'' +
                ", route='" + route + '\'' +
                ", expectedRoute='" + expectedRoute + '\'' +
                ", shortestRoute='" + shortestRoute + '\'' +
                ", startedPlace=" + startedPlace +
                ", completedAT=" + completedAT +
                '}';
    }
}
