// Stand-in for Google Play services' ActivityTransition (com.google.android.gms.location).
package com.google.android.gms.location;

/**
 * One transition to be told about: entering or leaving an activity type.
 */
public class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    /**
     * No getters here, unlike Play services, which exposes getActivityType and getTransitionType.
     */
    private final int mActivityType;
    private final int mTransitionType;

    private ActivityTransition(int activityType, int transitionType) {
        mActivityType = activityType;
        mTransitionType = transitionType;
    }

    public static class Builder {
        private int mActivityType = -1;
        private int mTransitionType = -1;

        public Builder setActivityType(int activityType) {
            mActivityType = activityType;
            return this;
        }

        public Builder setActivityTransition(int transitionType) {
            mTransitionType = transitionType;
            return this;
        }

        /**
         * @throws IllegalStateException when the activity type or the transition is unset
         */
        public ActivityTransition build() {
            if (mActivityType < 0 || (mTransitionType != ACTIVITY_TRANSITION_ENTER && mTransitionType != ACTIVITY_TRANSITION_EXIT)) {
                throw new IllegalStateException("Activity type and transition must be set");
            }
            return new ActivityTransition(mActivityType, mTransitionType);
        }
    }
}
