/*
 * Feeds fixes from the fused location provider to a LocationUpdateListener and registers for
 * activity-transition events, which are delivered to ActivityTransitionService. startUpdates
 * refreshes a LocationRequest from the collection controls and requests location updates with this
 * object as the callback. It then asks for transition updates unless an earlier request has
 * already succeeded. Each fix passes through onLocationChanged, which drops null, zero-coordinate
 * and disallowed mock fixes before forwarding it with the current time. stopUpdates removes only
 * the location updates, and removeActivityUpdates separately unregisters the transitions.
 */
package com.dranetec.lib.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionApi;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.ActivityRecognitionService;
import com.dranetec.lib.ActivityTransitionService;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.listeners.LocationUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends BaseLocationService implements LocationListener {
    private static final String TAG = "LocationService";

    /**
     * Created once, on the first createLocationRequest, and then reused; its priority, intervals
     * and displacement are rewritten from sdkControls on every start.
     */
    private LocationRequest mLocationRequest;
    /**
     * Set true only in the success callback of the transition request, and false on failure or
     * removal. It is written asynchronously, so a second startUpdates before the first task
     * completes still sends another request.
     */
    boolean mActivityTransitionRequested;

    public LocationService(Context context, UserPreferences userPreferences, GoogleApiClient googleApiClient, LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        super(context, userPreferences, googleApiClient, locationUpdateListener, sdkControls);
    }


    @Override
    public void startUpdates() {
        // With no client, neither location updates nor transition updates are requested.
        if (mGoogleApiClient == null) {
            return;
        }
        startLocationPolling();
        // Skips re-registering once a transition request has succeeded, so repeated starts only
        // refresh the location request.
        if (!mActivityTransitionRequested) {
            requestActivityTransitionUpdates(context);
        }
    }

    /**
     * The lint permission warning is silenced because permission is checked at runtime just below,
     * before updates are requested.
     */
    @SuppressLint("MissingPermission")
    private void startLocationPolling() {
        try {
            // The request is rebuilt even when the client is not connected, so changed frequencies
            // or displacement take effect on the next successful start.
            createLocationRequest();
            // When the client is not connected, only a warning is logged and nothing in this
            // method retries, so a later startUpdates call is needed to begin polling.
            if (mGoogleApiClient.isConnected()) {
                if (DraneTecUtils.isLocationEnabled(context)) {
                    if (!DraneTecUtils.isLocationPermissionAvailable(context)) {
                        HyperLog.e(TAG, "Location Permission unavailable, startLocationPolling failed");
                        return;
                    }
                    FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
                    // Passing this as the listener routes every fix to onLocationChanged;
                    // stopLocationPolling must pass the same listener to remove these updates.
                    fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    HyperLog.i(TAG, "FusedLocation Updates Initiated!");
                } else {
                    HyperLog.e(TAG, "Could not initiate startLocationPolling: " +
                            "locationEnabled: " + DraneTecUtils.isLocationEnabled(context));
                }
            } else {
                HyperLog.w(TAG, "GoogleAPIClient not connected yet. Retrying to connect");
            }
        } catch (Exception e) {
            // Any exception, including a permission failure from the provider, is logged and
            // swallowed, so callers cannot tell whether polling started.
            HyperLog.e(TAG, "Exception occurred while startLocationPolling: " + e.getMessage());
        }
    }

    private void requestActivityTransitionUpdates(Context context) {
        ActivityTransitionRequest request = buildTransitionRequest();
        if (request != null) {
            // The same PendingIntent, targeting ActivityTransitionService, is rebuilt in
            // removeActivityTransitionUpdates so that removal matches this registration.
            final PendingIntent pendingIntent = getActivityTransitionPendingIntent();
            HyperLog.i(TAG, "Setting Task to request Activity Transition Updates: ");
            // The request is asynchronous; this method returns before the flag is updated by
            // either callback.
            Task<Void> task = ActivityRecognition.getClient(context).requestActivityTransitionUpdates(request, pendingIntent);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    mActivityTransitionRequested = true;
                    HyperLog.i(TAG, "Request Activity Transition Updates: Successfully");
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mActivityTransitionRequested = false;
                    HyperLog.exception(TAG, "Request Activity Transition Updates: Failure ", e);
                }
            });
        }
    }

    private void removeActivityTransitionUpdates(Context context) {
        // The flag is cleared before the removal task completes, so a startUpdates right after
        // this will request transitions again even if the removal later fails.
        mActivityTransitionRequested = false;
        final PendingIntent pendingIntent = getActivityTransitionPendingIntent();
        HyperLog.i(TAG, "Setting Task to Remove Activity Transition Updates: ");
        Task<Void> task = ActivityRecognition.getClient(context).removeActivityTransitionUpdates(pendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The PendingIntent is cancelled only after the service confirms removal, so it
                // stays valid if removal fails.
                pendingIntent.cancel();
                HyperLog.i(TAG, "Remove Activity Transition Updates: Successfully ");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HyperLog.exception(TAG, "Remove Activity Transition Updates: Failure ", e);
            }
        });
    }

    /**
     * Requests ENTER and EXIT for the five activity types the transition API supports, 10
     * transitions in all. Returns null if any builder throws, and then no transition request is
     * sent.
     */
    private ActivityTransitionRequest buildTransitionRequest() {
        List<ActivityTransition> transitions = new ArrayList<>();
        try {
            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.IN_VEHICLE)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.IN_VEHICLE)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.STILL)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.STILL)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.WALKING)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.WALKING)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.RUNNING)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.RUNNING)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());


            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.ON_BICYCLE)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                            .build());

            transitions.add(
                    new ActivityTransition.Builder()
                            .setActivityType(DetectedActivity.ON_BICYCLE)
                            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                            .build());
        } catch (Exception e) {
            HyperLog.exception(TAG, e);
            return null;
        }
        // Holds all 10 transitions in the order they were added.
        return new ActivityTransitionRequest(transitions);
    }

    private void startActivityRecognition() {
        try {
            // Converts seconds to milliseconds; for example, an activity frequency of 10 gives
            // 10000 ms between detections.
            long activityDetectionIntervalMillis = sdkControls.getActivityFrequency() * 1000;
            ActivityRecognitionApi activityRecognitionApi = ActivityRecognition.ActivityRecognitionApi;
            activityRecognitionApi.requestActivityUpdates(mGoogleApiClient, activityDetectionIntervalMillis, getActivityRecognitionPendingIntent());
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while startActivityRecognition: " + e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any fix with latitude or longitude exactly 0 is rejected along with null, so points
        // lying on the equator or prime meridian are dropped too.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            HyperLog.e(TAG, "Invalid Location received in onLocationChanged: " + (location != null ? location.toString() : "null"));
            return;
        }
        // Mock fixes get through only when the user preferences allow them; otherwise they are
        // logged and discarded.
        if (!userPreferences.areMockLocationsAllowed() && DraneTecUtils.isMockLocation(location)) {
            Log.e(TAG, "Mock Location Removed: " + location);
            HyperLog.e(TAG, "Mock Location Removed: " + location);
            return;
        }

        HyperLog.i(TAG, "Location Changed: " + location.toString());
        // The timestamp is the time this callback runs, not the time carried in the Location.
        locationUpdateListener.onLocationUpdate(location, DateTimeUtility.getCurrentTime());
    }

    @Override
    public void stopUpdates() {
        if (mGoogleApiClient == null) {
            return;
        }
        // Activity-transition registration is left in place here; removeActivityUpdates handles
        // that separately.
        stopLocationPolling();
    }

    @Override
    public void removeActivityUpdates() {
        try {
            // With a null context nothing is removed, and the transition flag keeps its value.
            if (context != null) {
                removeActivityTransitionUpdates(context);
            }
        } catch (Exception e){
            // Exceptions thrown while setting up the removal task are caught here; failures of the
            // task itself are logged by its own listener.
            HyperLog.e(TAG, "removeActivityUpdates: ", e);
        }
    }

    private void stopLocationPolling() {
        try {
            // If the client has disconnected, no removal is attempted.
            if (mGoogleApiClient.isConnected()) {
                FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
                fusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while stopLocationPolling: " + e);
        }
    }

    private void stopActivityRecognition() {
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                ActivityRecognitionApi activityRecognitionApi = ActivityRecognition.ActivityRecognitionApi;
                activityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityRecognitionPendingIntent());
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while stopActivityRecognition: " + e);
        }
    }

    private void createLocationRequest() {
        if (mLocationRequest == null) {
            mLocationRequest = LocationRequest.create();
        }
        // High accuracy asks the provider to prefer the most precise source available.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The frequency is in seconds; for example, 30 gives an interval of 30000 ms.
        mLocationRequest.setInterval(sdkControls.getLocationFrequency() * 1000);
        // Fastest interval is roughly a third of the regular interval
        mLocationRequest.setFastestInterval(sdkControls.getLocationFrequency() * 333);
        // Fixes closer than this many meters to the previous one are not delivered.
        mLocationRequest.setSmallestDisplacement(sdkControls.getLocationDisplacement());
    }

    private PendingIntent getActivityRecognitionPendingIntent() {
        Intent intent = new Intent(context, ActivityRecognitionService.class);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras.
        return PendingIntent.getService(context, Constants.REQUEST_CODE_ACTIVITY_RECOGNITION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getActivityTransitionPendingIntent() {
        Intent intent = new Intent(context, ActivityTransitionService.class);
        // Shares its request code with the recognition intent, but the target component differs,
        // so the system treats the two as separate PendingIntents.
        return PendingIntent.getService(context, Constants.REQUEST_CODE_ACTIVITY_RECOGNITION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
