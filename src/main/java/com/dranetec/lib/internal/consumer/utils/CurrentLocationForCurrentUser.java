/*
 * Keeps the current user's latest location and passes updates to one registered listener. Setting
 * a listener asks once for the current location and forwards it, while the event callback forwards
 * locations from "location.changed" events and drops the listener on "action.completed". Both
 * paths write the shared prevLocation and read the listener field at the time they run.
 */
package com.dranetec.lib.internal.consumer.utils;

import android.location.Location;
import android.support.annotation.NonNull;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.DraneTecEventCallback;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.SuccessResponse;

/**
 * Fetches {@link DraneTecLocation} for current user
 */
public class CurrentLocationForCurrentUser {

    private static final String TAG = CurrentLocationForCurrentUser.class.getSimpleName();
    /**
     * Latest location seen, from either the one-off request or a location.changed event.
     */
    private DraneTecLocation prevLocation;
    private LocationListenerForCurrentUser locationListenerForCurrentUser;
    private boolean isCurrentUser;

    public CurrentLocationForCurrentUser() {

    }

    public void setLocationListenerForCurrentUser(LocationListenerForCurrentUser locationListenerForCurrentUser) {
        // The listener is stored before the request, so the asynchronous reply reads the field as
        // it stands then; if it was removed meanwhile, the location is still saved but not
        // delivered.
        this.locationListenerForCurrentUser = locationListenerForCurrentUser;

        // Setting get current location listener to fetch the Location
        // And then sent it to requested listener
        DraneTec.getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse response) {
                Location location = (Location) response.getResponseObject();
                // A null location is ignored, and onError does nothing, so in those cases the
                // listener gets no first location from this request.
                if(location != null) {
                    prevLocation = new DraneTecLocation(location);
                    if (CurrentLocationForCurrentUser.this.locationListenerForCurrentUser != null) {
                        CurrentLocationForCurrentUser.this.locationListenerForCurrentUser.OnCurrentLocationChanged(prevLocation);
                    }
                }
            }
            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
            }
        });
    }

    DraneTecEventCallback draneTecEventCallback = new DraneTecEventCallback() {
        @Override
        public void onEvent(@NonNull DraneTecEvent draneTecEvent) {
            switch (draneTecEvent.getEventType()) {
                case "location.changed":
                    // Events without a location leave both the listener and prevLocation
                    // untouched.
                    if (draneTecEvent.getLocation() != null) {
                        if (locationListenerForCurrentUser != null) {
                            locationListenerForCurrentUser.OnCurrentLocationChanged(draneTecEvent.getLocation());
                        }
                        prevLocation = draneTecEvent.getLocation();
                    }
                    break;
                case "action.completed":
                    // Remove the listener instance after the action is completed
                    locationListenerForCurrentUser = null;
                    break;
            }
        }

        @Override
        public void onError(@NonNull ErrorResponse errorResponse) {
            HyperLog.e(TAG, "Error occurred in Location Changed Event Callback: " + errorResponse.getErrorMessage());
        }
    };

    public void removeLocationListenerForCurrentUser() {
        this.locationListenerForCurrentUser = null;
    }

    // Interface of Location Listener for current user
    public interface LocationListenerForCurrentUser {
        void OnCurrentLocationChanged(DraneTecLocation draneTecLocation);
    }
}
