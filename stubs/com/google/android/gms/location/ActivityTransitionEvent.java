// Stand-in for Google Play services' ActivityTransitionEvent (com.google.android.gms.location).
package com.google.android.gms.location;

/**
 * A transition that happened: an activity type entered or left, at a time on the
 * elapsed-realtime clock.
 */
public class ActivityTransitionEvent {
    private final int mActivityType;
    private final int mTransitionType;
    private final long mElapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        mActivityType = activityType;
        mTransitionType = transitionType;
        mElapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return mActivityType;
    }

    public int getTransitionType() {
        return mTransitionType;
    }

    public long getElapsedRealTimeNanos() {
        return mElapsedRealTimeNanos;
    }
}
