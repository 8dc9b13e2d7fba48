/*
 * Extends the base detector but only seeds an activity segment when none is stored.
 */
package com.dranetec.lib.activity;

import android.content.Context;

import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;

/**
 * The activity detector of a mock session: nothing is recognized on the device, the replayed
 * route (MockLocationService) confirms the activities itself.
 */
public class MockActivityDetector extends BaseActivityDetector {

    public MockActivityDetector(Context context, UserPreferences userPreferences, SDKDataManager dataManager,
                                ActivityRecognitionUpdateListener activityUpdateListener) {
        super(context, userPreferences, dataManager, activityUpdateListener);
    }

    @Override
    public void initialize() {
        // An already stored segment is kept, so calling initialize again does not replace a
        // running segment.
        if (userPreferences.getCurrentActivitySegment() == null)
            createNoReasonActivity();
    }
}
