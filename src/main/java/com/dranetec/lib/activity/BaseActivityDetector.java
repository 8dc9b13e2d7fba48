/*
 * Holds the shared segment logic: onActivityConfirmation decides whether a proposed UserActivity
 * starts, replaces or ends the current ActivitySegment read from userPreferences. It reports start
 * and end events to SDKDataManager and notifies the listener. Device health changes, power-off
 * events and heartbeat gaps become UNKNOWN activities with a reason and go through the same
 * method. getHighConfidenceActivity and getMaxWeightActivity pick a winner from a recent history
 * list for subclasses.
 */
package com.dranetec.lib.activity;

import android.content.Context;
import android.os.Debug;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.UnknownActivityReason;

import java.util.List;

public abstract class BaseActivityDetector {
    private static final String TAG = BaseActivityDetector.class.getSimpleName();
    private Context context;
    private SDKDataManager dataManager;
    protected UserPreferences userPreferences;
    public ActivityRecognitionUpdateListener activityUpdateListener;

    BaseActivityDetector(Context context, UserPreferences userPreferences, SDKDataManager dataManager, ActivityRecognitionUpdateListener activityUpdateListener) {
        this.context = context;
        this.dataManager = dataManager;
        this.userPreferences = userPreferences;
        this.activityUpdateListener = activityUpdateListener;
    }

    public abstract void initialize();

    /**
     * Function to confirm a possible user activity
     *
     * @param userActivity possible user activity
     */
    public void onActivityConfirmation(UserActivity userActivity) {
        ActivitySegment initialActivity = userPreferences.getCurrentActivitySegment();
        ActivitySegment activitySegment = new ActivitySegment(userActivity);

        // With no stored segment the new one simply starts, and no end event is sent.
        if (initialActivity == null) {
            dataManager.onActivitySegmentStartedEvent(activitySegment);
            sendActivityUpdateEventToListener(userActivity);
            // History is cleared after a known activity is confirmed so that voting restarts; an
            // unknown confirmation leaves the history intact.
            if(!userActivity.isUnknownActivity())
                userPreferences.clearUserActivityHistory();
            return;
        }

        // A proposal of the same type as the current segment is a no-op, so repeated confirmations
        // do not split a segment.
        if (initialActivity.hasSameType(activitySegment)) return;

        // A known activity arriving less than Constants.TWO_MINUTE after a NO_REASON placeholder
        // began takes over the placeholder's lookup id and start time, so the placeholder is
        // replaced rather than ended.
        if (initialActivity.isUnknownWithNoReason() && !activitySegment.isUnknown() &&
                (DateTimeUtility.getFormattedDate(activitySegment.startedAt).getTime() - DateTimeUtility.getFormattedDate(initialActivity.startedAt).getTime()) < Constants.TWO_MINUTE) {
            activitySegment.setLookupId(initialActivity.getLookupId());
            activitySegment.setStartedAt(initialActivity.getStartedAt());
            dataManager.onActivitySegmentStartedEvent(activitySegment);
            sendActivityUpdateEventToListener(userActivity);
            if(!userActivity.isUnknownActivity())
                userPreferences.clearUserActivityHistory();
            return;
        }

        // A known activity cannot end an unknown segment caused by disabled location or denied
        // permission while that condition still holds.
        if ((initialActivity.isUnknown() && !activitySegment.isUnknown()) && isUnknownActivityStillRunning(initialActivity))
            return;
        // One unknown replaces another only when isUnknownActivityOfHigherPriority says the new
        // one outranks the old.
        if (initialActivity.isUnknown() && activitySegment.isUnknown() && !activitySegment.isUnknownActivityOfHigherPriority(initialActivity))
            return;

        // In a normal switch the old segment ends exactly where the new one starts, leaving no
        // gap, and its end event is sent before the new start event.
        initialActivity.setEndedAt(activitySegment.startedAt);

        dataManager.onActivitySegmentEndedEvent(initialActivity);
        dataManager.onActivitySegmentStartedEvent(activitySegment);
        sendActivityUpdateEventToListener(userActivity);
        if(!userActivity.isUnknownActivity())
            userPreferences.clearUserActivityHistory();
    }

    private boolean isUnknownActivityStillRunning(ActivitySegment unknownActivity) {
        if (unknownActivity.isUnknown()) {
            // Rechecks the live device state: the result is true while location services stay off,
            // or permission stays missing, for the matching reason; any other reason counts as
            // finished.
            if (unknownActivity.unknownReason == UnknownActivityReason.LOCATION_DISABLED)
                return !DraneTec.checkLocationServices(context);
            else if (unknownActivity.unknownReason == UnknownActivityReason.LOCATION_PERMISSION_DENIED)
                return !DraneTec.checkLocationPermission(context);
        }
        return false;
    }

    private void sendActivityUpdateEventToListener(UserActivity userActivity) {
        if (activityUpdateListener != null) {
            activityUpdateListener.onActivityUpdate(userActivity);
        }
    }

    public void onHealthChange(DeviceHealth deviceHealth) {
        checkForUnknownActivityInDeviceHealth(deviceHealth);
    }

    public void onDevicePowerOffEvent() {
        onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, UnknownActivityReason.DEVICE_OFF));
    }

    /**
     * Function to handle unknown activity updates from device health
     *
     * @param deviceHealth device health response
     */
    private void checkForUnknownActivityInDeviceHealth(DeviceHealth deviceHealth) {
        if (deviceHealth == null) return;
        if (deviceHealth.locationHealth == null) return;

        // Disabled location is checked before permission, so a device with both problems is
        // recorded as LOCATION_DISABLED.
        if (!deviceHealth.locationHealth.isLocationEnabled) {
            onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, UnknownActivityReason.LOCATION_DISABLED));
        } else if (!deviceHealth.locationHealth.hasLocationPermission) {
            onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, UnknownActivityReason.LOCATION_PERMISSION_DENIED));
        } else if (deviceHealth.locationHealth.isLocationEnabled) {
            // Once location is back on with permission, an unknown segment left by LOCATION_DISABLED
            // or LOCATION_PERMISSION_DENIED gives way to a NO_REASON placeholder.
            ActivitySegment previousActivity = userPreferences.getCurrentActivitySegment();
            if (previousActivity != null && previousActivity.isUnknown() && (previousActivity.unknownReason == UnknownActivityReason.LOCATION_DISABLED
                    || previousActivity.unknownReason == UnknownActivityReason.LOCATION_PERMISSION_DENIED))
                createNoReasonActivity();
        } else if (deviceHealth.locationHealth.hasLocationPermission) {
            ActivitySegment previousActivity = userPreferences.getCurrentActivitySegment();
            if (previousActivity != null && previousActivity.isUnknown() && previousActivity.unknownReason == UnknownActivityReason.LOCATION_PERMISSION_DENIED)
                createNoReasonActivity();
        }
    }

    void createNoReasonActivity() {
        onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, UnknownActivityReason.NO_REASON));
    }

    /**
     * Reports inactivity when the stored heartbeat, compared with System.currentTimeMillis, is
     * more than Constants.TWO_MINUTE old; with a debugger attached or no heartbeat stored it
     * returns false.
     */
    boolean wasSDKInActiveDueToHeartBeat() {
        if(!Debug.isDebuggerConnected()) {
            if (userPreferences.getHeartbeat() != null && System.currentTimeMillis() - userPreferences.getHeartbeat() > Constants.TWO_MINUTE) {
                HyperLog.i(TAG, "wasSDKInActiveDueToHeartBeat: true");
                return true;
            }
        }
        HyperLog.i(TAG, "wasSDKInActiveDueToHeartBeat: false");
        return false;
    }

    UserActivity getHighConfidenceActivity(List<UserActivity> userActivityList) {
        // Counts per type are indexed by the type's ordinal, and only readings with confidence 50
        // or more are counted.
        int highConfidenceActivityTypes[] = new int[9];

        UserActivity highConfidenceActivity = null;
        int highConfidenceActivityNumber = 0;

        for (UserActivity userActivity : userActivityList) {
            if (userActivity == null) continue;
            if (userActivity.getConfidence() >= 50) {
                int index = userActivity.getType().ordinal();
                highConfidenceActivityTypes[index]++;

                // The >= test lets a later reading of a tying type take over, so on a tie the most
                // recent leader is returned.
                if (highConfidenceActivityTypes[index] >= highConfidenceActivityNumber) {
                    highConfidenceActivityNumber = highConfidenceActivityTypes[index];
                    highConfidenceActivity = userActivity;
                }
            }
        }

        // At least three strong readings of one type are needed; e.g. confidences 80, 60 and 40 of
        // one type give a count of 2 and return null.
        if (highConfidenceActivity != null && highConfidenceActivityNumber >= 3)
            return highConfidenceActivity;
        else
            return null;
    }

    UserActivity getMaxWeightActivity(List<UserActivity> userActivityList) {
        double userActivityTypeWeights[] = new double[9];

        double totalWeight = 0;
        double maxWeight = 0;

        UserActivity maxWeightActivity = null;

        for (UserActivity userActivity : userActivityList) {
            if (userActivity == null) continue;

            int index = userActivity.getType().ordinal();
            // Each reading adds confidence/100 to its own type's weight and to the total.
            userActivityTypeWeights[index] += (double) userActivity.getConfidence() / 100.0;

            if (userActivityTypeWeights[index] >= maxWeight) {
                maxWeight = userActivityTypeWeights[index];
                maxWeightActivity = userActivity;
            }

            totalWeight += (double) userActivity.getConfidence() / 100.0;
        }

        // The winner needs at least 40% of all weight; e.g. type A at 60, type B at 30, then type
        // A at 20 gives A 0.8 of 1.1, about 0.73, so the third reading is returned. An empty list
        // returns null, and all-zero confidences make 0/0 NaN, which also fails the test.
        if (maxWeightActivity != null && maxWeight / totalWeight >= 0.4)
            return maxWeightActivity;
        else
            return null;
    }
}
