/*
 * Receives activity-transition intents from Google Play services location. The base class first
 * initializes the SDK and forwards the intent to the core manager. When the intent carries a
 * result, each transition event is logged. The whole event list then goes, with the stored user
 * preferences and the core manager's activity detector, to ActivityTransitionServiceUtil. Any
 * exception in this handling is logged rather than rethrown.
 */
package com.dranetec.lib;

import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.activity.ActivityDetector;
import com.dranetec.lib.activity.ActivityTransitionServiceUtil;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

public class ActivityTransitionService extends BaseIntentService {

    String TAG = ActivityTransitionService.class.getSimpleName();
    Handler mHandler = new Handler();

    public ActivityTransitionService() {
        super("ActivityTransitionService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        HyperLog.i(TAG, "onHandleIntent: ActivityTransitionService");
        // This must run first, since it initializes DraneTecImpl, whose userPreferences and
        // coreManager are read below.
        super.onHandleIntent(intent);

        try {
            HyperLog.i(TAG, "Activity Transition Intent: Received");
            if (ActivityTransitionResult.hasResult(intent)) {
                HyperLog.i(TAG, "Activity Transition Intent: Has Result");
                ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);

                if (result != null && result.getTransitionEvents() != null) {

                    HyperLog.i(TAG, "Activity Transition Event Count: " + result.getTransitionEvents().size());

                    for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                        // These UserActivity objects only feed the log line below; the handler
                        // receives the raw events.
                        UserActivity userActivity = new UserActivity(event.getActivityType(), 100, event.getTransitionType());
                        HyperLog.i(TAG, "Activity Transition Events: " + userActivity.getActivityString() + " is " + userActivity.getTransition());
                    }

                    // If the detector is not an ActivityDetector, the cast throws
                    // ClassCastException, which the catch below logs.
                    ActivityTransitionServiceUtil.handleActivityTransitionResult(result.getTransitionEvents(),
                            DraneTecImpl.getInstance().userPreferences,
                            (ActivityDetector) DraneTecImpl.getInstance().coreManager.activityDetector);
                }
            } else {
                HyperLog.i(TAG, "Activity Transition Intent: No Result");
            }
        } catch (Exception e) {
            HyperLog.exception(TAG, e);
        }
    }
}
