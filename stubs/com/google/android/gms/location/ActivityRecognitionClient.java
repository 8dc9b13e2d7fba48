// Stand-in for Google Play services' ActivityRecognitionClient (com.google.android.gms.location).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each PendingIntent registered for activity transitions with its request, for this
 * process. A transition is delivered by sending that PendingIntent with an
 * {@link ActivityTransitionResult} written into the fill-in Intent.
 */
public class ActivityRecognitionClient {
    private static final Map<PendingIntent, ActivityTransitionRequest> sTransitionRequests = new HashMap<>();

    ActivityRecognitionClient() {
    }

    /**
     * The Task always succeeds at once and the request is only recorded; in Play services, Play
     * services itself sends the PendingIntent on each transition.
     */
    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        synchronized (sTransitionRequests) {
            sTransitionRequests.put(pendingIntent, request);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        synchronized (sTransitionRequests) {
            sTransitionRequests.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }
}
