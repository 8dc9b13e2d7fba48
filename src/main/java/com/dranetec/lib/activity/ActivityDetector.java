/*
 * Turns activity readings into confirmed segments by voting over a short recent history and
 * passing the winner to the inherited onActivityConfirmation. Readings flow from
 * onUserActivityUpdated to processActivityUpdates and then processActivityHistory, which reads the
 * history userPreferences keeps between calls. Transition events skip the vote. initialize runs at
 * startup to close a segment left open across a heartbeat gap and to make sure a NO_REASON
 * placeholder exists.
 */
package com.dranetec.lib.activity;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.UnknownActivityReason;

import java.util.List;

public class ActivityDetector extends BaseActivityDetector {
    private static final String TAG = "ActivityDetector";

    public ActivityDetector(Context context, UserPreferences userPreferences, SDKDataManager dataManager,
                            ActivityRecognitionUpdateListener activityUpdateListener) {
        super(context, userPreferences, dataManager, activityUpdateListener);
    }

    @Override
    public void initialize() {
        ActivitySegment currentActivity = userPreferences.getCurrentActivitySegment();
        // Only a live segment left open across a heartbeat gap gets closed, and the SDK_INACTIVE
        // unknown is stamped at the last heartbeat rather than now.
        if (currentActivity != null && !currentActivity.isInactiveSegment() && wasSDKInActiveDueToHeartBeat()) {
            UserActivity userActivity = new UserActivity(UserActivity.ActivityType.UNKNOWN, 100, UnknownActivityReason.SDK_INACTIVE);
            userActivity.setRecordedAt(DateTimeUtility.getFormattedTime(userPreferences.getHeartbeat()));
            onActivityConfirmation(userActivity);

            if (activityUpdateListener != null) activityUpdateListener.pushLogs();
        }
        // Read again because the confirmation above may have replaced the stored segment.
        ActivitySegment currentActivityAfterSDKInactive = userPreferences.getCurrentActivitySegment();
        if (currentActivityAfterSDKInactive == null || currentActivityAfterSDKInactive.isInactiveSegment()) {
            createNoReasonActivity();
        }
    }

    public void onUserActivityUpdated(@NonNull UserActivity userActivity) {
        if (UserActivity.ActivityType.UNKNOWN.equals(userActivity.getType()) || UserActivity.ActivityType.ON_FOOT.equals(userActivity.getType())) {
            return;
        }
        processActivityUpdates(userActivity, userPreferences.getCurrentActivitySegment());
    }

    private void processActivityUpdates(UserActivity userActivity, ActivitySegment currentActivitySegment) {

        boolean isCurrentActivityEmpty = currentActivitySegment == null || currentActivitySegment.isUnknownWithNoReason();

        // Last 3 activities recorded within the past 2 minutes
        List<UserActivity> userActivityList = userPreferences.getActivityHistory(UserActivity.ACTIVITY_HISTORY_COUNT_THRESHOLD, DateTimeUtility.getFormattedTimeInPast(UserActivity.ACTIVITY_HISTORY_TIME_THRESHOLD));
        boolean isHistoryEmpty = userActivityList == null || userActivityList.isEmpty();

        // Immediate confirmation needs no segment or only a NO_REASON placeholder, no recent
        // history and confidence of at least 50; e.g. with nothing current and an empty history a
        // reading at 70 is confirmed at once, while one at 40 waits for the vote.
        if (!isCurrentActivityEmpty || !isHistoryEmpty || userActivity.getConfidence() < 50) {
            userPreferences.addActivityToHistory(userActivity);
            processActivityHistory(currentActivitySegment);
        } else {
            // Confirming first clears the history for this known type, so afterwards the history
            // holds only this reading.
            onActivityConfirmation(userActivity);
            userPreferences.addActivityToHistory(userActivity);
        }
    }

    private void processActivityHistory(@NonNull ActivitySegment currentActivity) {
        List<UserActivity> userActivityList = userPreferences.getActivityHistory(UserActivity.ACTIVITY_HISTORY_COUNT_THRESHOLD, DateTimeUtility.getFormattedTimeInPast(UserActivity.ACTIVITY_HISTORY_TIME_THRESHOLD));

        // Below the threshold count no decision is made; the reading just waits in history.
        if (userActivityList == null || userActivityList.size() < UserActivity.ACTIVITY_HISTORY_COUNT_THRESHOLD) {
            return;
        }

        // The strong-majority rule is tried before the weighted vote, and a winner that equals
        // currentActivity is not confirmed again.
        UserActivity highConfidenceActivity = getHighConfidenceActivity(userActivityList);
        if (highConfidenceActivity != null && !highConfidenceActivity.equals(currentActivity)) {
            onActivityConfirmation(highConfidenceActivity);
            return;
        }

        UserActivity maxWeightActivity = getMaxWeightActivity(userActivityList);
        if (maxWeightActivity != null && !maxWeightActivity.equals(currentActivity)) {
            onActivityConfirmation(maxWeightActivity);
            return;
        }
    }

    void onUserActivityTransitionUpdates(UserActivity userActivity) {
        if(userActivity.isEnter()) {
            onActivityConfirmation(userActivity);
        } else {
            // An exit confirms a plain UNKNOWN at 100 confidence so that the activity that was
            // left ends.
            onActivityConfirmation(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100));
        }
    }
}
