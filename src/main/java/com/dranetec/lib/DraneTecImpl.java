/*
 * Holds the SDK's single process-wide state and turns each public call into work for the objects
 * built on first initialization: the CoreManager with its user, action and service-manager parts,
 * the user preferences, the network manager and the scheduler. initialize must run before the
 * other methods, since they read fields it sets. Tracking state, mock-session data and the saved
 * location live in UserPreferences, while the publishable key and notification texts live in a
 * private SharedPreferences file. Results come back through DraneTecCallback as success or error.
 */
package com.dranetec.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.common.util.ValidationBuilder;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManagerImpl;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.CustomLogFormat;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UserParams;

import org.json.JSONObject;

import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Date;
import java.util.List;

/**
 * The SDK behind {@link DraneTec}: one per process, set up by the first initialize and reused by
 * every later one (BaseIntentService initializes again with a null key, which keeps the stored one).
 */
class DraneTecImpl {

    /**
     * Key of the publishable key inside the shared preferences file named by
     * Constants.HT_SHARED_PREFS_KEY.
     */
    private static final String PUBLISHABLE_KEY = "com.dranetec:PublishableKey";

    /**
     * Created lazily by getInstance and never reset, so it lasts as long as the process.
     */
    private static DraneTecImpl draneTecImpl;

    /**
     * Null until the first initialize; a non-null value is what marks the SDK as set up.
     */
    CoreManager coreManager;
    UserPreferences userPreferences;
    private Context context;
    private NetworkManager networkManager;
    private SmartScheduler smartScheduler;
    private ConsumerClient consumerClient;

    /**
     * Static synchronized, so threads calling at the same moment still share one instance.
     */
    static synchronized DraneTecImpl getInstance() {
        if (draneTecImpl == null)
            draneTecImpl = new DraneTecImpl();
        return draneTecImpl;
    }

    /**
     * Synchronized on the instance, so receivers, services and the app calling at once run the
     * one-time setup only once.
     */
    synchronized void initialize(Context context, String publishableKey) {
        Context appContext = context.getApplicationContext();
        // Written even when already initialized, so a later call with a new key replaces the
        // stored one, while a null or empty key keeps it.
        if (!HTTextUtils.isEmpty(publishableKey)) {
            getSharedPreferences(appContext).edit().putString(PUBLISHABLE_KEY, publishableKey).apply();
        }
        // Everything below runs once per process; later calls stop here.
        if (coreManager != null)
            return;

        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held for the life of the process.
        this.context = appContext;
        userPreferences = UserPreferencesImpl.getInstance(appContext);
        HyperLog.initialize(appContext, new CustomLogFormat(appContext));
        // Migration runs before CoreManager is built, so the session it restores comes from the
        // migrated data.
        if (userPreferences.isMigrationNeeded())
            userPreferences.migrateDataAndCheckTrackingSession();
        smartScheduler = SmartScheduler.getInstance(appContext);
        networkManager = new NetworkManager();
        coreManager = new CoreManager(appContext, userPreferences, smartScheduler, networkManager,
                new BroadcastManagerImpl(appContext), SDKDatabaseHelper.getInstance(appContext));
        // The session is restored from stored state before the pending-action alarm check, and
        // both run only on this first initialization.
        coreManager.initTrackingSession();
        coreManager.checkForPendingActionAlarm();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constants.HT_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    void createUser(UserParams userParams, DraneTecCallback callback) {
        coreManager.userAPIService.createUser(userParams, callback);
    }

    void updateUser(UserParams userParams, DraneTecCallback callback) {
        coreManager.userAPIService.updateUser(userParams, callback);
    }

    void getUser(DraneTecCallback callback) {
        coreManager.userAPIService.getUser(callback);
    }

    String getUserID() {
        return userPreferences.getUserId();
    }

    /**
     * Reads straight from shared preferences, so it works even before initialize, and it returns
     * null when no key was ever stored.
     */
    String getPublishableKey(Context context) {
        return getSharedPreferences(context.getApplicationContext()).getString(PUBLISHABLE_KEY, null);
    }

    String getSDKVersion() {
        return BuildConfig.SDK_VERSION_NAME;
    }

    String getSDKPlatform() {
        return userPreferences.getSDKPlatform();
    }

    void setSDKPlatform(String platform) {
        userPreferences.setSDKPlatform(platform);
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under
     * DraneTec.REQUEST_CODE_LOCATION_PERMISSION.
     */
    void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                DraneTec.REQUEST_CODE_LOCATION_PERMISSION);
    }

    /**
     * Shows the title and message first; the permission is asked for once the user accepts them.
     */
    void requestPermissions(final Activity activity, String title, String message) {
        // With neither text there is nothing to show, so the system prompt comes at once; one
        // non-empty text is enough for the dialog.
        if (HTTextUtils.isEmpty(title) && HTTextUtils.isEmpty(message)) {
            requestPermissions(activity);
            return;
        }
        // The dialog has only an OK button, so dismissing it any other way never asks for the
        // permission.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(activity);
                    }
                })
                .show();
    }

    /**
     * Opens the device's location settings when location is off; answers success when it is on.
     */
    void requestLocationServices(Activity activity, DraneTecCallback callback) {
        // Success comes back at once only when location is on. Otherwise no callback is called
        // here, and the outcome reaches the activity's onActivityResult under
        // REQUEST_CODE_LOCATION_SERVICES.
        if (DraneTecUtils.isLocationEnabled(activity)) {
            if (callback != null)
                callback.onSuccess(new SuccessResponse(null));
            return;
        }
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                DraneTec.REQUEST_CODE_LOCATION_SERVICES);
    }

    void getCurrentLocation(DraneTecCallback callback) {
        // A non-null result from apply means a check failed, and then no location request is made.
        if (new ValidationBuilder(context, callback, null).validateLocationService().apply() != null)
            return;
        coreManager.serviceManager.getCurrentLocation(callback);
    }

    DraneTecLocation getSavedCurrentLocation() {
        return userPreferences.getCurrentLocation();
    }

    /**
     * Asks the server for the time in seconds from the device's current location to the
     * destination: GET api/v2/eta/?origin=lat,lng&amp;destination=lat,lng[&amp;vehicle_type=car], answered
     * with {"duration": seconds, ...}. The callback gets the seconds as an Integer.
     */
    void getETA(final LatLng destination, final VehicleType vehicleType, final DraneTecCallback callback) {
        // The origin is a fresh fix, so the ETA request waits for getCurrentLocation, up to its
        // timeout, before it is sent.
        getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                Location origin = (Location) successResponse.getResponseObject();
                // Coordinates are joined by string concatenation. For example, origin 12.5,77.6
                // and destination 13.0,77.7 give origin=12.5,77.6&destination=13.0,77.7.
                // vehicle_type is appended from the enum's text only when a type is given.
                String url = "https://api.dranetec.com/api/v2/eta/?origin=" + origin.getLatitude() + "," + origin.getLongitude()
                        + "&destination=" + destination.latitude + "," + destination.longitude
                        + (vehicleType != null ? "&vehicle_type=" + vehicleType : "");
                networkManager.execute(context, new DraneTecGetRequest<>("com.dranetec:GetETA", context, url,
                        DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, JSONObject.class,
                        new HTNetworkResponse.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // optInt gives -1 for a missing or non-numeric duration, so any
                                // negative value is reported as INVALID_ETA_RECEIVED, while 0
                                // passes as a valid ETA.
                                int eta = response.optInt("duration", -1);
                                if (eta < 0) {
                                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ETA_RECEIVED));
                                } else {
                                    callback.onSuccess(new SuccessResponse(eta));
                                }
                            }
                        }, answerError(callback)));
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // A location failure, such as location being off or the timeout, becomes the ETA's
                // error unchanged.
                callback.onError(errorResponse);
            }
        });
    }

    /**
     * Wraps a Volley error into an ErrorResponse for the callback. The callback is called without
     * a null check, so these callers must pass one.
     */
    private static HTNetworkResponse.ErrorListener answerError(final DraneTecCallback callback) {
        return new HTNetworkResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(new ErrorResponse(error));
            }
        };
    }

    void resumeTracking(DraneTecCallback callback) {
        // Key, user id and location service are checked; if apply returns non-null, tracking is
        // not started and no success is sent.
        if (new ValidationBuilder(context, callback, null).validatePublishableKey().validateUserId()
                .validateLocationService().apply() != null)
            return;
        coreManager.startTracking();
        // Success is reported as soon as tracking is asked to start, not when a first location
        // arrives.
        if (callback != null)
            callback.onSuccess(new SuccessResponse(null));
    }

    /**
     * Pauses: the state 2 kept by stopTracking holds until an action is created.
     */
    void pauseTracking(DraneTecCallback callback) {
        // Written before stopTracking runs, so stopTracking finds the paused state already stored.
        userPreferences.setTrackingState(2);
        coreManager.stopTracking();
        if (callback != null)
            callback.onSuccess(new SuccessResponse(null));
    }

    boolean isTracking() {
        return userPreferences.isTracking();
    }

    void createAction(ActionParams actionParams, DraneTecCallback callback) {
        coreManager.actionAPIService.createAction(actionParams, callback);
    }

    void updateAction(String actionId, ActionParams actionParams, DraneTecCallback callback) {
        coreManager.actionAPIService.updateAction(actionId, actionParams, callback);
    }

    void updateActionPlaceByCollectionId(String collectionId, Place place, DraneTecCallback callback) {
        coreManager.actionAPIService.updateActionPlaceByCollectionId(collectionId, place, callback);
    }

    void getPendingActions(DraneTecCallback callback) {
        coreManager.actionAPIService.getPendingActions(callback);
    }

    void getAction(String actionId, DraneTecCallback callback) {
        coreManager.actionAPIService.getAction(actionId, callback);
    }

    void getActionForShortCode(String shortCode, DraneTecCallback callback) {
        coreManager.actionAPIService.getActionForShortCode(shortCode, callback);
    }

    void getActionForUniqueId(String uniqueId, String type, DraneTecCallback callback) {
        coreManager.actionAPIService.getActionForUniqueId(uniqueId, type, callback);
    }

    void getActionsForCollectionId(String collectionId, String type, DraneTecCallback callback) {
        coreManager.actionAPIService.getActionsForCollectionId(collectionId, type, callback);
    }

    void completeAction(String actionId) {
        coreManager.actionAPIService.completeAction(actionId);
    }

    void completeActionWithUniqueId(String uniqueId) {
        coreManager.actionAPIService.completeActionWithUniqueId(uniqueId);
    }

    void completeActionInSync(String actionId, String uniqueId, String collectionId, DraneTecCallback callback) {
        coreManager.actionAPIService.completeActionInSync(actionId, uniqueId, collectionId, callback);
    }

    void createMockAction(ActionParams actionParams, LatLng currentLocation, DraneTecCallback callback) {
        createMockAction(actionParams, null, currentLocation, callback);
    }

    /**
     * Creates the action, then fetches a route to its expected place from the server,
     * GET api/v1/mock_route/?origin=lat,lng&amp;destination=lat,lng answered with
     * {"time_aware_polyline": ...}, and tracks a mock session replaying it in place of any running
     * tracking. The origin is the start location, else the current one, else the saved one.
     */
    void createMockAction(ActionParams actionParams, final LatLng startLocation, final LatLng currentLocation,
                          final DraneTecCallback callback) {
        createAction(actionParams, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                final Action action = (Action) successResponse.getResponseObject();
                // If neither a start nor a current location is given and nothing is saved, origin
                // stays null.
                LatLng origin = startLocation != null ? startLocation : currentLocation;
                if (origin == null && userPreferences.getCurrentLocation() != null)
                    origin = userPreferences.getCurrentLocation().getLatLng();
                LatLng destination = action.getExpectedPlace() != null ? action.getExpectedPlace().getLocation().getLatLng() : null;
                // A null origin or destination leaves that side of the query empty; the request is
                // still sent.
                String url = "https://api.dranetec.com/api/v1/mock_route/?origin="
                        + (origin != null ? origin.latitude + "," + origin.longitude : "")
                        + "&destination=" + (destination != null ? destination.latitude + "," + destination.longitude : "");
                networkManager.execute(context, new DraneTecGetRequest<>("com.dranetec:GetMockRoute", context, url,
                        DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, MockLocations.class,
                        new HTNetworkResponse.Listener<MockLocations>() {
                            @Override
                            public void onResponse(MockLocations mockLocations) {
                                // Order matters: tracking stops first, then the route and the mock
                                // flag are stored. The following startTracking therefore starts a
                                // DraneTecService that sees isMockSession and runs a
                                // MockLocationService.
                                coreManager.stopTracking();
                                userPreferences.setMockLocations(mockLocations.processTimeAwarePolyline());
                                userPreferences.setMockSession(true, action);
                                coreManager.startTracking();
                                // Success, carrying the created action, comes only after the route
                                // is stored. A failed route request reports an error even though
                                // the action was already created.
                                callback.onSuccess(new SuccessResponse(action));
                            }
                        }, answerError(callback)));
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                callback.onError(errorResponse);
            }
        });
    }

    /**
     * Completes the action and ends the mock session.
     */
    void completeMockAction(String actionId) {
        // completeAction takes no callback, so the mock data below is cleared without waiting for
        // the server.
        completeAction(actionId);
        userPreferences.setMockSession(false, null);
        userPreferences.setMockLocations(null);
        coreManager.stopTracking();
    }

    boolean isMockTracking() {
        return userPreferences.isMockSession();
    }

    void enableMockLocations(boolean enable) {
        userPreferences.allowMockLocations(enable);
    }

    ConsumerClient getConsumerClient() {
        // Built on first use from the managers initialize set up, then reused for every consumer
        // call.
        if (consumerClient == null)
            consumerClient = new ConsumerClient(context, userPreferences, smartScheduler, networkManager);
        return consumerClient;
    }

    void trackAction(List<String> actionIds, DraneTecCallback callback) {
        getConsumerClient().trackAction(actionIds, callback);
    }

    void trackActionByUniqueId(String uniqueId, DraneTecCallback callback) {
        getConsumerClient().trackActionByUniqueId(uniqueId, callback);
    }

    void trackActionByCollectionId(String collectionId, DraneTecCallback callback) {
        getConsumerClient().trackActionByCollectionId(collectionId, callback);
    }

    void removeActions(List<String> actionIds) {
        getConsumerClient().removeActions(actionIds);
    }

    void getPlaceline(Date day, DraneTecCallback callback) {
        coreManager.userAPIService.getUserPlaceline(day, callback);
    }

    void disablePersistentNotification(boolean disable) {
        userPreferences.disablePersistentNotification(disable);
    }

    /**
     * Stores the params under the Constants.HT_PREFS_NOTIFICATION_* keys, which the tracking
     * service's notification reads; false for null params.
     */
    boolean setServiceNotificationParams(ServiceNotificationParams params) {
        if (params == null)
            return false;
        // apply writes to disk in the background, but SharedPreferences serves the new values from
        // memory at once, so a notification built right after sees them.
        getSharedPreferences(context).edit()
                .putString(Constants.HT_PREFS_NOTIFICATION_TITLE, params.getTitle())
                .putString(Constants.HT_PREFS_NOTIFICATION_TEXT, params.getText())
                .apply();
        return true;
    }

    void clearServiceNotificationParams() {
        // With the keys gone, DraneTecService's notification falls back to the app label and its
        // default text.
        getSharedPreferences(context).edit()
                .remove(Constants.HT_PREFS_NOTIFICATION_TITLE)
                .remove(Constants.HT_PREFS_NOTIFICATION_TEXT)
                .apply();
    }

    void enableDebugLogging(int logLevel) {
        // The level is passed straight to HyperLog, whose own levels define what it means.
        HyperLog.setLogLevel(logLevel);
    }

    void pushDeviceLogs() {
        coreManager.pushDeviceLogs();
    }
}
