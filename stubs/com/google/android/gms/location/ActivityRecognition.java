// Stand-in for Google Play services' ActivityRecognition entry point (com.google.android.gms.location).
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    /**
     * The context is ignored here, unlike in Play services.
     */
    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
