// Stand-in for Google Play services' ActivityTransitionRequest (com.google.android.gms.location).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTransitionRequest {
    private final List<ActivityTransition> mTransitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        // Unlike Play services, accepts an empty or duplicated list.
        mTransitions = Collections.unmodifiableList(new ArrayList<>(transitions));
    }
}
