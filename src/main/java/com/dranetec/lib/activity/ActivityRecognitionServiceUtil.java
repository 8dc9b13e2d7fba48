/*
 * Unpacks a Google Play services activity recognition intent into a UserActivity and feeds it to
 * ActivityDetector. handleActivityRecognitionResult rejects updates while tracking is off or when
 * the intent carries no result. onUserActivityUpdateReceived then takes the Markov prediction in
 * place of the platform's most probable activity and filters it before the detector is called. The
 * returned activity is null whenever nothing was forwarded.
 */
package com.dranetec.lib.activity;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionServiceUtil {
    private static final String TAG = "ActivityRecogServiceUtil";

    public static UserActivity handleActivityRecognitionResult(Intent intent
            , UserPreferences userPreferences, Markov markov, ActivityDetector activityDetector) {
        if (!userPreferences.isTracking()) {
            HyperLog.e(TAG, "Activity update received when user is not being tracked");
            return null;
        } else if (!ActivityRecognitionResult.hasResult(intent)) {
            HyperLog.e(TAG, "ActivityRecognitionResult has no result.");
            return null;
        }
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        return onUserActivityUpdateReceived(userPreferences, markov, activityDetector, result);
    }

    private static UserActivity onUserActivityUpdateReceived(UserPreferences userPreferences, Markov markov, ActivityDetector activityDetector, ActivityRecognitionResult result) {
        if (result == null) return null;

        // The Markov model's pick, not the platform's top guess, is what gets forwarded, and the
        // two can differ.
        UserActivity userActivity = getMarkovPredictedActivity(result, markov);
        // UNKNOWN and ON_FOOT predictions stop here with null, before the detector sees them.
        if (UserActivity.ActivityType.UNKNOWN.equals(userActivity.getType()) || UserActivity.ActivityType.ON_FOOT.equals(userActivity.getType())) {
            return null;
        }

        List<UserActivity> diffProbableActivities = new ArrayList<UserActivity>();
        for (DetectedActivity detectedActivity : result.getProbableActivities()) {
            if (detectedActivity.getType() != userActivity.getDetectedActivity().getType()) {
                diffProbableActivities.add(new UserActivity(detectedActivity.getType(), detectedActivity.getConfidence()));
            }
        }
        // The detector may add the reading to its history or confirm it; the same object is then
        // returned to the caller.
        activityDetector.onUserActivityUpdated(userActivity);

        return userActivity;
    }


    private static UserActivity getMarkovPredictedActivity(ActivityRecognitionResult result, Markov markov) {

        DetectedActivity mostProbableActivity = result.getMostProbableActivity();

        UserActivity markovPredictedActivity = markov.getMarkovPrediction(result);

        // A disagreement is only logged; the Markov result is returned either way.
        if (markovPredictedActivity.getDetectedActivity().getType() != mostProbableActivity.getType())
            HyperLog.i(TAG, "Most Probable activity: " + mostProbableActivity + "diff from Markov Prediction: " + markovPredictedActivity.getDetectedActivity());

        return markovPredictedActivity;
    }
}
