// Stand-in for Google Play services' ActivityRecognitionApi (com.google.android.gms.location).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each PendingIntent registered for activity updates with its interval. An update is
 * delivered by sending that PendingIntent with the extras that {@link ActivityRecognitionResult}
 * reads.
 */
public class ActivityRecognitionApi {
    private final Map<PendingIntent, Long> mIntervals = new HashMap<>();

    /**
     * Only records the interval and returns void; Play services returns a PendingResult and itself
     * starts delivering updates.
     */
    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        mIntervals.put(callbackIntent, detectionIntervalMillis);
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        mIntervals.remove(callbackIntent);
    }
}
