/*
 * Base for location sources: the constructor stores the context, preferences, API client, update
 * listener and collection control in protected fields, and subclasses implement starting, stopping
 * and removing activity updates. Nothing here checks the arguments for null or calls the listener;
 * both are left to subclasses.
 */
package com.dranetec.lib.location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.listeners.LocationUpdateListener;

/**
 * A source of the device's locations for the tracking service, collected as the collection
 * control says and handed to the listener.
 */
public abstract class BaseLocationService {

    protected Context context;
    protected UserPreferences userPreferences;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationUpdateListener locationUpdateListener;
    /**
     * Fixed at construction; nothing here replaces it, so changed collection settings reach a
     * running service only through a subclass.
     */
    protected CollectionControl sdkControls;

    public BaseLocationService(Context context, UserPreferences userPreferences, GoogleApiClient googleApiClient,
                               LocationUpdateListener locationUpdateListener, CollectionControl sdkControls) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.mGoogleApiClient = googleApiClient;
        this.locationUpdateListener = locationUpdateListener;
        this.sdkControls = sdkControls;
    }

    public abstract void startUpdates();

    public abstract void stopUpdates();

    public abstract void removeActivityUpdates();
}
