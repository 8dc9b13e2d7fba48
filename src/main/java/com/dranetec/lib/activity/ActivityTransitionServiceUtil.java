/*
 * Forwards Google Play services activity transition events to ActivityDetector as UserActivity
 * objects with confidence 100. Events are dropped while tracking is off or when the list is empty.
 * Otherwise one event is chosen, and its activity type and its enter or exit transition are passed
 * on.
 */
package com.dranetec.lib.activity;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.util.List;

public class ActivityTransitionServiceUtil {
    private static final String TAG = ActivityTransitionServiceUtil.class.getSimpleName();

    public static void handleActivityTransitionResult(List<ActivityTransitionEvent> events
            , UserPreferences userPreferences, ActivityDetector activityDetector) {
        if (!userPreferences.isTracking()) {
            HyperLog.e(TAG, "Activity Transition Event received when user is not being tracked");
            return;
        } else if (events.isEmpty()) {
            HyperLog.e(TAG, "Activity Transition Events has no result.");
            return;
        }
        onUserActivityTransitionEventReceived(events, activityDetector);
    }

    private static void onUserActivityTransitionEventReceived(List<ActivityTransitionEvent> events, ActivityDetector activityDetector) {
        UserActivity userActivity;
        // With two or more events only the second, at index 1, is used and the rest are ignored; a
        // single event is used as is.
        if(events.size() > 1) {
            userActivity = new UserActivity(events.get(1).getActivityType(),
                    100, events.get(1).getTransitionType());
        }
        else if(events.size() == 1) {
            userActivity = new UserActivity(events.get(0).getActivityType(),
                    100, events.get(0).getTransitionType());
        }
        else {
            return;
        }
        activityDetector.onUserActivityTransitionUpdates(userActivity);
    }
}
