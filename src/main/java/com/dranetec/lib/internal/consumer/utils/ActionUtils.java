/*
 * Turns an Action into the strings and map positions that the tracking screens show: a status
 * line, ETA, distance, duration, speed, warning texts, and the start, expected and completed
 * places. Every method is static and reads only the action passed in, apart from the device clock,
 * which ETA and running durations use. Missing parts of the action give null for positions and
 * times, and an empty string or a fixed fallback for texts. Speed comes from decoding the action's
 * time-aware polyline and comparing its last two points.
 */
package com.dranetec.lib.internal.consumer.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.BaseUser;
import com.dranetec.lib.models.Health;
import com.dranetec.lib.models.Place;

import java.util.List;

/**
 * Texts and positions of an action, as the tracking views show them.
 */
public class ActionUtils {

    /**
     * The server's status text when it sent one, else one made from the action's status and
     * arrival status; empty when neither says anything.
     */
    public static String getActionDisplayStatus(Action action) {
        // A status text from the server takes priority over everything, including completion; a
        // blank text falls through to the local rules.
        if (action.getActionDisplay() != null && !HTTextUtils.isEmpty(action.getActionDisplay().getStatusText())) {
            return action.getActionDisplay().getStatusText();
        }
        // Completion and cancellation are checked before arrival status, so a completed action
        // reads "Completed" even if its arrival status still says arriving.
        if (action.isCompleted()) {
            return "Completed";
        }
        if (action.isCanceled()) {
            return "Canceled";
        }
        String arrivalStatus = action.getArrivalStatus();
        // Calling equalsIgnoreCase on the constant keeps a null arrival status from throwing; it
        // matches nothing, and the method returns "".
        if (Action.ARRIVAL_STATUS_USER_ARRIVED.equalsIgnoreCase(arrivalStatus)) {
            return "Arrived";
        } else if (Action.ARRIVAL_STATUS_USER_ARRIVING.equalsIgnoreCase(arrivalStatus)) {
            return "Arriving";
        } else if (Action.ARRIVAL_STATUS_LEAVING_NOW.equalsIgnoreCase(arrivalStatus)) {
            return "Leaving now";
        } else if (Action.ARRIVAL_STATUS_MOVING_AWAY.equalsIgnoreCase(arrivalStatus)) {
            return "Moving away";
        } else if (Action.ARRIVAL_STATUS_USER_ON_THE_WAY.equalsIgnoreCase(arrivalStatus)) {
            return "On the way";
        }
        return "";
    }

    public static boolean isWarning(Action action) {
        BaseUser user = action.getUser();
        // False when the user or its display is missing.
        return user != null && user.getDisplay() != null && user.getDisplay().isWarning();
    }

    /**
     * Time left until the ETA, at least "1 min"; null when the action has finished or has no
     * ETA still ahead.
     */
    public static String getETAString(Action action) {
        if (action.hasFinished() || action.getEta() == null) {
            return null;
        }
        // Integer division drops the fraction, so an ETA 30.9 s away gives 30 s, which is then
        // raised to 60.
        long seconds = (action.getEta().getTime() - System.currentTimeMillis()) / 1000;
        // An ETA that has already passed gives null rather than a negative time.
        if (seconds < 0) {
            return null;
        }
        return Utils.getFormattedDurationString((int) Math.max(seconds, 60));
    }

    public static String getCompletedPlaceAddress(Action action) {
        Place place = action.getCompletedPlace();
        String address = place == null ? null : place.getPlaceDisplayString();
        // Empty rather than null when there is no completed place or it has no address string.
        return address == null ? "" : address;
    }

    public static String getCompletedPlaceDisplayText(Action action) {
        Place place = action.getCompletedPlace();
        String text = place == null ? null : place.getDisplayText();
        return text == null ? "" : text;
    }

    public static LatLng getLocation(Action action) {
        return action.getLocation() == null ? null : action.getLocation().getLatLng();
    }

    public static LatLng getExpectedPlaceLatLng(Action action) {
        return getLatLng(action.getExpectedPlace());
    }

    public static LatLng getCompletedPlaceLatLng(Action action) {
        return getLatLng(action.getCompletedPlace());
    }

    public static LatLng getStartPlaceLatLng(Action action) {
        return getLatLng(action.getStartedPlace());
    }

    private static LatLng getLatLng(Place place) {
        // An empty location counts as no location, so callers get null instead of a coordinate.
        if (place == null || place.getLocation() == null || place.getLocation().isEmpty()) {
            return null;
        }
        return place.getLocation().getLatLng();
    }

    public static String getActionDistanceString(Action action) {
        String unit = action.getDistanceUnit();
        // Without a unit from the server, the distance is formatted in kilometres.
        return Utils.getFormattedDistanceString(action.getDistance(), unit == null ? "km" : unit);
    }

    /**
     * A finished action's duration; for one under way, how long its current activity has lasted,
     * or else how long the action has run.
     */
    public static String getActionDurationString(Action action) {
        long seconds;
        // A finished action with a zero duration falls through to the action's running duration in
        // the last branch.
        if (action.hasFinished() && action.getDuration() > 0) {
            seconds = action.getDuration();
        } else if (!action.hasFinished() && action.getActivity() != null && action.getActivity().getStartedAt() != null) {
            // This is measured against the device clock; a start time in the future gives a
            // negative count, which is clamped to zero below.
            seconds = (System.currentTimeMillis() - action.getActivity().getStartedAt().getTime()) / 1000;
        } else {
            seconds = action.getCurrentDurationInSeconds();
        }
        return Utils.getFormattedDurationString((int) Math.max(seconds, 0));
    }

    /**
     * Why the user's updates stopped, read from the last health the device sent.
     */
    public static String getWarningReason(Action action) {
        Health health = action.getHealth();
        if (health == null) {
            return "No data received";
        }
        if (!health.isNetworkConnected()) {
            return "Network offline";
        }
        if (Health.LOCATION_NOT_AVAILABLE.equals(health.getLocationStatus())) {
            return "Location disabled";
        }
        if (health.isBatteryLow()) {
            return "Battery low";
        }
        return "No data received";
    }

    public static String getWarningSinceTime(Action action) {
        BaseUser user = action.getUser();
        return user == null || user.getDisplay() == null ? null : user.getDisplay().getWarningSinceTime();
    }

    /**
     * Speed over the last two points of the action's trail, e.g. "36 km/h"; null when the trail
     * has fewer than two timed points.
     */
    public static String getSpeed(Action action) {
        List<GPXLog> logs;
        try {
            logs = TimeAwarePolylineUtils.getDecodedPolyline(action.getLocationTimeSeries());
        } catch (Exception e) {
            return null;
        }
        if (logs == null || logs.size() < 2) {
            return null;
        }
        GPXLog from = logs.get(logs.size() - 2);
        GPXLog to = logs.get(logs.size() - 1);
        // Point times are whole seconds, so two points in the same second give 0 ms and null
        // below, which also keeps zero out of the division.
        long millis = to.getDate().getTime() - from.getDate().getTime();
        if (millis <= 0) {
            return null;
        }
        float[] meters = new float[1];
        Location.distanceBetween(from.getLat(), from.getLng(), to.getLat(), to.getLng(), meters);
        // Metres over seconds gives m/s, and times 3.6 gives km/h: 100 m between points 10 s apart
        // is 10 m/s, shown as "36 km/h".
        return Math.round(meters[0] / (millis / 1000f) * 3.6f) + " km/h";
    }
}
