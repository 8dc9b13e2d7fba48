/*
 * Replays a list of timestamped mock coordinates stored in UserPreferences as location updates,
 * driven by a Handler. startUpdates first reports a DRIVE activity at confidence 100, then
 * scheduleNextTimer waits until the first stored coordinate's time. When that time is reached,
 * handleNextLocation removes the coordinate, forwards it and saves the shortened list. When the
 * last coordinate is consumed, a STOP activity and a current stop at that point are recorded.
 * stopUpdates only cancels pending callbacks, so a later start resumes from whatever list remains
 * in preferences.
 */
package com.dranetec.lib.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.activity.MockActivityDetector;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.listeners.LocationUpdateListener;
import com.dranetec.lib.models.DraneTecLocation;

import java.util.Date;

public class MockLocationService extends BaseLocationService{
    private static final String TAG = "MockLocationService";

    private MockActivityDetector mockActivityDetector;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a thread that has one.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Re-enters scheduleNextTimer instead of handling a location directly, so the delay is
            // recomputed from the list as stored when it fires.
            scheduleNextTimer();
        }
    };

    public MockLocationService(Context context, UserPreferences userPreferences, GoogleApiClient googleApiClient, MockActivityDetector mockActivityDetector, LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        super(context, userPreferences, googleApiClient, locationUpdateListener, sdkControls);
        this.mockActivityDetector = mockActivityDetector;
    }

    @Override
    public void startUpdates() {
        mockActivityDetector.onActivityConfirmation(new UserActivity(UserActivity.ActivityType.DRIVE, 100));
        scheduleNextTimer();
    }

    @Override
    public void stopUpdates() {
        // A null token removes every pending runnable and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void removeActivityUpdates() {

    }


    private void scheduleNextTimer() {
        MockLocations mockLocations = userPreferences.getMockLocations();
        if (mockLocations != null && mockLocations.coordinates != null && mockLocations.coordinates.size() > 0) {
            // For example, a first coordinate dated 5000 ms from now is posted with a 5000 ms
            // delay, while coordinates dated in the past are handled immediately and back-to-back.
            long nextDelay = mockLocations.coordinates.get(0).getDate().getTime() - (new Date().getTime());
            if (nextDelay > 0) {
                handler.postDelayed(runnable, nextDelay);
            } else {
                handleNextLocation();
            }
        }
    }

    private void handleNextLocation() {
        MockLocations mockLocations = userPreferences.getMockLocations();
        if (mockLocations != null && mockLocations.coordinates != null && mockLocations.coordinates.size() > 0) {
            // Always consumes the head of the list, which is read fresh from preferences on each
            // call.
            GPXLog gpxLog = mockLocations.coordinates.remove(0);
            // The time passed on comes from the GPX entry's date, not from the current clock.
            onLocationChanged(gpxLog.getLocation("Simulate"), DateTimeUtility.getFormattedTime(gpxLog.getDate()));
            // Last mock location reached: record a stop at that point
            if(mockLocations.coordinates.size() == 0){
                userPreferences.addActivityToHistory(new UserActivity(UserActivity.ActivityType.STOP, 100));
                // The stop is placed at the final replayed point and passed through
                // updateStartTimeoutExpired before being stored.
                DraneTecStop stop = new DraneTecStop(new DraneTecLocation(gpxLog.getLocation("Simulate"))).updateStartTimeoutExpired();
                userPreferences.setCurrentStop(stop);
            }
            // Must be saved before scheduling, because scheduleNextTimer reads the list from
            // preferences again; otherwise the same coordinate would be replayed.
            userPreferences.setMockLocations(mockLocations);
            scheduleNextTimer();
        }
    }


    private void onLocationChanged(Location location, String formattedTime) {
        // Applies the same null, zero-coordinate and mock filtering as LocationService.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            HyperLog.e(TAG, "Invalid Location received in onLocationChanged: " + (location != null ? location.toString() : "null"));
            return;
        }
        if (!userPreferences.areMockLocationsAllowed() && DraneTecUtils.isMockLocation(location)) {
            Log.e(TAG, "Mock Location Removed: " + location);
            HyperLog.e(TAG, "Mock Location Removed: " + location);
            return;
        }

        HyperLog.i(TAG, "Location Changed: " + location.toString());
        locationUpdateListener.onLocationUpdate(location, formattedTime);
    }
}
