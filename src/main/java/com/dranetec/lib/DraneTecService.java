/*
 * Each start command reinitializes the SDK, shows the notification and picks the collection
 * control from the intent or the ControlsManager. It then replaces any running location service
 * with a fresh real or mock one and starts its updates once the Google API client is connected. A
 * static field exposes the running instance until onDestroy clears it. Both stopSelfService and
 * onDestroy stop the location updates.
 */
package com.dranetec.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dranetec.lib.activity.MockActivityDetector;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.location.BaseLocationService;
import com.dranetec.lib.location.LocationService;
import com.dranetec.lib.location.MockLocationService;

/**
 * The foreground service that tracks: it runs a LocationService (a MockLocationService in a mock
 * session) with the collection control it is started with, handing the locations to the
 * CoreManager. Its notification shows the stored Constants.HT_PREFS_NOTIFICATION_TITLE and
 * _TEXT; when the persistent notification is disabled it is removed once the service is in the
 * foreground.
 */
public class DraneTecService extends Service implements GoogleApiClient.ConnectionCallbacks {

    static final int NOTIFICATION_ID = 7331;
    /**
     * Since API 26 every notification needs a channel; buildNotification creates the channel under
     * this id on each start.
     */
    private static final String CHANNEL_ID = "com.dranetec:Tracking";

    /**
     * Set in onCreate and nulled in onDestroy, so it is non-null only while an instance exists.
     */
    static DraneTecService draneTecService;

    BaseLocationService locationService;
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        draneTecService = this;
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DraneTecImpl draneTecImpl = DraneTecImpl.getInstance();
        // The system may start the service on its own after a kill, so the SDK is initialized
        // before its preferences are read.
        draneTecImpl.initialize(getApplicationContext(), null);
        UserPreferences userPreferences = draneTecImpl.userPreferences;

        // startForeground is called even when the notification is disabled, since a foreground
        // service must call it promptly. stopForeground(true) then removes the notification while
        // the service keeps running.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (userPreferences.isPersistentNotificationDisabled())
            stopForeground(true);

        // A sticky restart delivers a null intent, and then the control comes from the
        // ControlsManager.
        CollectionControl collectionControl = intent != null
                ? (CollectionControl) intent.getSerializableExtra(Constants.SDK_COLLECTION_CONTROL_KEY) : null;
        if (collectionControl == null)
            collectionControl = draneTecImpl.coreManager.controlsManager.getCollectionControl();

        // Each start command builds a new location service, so the old one stops its updates
        // first; otherwise both would deliver locations.
        if (locationService != null)
            locationService.stopUpdates();
        CoreManager coreManager = draneTecImpl.coreManager;
        // The mock choice is read again at each start, so a stop and restart of tracking can
        // switch between real and mock services.
        if (userPreferences.isMockSession()) {
            locationService = new MockLocationService(this, userPreferences, googleApiClient,
                    (MockActivityDetector) coreManager.activityDetector, coreManager, collectionControl);
        } else {
            locationService = new LocationService(this, userPreferences, googleApiClient, coreManager,
                    collectionControl);
        }
        // When not yet connected, onConnected starts the updates. The client stays connected until
        // onDestroy, so later starts begin updates at once.
        if (googleApiClient.isConnected()) {
            locationService.startUpdates();
        } else {
            googleApiClient.connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and then it
        // delivers a null intent.
        return START_STICKY;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Starts whichever location service the last start command built, and does nothing before
        // the first one.
        if (locationService != null)
            locationService.startUpdates();
    }

    private Notification buildNotification() {
        SharedPreferences preferences = getSharedPreferences(Constants.HT_SHARED_PREFS_KEY, MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Location tracking",
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // An icon of 0 means the app has none set, so a platform location icon is used, since a
        // notification needs a small icon.
        int smallIcon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_menu_mylocation;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(preferences.getString(Constants.HT_PREFS_NOTIFICATION_TITLE,
                        getApplicationInfo().loadLabel(getPackageManager()).toString()))
                .setContentText(preferences.getString(Constants.HT_PREFS_NOTIFICATION_TEXT, "Tracking your location"))
                .setSmallIcon(smallIcon)
                .setOngoing(true);

        // Tapping opens the app's launcher activity; an app without one gets a notification with
        // no tap action.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null)
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    /**
     * Stops updates and the foreground state but leaves the API client connected; onDestroy, which
     * follows stopSelf, disconnects it.
     */
    void stopSelfService() {
        if (locationService != null)
            locationService.stopUpdates();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (locationService != null)
            locationService.stopUpdates();
        googleApiClient.disconnect();
        draneTecService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
