// Stand-in for Google Play services' ActivityTransitionResult (com.google.android.gms.location).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The transitions that happened, oldest first. It travels in the Intent of the PendingIntent
 * given to {@link ActivityRecognitionClient#requestActivityTransitionUpdates}:
 * {@link #writeTo(Intent)} puts it there, {@link #extractResult(Intent)} reads it back.
 */
public class ActivityTransitionResult {
    private static final String EXTRA_EVENTS = "com.google.android.gms.location.EXTRA_TRANSITION_EVENTS";

    private final List<ActivityTransitionEvent> mTransitionEvents;

    public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        // No time-order check here; Play services rejects events whose elapsed times go backwards.
        mTransitionEvents = new ArrayList<>(transitionEvents);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_EVENTS);
    }

    /**
     * Events are kept in the Intent as (activity type, transition type, time) triples.
     */
    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        long[] values = intent.getLongArrayExtra(EXTRA_EVENTS);
        List<ActivityTransitionEvent> events = new ArrayList<>();
        for (int i = 0; i + 2 < values.length; i += 3) {
            events.add(new ActivityTransitionEvent((int) values[i], (int) values[i + 1], values[i + 2]));
        }
        return new ActivityTransitionResult(events);
    }

    /**
     * Play services has no such method; it serializes the result into one parcelable extra instead
     * of these triples.
     */
    public void writeTo(Intent intent) {
        long[] values = new long[mTransitionEvents.size() * 3];
        for (int i = 0; i < mTransitionEvents.size(); i++) {
            ActivityTransitionEvent event = mTransitionEvents.get(i);
            values[3 * i] = event.getActivityType();
            values[3 * i + 1] = event.getTransitionType();
            values[3 * i + 2] = event.getElapsedRealTimeNanos();
        }
        intent.putExtra(EXTRA_EVENTS, values);
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return mTransitionEvents;
    }
}
