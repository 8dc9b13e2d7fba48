// Stand-in for Google Play services' ActivityRecognitionResult (com.google.android.gms.location).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities detected at one moment. It travels in the Intent of the PendingIntent given to
 * {@link ActivityRecognitionApi#requestActivityUpdates}, as the extras that
 * {@link #extractResult(Intent)} reads.
 */
public class ActivityRecognitionResult {
    private static final String EXTRA_TYPES = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPES";
    private static final String EXTRA_CONFIDENCES = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCES";

    private final List<DetectedActivity> mProbableActivities;

    /**
     * Takes no times, unlike the Play services constructors, which also take the detection time
     * and elapsed realtime.
     */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        mProbableActivities = new ArrayList<>(probableActivities);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPES) && intent.hasExtra(EXTRA_CONFIDENCES);
    }

    /**
     * Pairs two int array extras up to the shorter one's length; Play services keeps the whole
     * result in one extra.
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> activities = new ArrayList<>();
        for (int i = 0; i < types.length && i < confidences.length; i++) {
            activities.add(new DetectedActivity(types[i], confidences[i]));
        }
        return new ActivityRecognitionResult(activities);
    }

    public List<DetectedActivity> getProbableActivities() {
        return mProbableActivities;
    }

    /**
     * The activity with the highest confidence (the first of equals), or UNKNOWN at 0 when none.
     */
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity activity : mProbableActivities) {
            if (best == null || activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        return best != null ? best : new DetectedActivity(DetectedActivity.UNKNOWN, 0);
    }
}
