/*
 * Concurrent current-location requests are merged into one. Callbacks queue in a list, the first
 * one connects this class's own Google API client, and the answer goes to every queued callback at
 * once. The answer is the last known fix, the first fresh fix, or a timeout error raised by a
 * SmartScheduler job that arrives at onJobScheduled. Expected-place geofences are platform
 * proximity alerts, kept in a map by action id so they can be replaced or removed.
 */
package com.dranetec.lib;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the one-shot current location (with its timeout, job 22) and the geofences around
 * actions' expected places, which end in CoreManager.onActionExpectedPlaceGeofenceTriggered.
 */
@SuppressLint("MissingPermission")
class DraneTecServiceManager implements SmartScheduler.JobScheduledCallback, GoogleApiClient.ConnectionCallbacks,
        LocationListener {

    private static final String TAG = DraneTecServiceManager.class.getSimpleName();
    /**
     * 30 000 ms, used as the interval of the timeout job.
     */
    private static final long CURRENT_LOCATION_TIMEOUT = 30 * 1000;

    private Context context;
    private SmartScheduler smartScheduler;
    private UserPreferences userPreferences;
    private GoogleApiClient googleApiClient;
    /**
     * Non-empty exactly while a request is in flight; answerCurrentLocation empties it.
     */
    private final List<DraneTecCallback> currentLocationCallbacks = new ArrayList<>();
    /**
     * Keyed by action id; each value is the PendingIntent registered with LocationManager, which
     * is needed to remove that alert later.
     */
    private final Map<String, PendingIntent> geofences = new HashMap<>();

    DraneTecServiceManager(Context context, SmartScheduler smartScheduler, UserPreferences userPreferences,
                           HealthDetector healthDetector) {
        this.context = context;
        this.smartScheduler = smartScheduler;
        this.userPreferences = userPreferences;
    }

    /**
     * Answers the device's last fix, or waits for a new one until the timeout ends it with
     * GET_CURRENT_LOCATION_TIMED_OUT. The fix is also stored as the saved current location.
     */
    synchronized void getCurrentLocation(DraneTecCallback callback) {
        // Every caller is queued, null ones included. Only the first of a batch starts the work,
        // and later ones receive the same answer.
        currentLocationCallbacks.add(callback);
        if (currentLocationCallbacks.size() > 1)
            return;
        if (googleApiClient == null)
            googleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).build();
        // Connected from an earlier request: the location is read at once instead of connecting
        // again.
        if (googleApiClient.isConnected()) {
            onConnected(null);
        } else {
            googleApiClient.connect();
        }
    }

    @Override
    public synchronized void onConnected(Bundle connectionHint) {
        // Guards against a connection that completes after the callbacks were answered, or a
        // reconnection with nobody waiting.
        if (currentLocationCallbacks.isEmpty())
            return;
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // A cached fix answers at once, with no updates requested and no timeout job scheduled.
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
            return;
        }
        // High-accuracy updates every second, with no lower limit on faster delivery; they run
        // until the first fix or the timeout.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(0);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
        // If no fix arrives within CURRENT_LOCATION_TIMEOUT, this job makes onJobScheduled answer
        // every callback with an error.
        smartScheduler.addJob(new Job.Builder(Constants.GET_CURRENT_LOCATION_TIMEOUT_JOB, this,
                Constants.GET_CURRENT_LOCATION_TIMEOUT_TAG).setIntervalMillis(CURRENT_LOCATION_TIMEOUT).build());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any fix, cached or fresh, replaces the saved current location before the callbacks run.
        userPreferences.setCurrentLocation(new DraneTecLocation(location));
        answerCurrentLocation(location, null);
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        // The job id is checked, so other jobs delivered to this callback are ignored.
        if (job != null && job.getJobId() == Constants.GET_CURRENT_LOCATION_TIMEOUT_JOB) {
            HyperLog.e(TAG, "getCurrentLocation timed out");
            answerCurrentLocation(null, new ErrorResponse(DraneTecError.Type.GET_CURRENT_LOCATION_TIMED_OUT));
        }
    }

    private void answerCurrentLocation(Location location, ErrorResponse error) {
        List<DraneTecCallback> callbacks;
        // Only the cleanup and the copy are locked. The callbacks run outside the lock, so a
        // callback can call getCurrentLocation again and start a new round.
        synchronized (this) {
            // Removing both ends whichever path did not fire; for example, after a fix the pending
            // timeout is cancelled, and after the timeout the updates stop.
            smartScheduler.removeJob(Constants.GET_CURRENT_LOCATION_TIMEOUT_JOB);
            if (googleApiClient != null)
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            callbacks = new ArrayList<>(currentLocationCallbacks);
            currentLocationCallbacks.clear();
        }
        for (DraneTecCallback callback : callbacks) {
            // Null callbacks were queued too, so they are skipped here.
            if (callback == null)
                continue;
            if (location != null) {
                callback.onSuccess(new SuccessResponse(location));
            } else {
                callback.onError(error);
            }
        }
    }

    /**
     * A proximity alert of Constants.GEOFENCE_RADIUS metres around the expected place, delivered to
     * DraneTecAlarmReceiver.
     */
    void addActionExpectedPlaceGeofence(@NonNull Action action) {
        // Without a place or coordinate no alert is added, and any existing alert for this action
        // stays.
        if (action.getExpectedPlace() == null || action.getExpectedPlace().getLocation() == null)
            return;
        try {
            // Any previous alert for the same action goes first, so one action never has two.
            removeActionGeofence(action.getId());
            Intent intent = new Intent(context, DraneTecAlarmReceiver.class)
                    .setAction(Constants.INTENT_ACTION_EXPECTED_PLACE_GEOFENCE);
            // The intents are otherwise identical, so the request code, the id's hashCode, is what
            // keeps the PendingIntents of different actions apart.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, action.getId().hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // An expiration of -1 means the alert never expires and lasts until it is removed.
            getLocationManager().addProximityAlert(action.getExpectedPlace().getLocation().getLatitude(),
                    action.getExpectedPlace().getLocation().getLongitude(), (float) Constants.GEOFENCE_RADIUS,
                    -1, pendingIntent);
            geofences.put(action.getId(), pendingIntent);
        } catch (Exception e) {
            // A failure here, such as a missing location permission, is only logged, and the map
            // then holds no entry for the action.
            HyperLog.e(TAG, "addActionExpectedPlaceGeofence: " + e);
        }
    }

    /**
     * Removes the geofence of one action; an empty id removes them all.
     */
    void removeActionGeofence(String actionId) {
        // Iterates over a copy of the keys because entries are removed inside the loop.
        List<String> actionIds = new ArrayList<>(geofences.keySet());
        for (String id : actionIds) {
            // A null id matches nothing. For example, "" removes every alert, while "a1" removes
            // only the alert stored under a1.
            if (actionId != null && (actionId.isEmpty() || actionId.equals(id))) {
                PendingIntent pendingIntent = geofences.remove(id);
                getLocationManager().removeProximityAlert(pendingIntent);
                // The PendingIntent is cancelled too, so it cannot be sent or reused once the
                // alert is gone.
                pendingIntent.cancel();
            }
        }
    }

    /**
     * Nothing waits to be sent to the service: each command goes out when it is given. A current
     * location request is the caller's, not tracking's, so stopping tracking leaves it running.
     */
    void clearPendingCommands() {
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
