/*
 * Wires the SDK's detectors, data, transmission, API and logging components together in its
 * constructor, then acts as the single listener for their callbacks: activity, location, health,
 * device broadcasts, SDK control updates and server events. A persisted tracking state in
 * UserPreferences gates most handlers; startTracking sets it to 1 and stopTracking sets it back to
 * 0, while an in-memory flag keeps the one-time setup from running twice. Starting schedules the
 * data post job, registers a local receiver for action broadcasts and starts DraneTecService,
 * re-armed every 5 or 10 minutes by an AlarmManager alarm. When the tracking control does not
 * auto-start, pending actions fetched from the server decide whether tracking is started or
 * stopped, and a 5-minute alarm repeats that check.
 */
package com.dranetec.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.bugfender.sdk.Bugfender;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.activity.ActivityDetector;
import com.dranetec.lib.activity.BaseActivityDetector;
import com.dranetec.lib.activity.MockActivityDetector;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.ServerEventManager;
import com.dranetec.lib.internal.common.models.ServerEventListResponse;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.transmitter.controls.SDKControlData;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControl;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManager;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.listeners.ActivityChangeListener;
import com.dranetec.lib.listeners.ActivityRecognitionUpdateListener;
import com.dranetec.lib.listeners.BroadcastIntentListener;
import com.dranetec.lib.listeners.HealthChangedListener;
import com.dranetec.lib.listeners.LocationChangeListener;
import com.dranetec.lib.listeners.LocationUpdateListener;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.SuccessResponse;

import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Receives all callbacks and makes relevant method calls
 */
public class CoreManager implements ActivityRecognitionUpdateListener, LocationUpdateListener,
        HealthChangedListener, BroadcastIntentListener, SDKControlsManager.SDKControlsUpdateListener,
        ServerEventManager.ServerEventChange, SDKDataManager.SendEventListener {

    /**
     * Tag attached to every HyperLog entry written by this class.
     */
    private static final String TAG = CoreManager.class.getSimpleName();

    private Context context;
    private UserPreferences userPreferences;
    /**
     * In-memory guard for the one-time setup in startTracking, reset only by stopTracking; unlike
     * the persisted tracking state it is false again in a new process, so setup reruns after a
     * restart even while the stored state is still 1.
     */
    private boolean isTrackingStarted = false;
    SDKControlsManager controlsManager;
    /**
     * Created lazily by initializeActivityDetector and set back to null by stopTracking, so the
     * next start builds a fresh detector; stays null while neither a mock session nor tracking
     * state 1 is in effect.
     */
    BaseActivityDetector activityDetector;
    private HealthDetector healthDetector;
    private BroadcastManager broadcastManager;
    /**
     * Optional callback set through setActivityChangeListener; null means onActivityUpdate skips
     * it.
     */
    private ActivityChangeListener activityChangeListener;
    private LocationChangeListener locationChangeListener;
    SDKDataManager dataManager;
    DraneTecServiceManager serviceManager;
    private TransmissionManager transmissionManager;
    UserAPIService userAPIService;
    ActionAPIService actionAPIService;
    private DraneTecLoggingService loggingService;
    private ServerEventManager serverEventManager;

    /**
     * Construction order matters: controlsManager and healthDetector come first because
     * dataManager and the API services take them, and dataManager must exist before the
     * transmission manager and both API services are built.
     */
    CoreManager(Context context, UserPreferences userPreferences,
        SmartScheduler smartScheduler, NetworkManager networkManager,
        BroadcastManager broadcastManager, SDKDatabaseHelper dbHelper) {

        this.context = context;
        this.userPreferences = userPreferences;
        this.broadcastManager = broadcastManager;

        this.controlsManager = new SDKControlsManager(context, userPreferences);
        this.healthDetector = new HealthDetector(context, userPreferences, this);

        // The same dbHelper fills two constructor parameters, and this instance is passed last as
        // the SendEventListener.
        this.dataManager = new SDKDataManager(this.context, dbHelper, dbHelper,
            networkManager, healthDetector, userPreferences, broadcastManager, controlsManager,
            this);

        // serviceManager is built before actionAPIService because the action service takes it as a
        // dependency.
        this.serviceManager = new DraneTecServiceManager(context, smartScheduler,
                userPreferences, healthDetector);

        this.transmissionManager = new TransmissionManager(context, smartScheduler, dataManager);

        this.userAPIService = new UserAPIService(context,
                userPreferences, networkManager, dataManager, healthDetector);

        this.actionAPIService = new ActionAPIService(context,
                userPreferences, networkManager, dataManager, serviceManager, healthDetector,
                broadcastManager);

        if (serverEventManager == null) {
            this.serverEventManager = new ServerEventManager(context, controlsManager, this);
        }

        if (loggingService == null) {
            this.loggingService = new DraneTecLoggingService(context, userPreferences,
                    smartScheduler);
        }

        // Routes collection, transmission, tracking and TTL control updates back to the
        // on...ControlUpdate methods of this class.
        controlsManager.setSDKControlsUpdateListener(this);

        // Hooks the app's activity lifecycle so each resumed activity posts the registration token
        // again.
        setApplicationLifecycleCallbacks(context);
    }

    /**
     * Restores tracking for an existing session: when the stored state is 1 or a mock session is
     * active it makes sure the detector exists and the service runs; otherwise it only flushes any
     * pending events. Device-log scheduling runs in both cases.
     */
    void initTrackingSession() {

        if (userPreferences.getTrackingState() == 1
                || userPreferences.isMockSession()) {

            initializeActivityDetector();

            boolean isDraneTecServiceRunning = Utils.isMyServiceRunning(context,
                    DraneTecService.class);

            // Three cases: service not running sends a heartbeat tagged as app launched and
            // restarts tracking; service running but its static instance null only refreshes the
            // local heartbeat time before restarting; running with an instance present leaves
            // everything as is.
            if (DraneTecService.draneTecService == null || !isDraneTecServiceRunning) {
                if (!isDraneTecServiceRunning) {
                    HyperLog.i(TAG, "initTrackingSession: DraneTec Service restarted.");
                    sendHeartbeat(Constants.TRIGGERED_BY_APP_LAUNCHED);
                } else {
                    HyperLog.i(TAG, "initTrackingSession: DraneTec Service is null");
                    updateHeartbeat();
                }
                startTracking();
            }
        } else {
            // Without an active session, stored events are still posted when a user id exists,
            // using the current transmission control.
            if (!HTTextUtils.isEmpty(userPreferences.getUserId())
                    && dataManager.hasPendingEvents(null)) {
                transmissionManager.initPostDataJob(controlsManager.getTransmissionControl());
            }
        }

        loggingService.setLogPushTime();
        loggingService.initPostDeviceLogJob(false);
    }

    /**
     * Asks for the PendingIntent with FLAG_NO_CREATE, which returns null when no matching one
     * exists; removeAlarmToCheckPendingActions cancels the PendingIntent as well as the alarm, so
     * a non-null result means the check alarm is still scheduled and nothing more is done.
     */
    protected void checkForPendingActionAlarm() {
        Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
        intent.setAction(Constants.INTENT_ACTION_CHECK_PENDING_ACTION_ALARM);
        boolean alarmUp = (PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_CHECK_PENDING_ACTION_ALARM,
                intent, PendingIntent.FLAG_NO_CREATE) != null);
        if (alarmUp) {
            HyperLog.i(TAG, "checkForPendingActionAlarm: Alarm is Already Set");
        } else {
            HyperLog.i(TAG, "checkForPendingActionAlarm: Alarm is not set");
            // With no alarm set, this either starts tracking (auto-start) or fetches pending
            // actions and schedules the alarm again.
            checkForPendingActions();
        }
    }

    private void setAlarmToCheckPendingActions() {
        try {

            // Cancelling first keeps at most one alarm for this request code; the PendingIntent
            // created below with FLAG_UPDATE_CURRENT matches the same action and request code.
            removeAlarmToCheckPendingActions();

            AlarmManager alarmManager = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
            intent.setAction(Constants.INTENT_ACTION_CHECK_PENDING_ACTION_ALARM);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                Constants.REQUEST_CODE_CHECK_PENDING_ACTION_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            // The value is in minutes: 300000 ms converts to 5, and 5 * 60 * 1000
            // puts the alarm 300000 ms (5 minutes) from now.
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(300000);
            long triggerAtMillis = calendar.getTimeInMillis() + (minutes * 60 * 1000);
            if (alarmManager != null) {
                // From API 23 the exact alarm also fires in Doze idle; on 19 to 22 setExact is
                // used because plain set became inexact from 19, and below 19 set is already
                // exact.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    alarmManager
                        .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                            pendingIntent);
                } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                }
                // Logs the delay back in minutes: 300000 / 60000 gives 5.
                HyperLog.i(TAG,
                    "setAlarmToCheckPendingActions " + (triggerAtMillis - calendar.getTimeInMillis()) / (
                        60 * 1000) + " minute");
            } else {
                HyperLog.e(TAG, "Alarm Manager is null while setAlarmToCheckPendingActions");
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while setAlarmToCheckPendingActions: " + e);
        }
    }

    /**
     * Builds a PendingIntent with the same receiver, action and request code as
     * setAlarmToCheckPendingActions so it matches the scheduled one, then cancels both the alarm
     * and the PendingIntent; any failure, such as a missing AlarmManager, is logged and ignored.
     */
    private void removeAlarmToCheckPendingActions() {
        try {
            Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
            intent.setAction(Constants.INTENT_ACTION_CHECK_PENDING_ACTION_ALARM);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                Constants.REQUEST_CODE_CHECK_PENDING_ACTION_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while removeAlarmToCheckPendingActions: " + e);
        }
    }

    /**
     * Posts a heartbeat tagged with eventType; on success the response is cast to
     * ServerEventListResponse and handed to serverEventManager, which was built with this class as
     * its ServerEventChange listener. Errors are ignored.
     */
    void sendHeartbeat(String eventType) {
        userAPIService.sendHeartbeat(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                serverEventManager.processServerEventList(
                    (ServerEventListResponse) successResponse.getResponseObject());
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

            }
        }, eventType);
    }

    /**
     * Fetches SDK control settings; a null result is dropped, otherwise controlsManager parses it
     * and reports changes through the SDKControlsUpdateListener registered in the constructor.
     * Errors are ignored.
     */
    void getSDKControlConfig() {
        userAPIService.getSDKControlConfig(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                SDKControlData sdkControlData = (SDKControlData) successResponse.getResponseObject();
                if(sdkControlData == null) return;

                controlsManager.parseSDKControlData(sdkControlData);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

            }
        });
    }

    void setActivityChangeListener( ActivityChangeListener activityChangeListener ) {
        this.activityChangeListener = activityChangeListener;
    }

    /**
     * Synchronized so concurrent callers cannot both run the setup. A stored state other than 1
     * begins a new session: token post, state 1, a fresh UUID session id, resume event, broadcast,
     * auto flag and a control fetch. The startService call at the end runs on every invocation,
     * even when tracking already started, so repeated calls restart the service with the current
     * collection control.
     */
    synchronized void startTracking() {
        try {
            int trackingState = userPreferences.getTrackingState();
            if (!isTrackingStarted) {
                if (trackingState != 1) {
                    userAPIService.postRegistrationToken();
                    // The state must be 1 before initializeActivityDetector below, which only
                    // creates a real detector when the state is 1 or a mock session is active.
                    userPreferences.setTrackingState(1);
                    userPreferences.setSessionId(UUID.randomUUID().toString());
                    dataManager.onTrackingResumedEvent();
                    broadcastManager.userTrackingStartedBroadcast(userPreferences.getUserId());
                    userPreferences.setTrackingAuto(true);
                    getSDKControlConfig();
                    HyperLog.i(TAG, "StartTracking for user: " +
                            userPreferences.getUserId() + " | SessionId: " + userPreferences.getSessionId());
                    Bugfender.i("Tracking", "StartTracking for user: " +
                            userPreferences.getUserId());
                }
                // Here the stored state is 1 (it already was, or was just set), so a detector
                // exists unless creation failed.
                initializeActivityDetector();
                activityDetector.initialize();
                healthDetector.saveDeviceHealth();

                // initiate the offline data post job
                TransmissionControl transmissionControl =
                        controlsManager.getTransmissionControl();
                transmissionManager.initPostDataJob(transmissionControl);

                // register for action broadcasts
                registerForActionBroadcast();
                isTrackingStarted = true;
            }
            startService( controlsManager.getCollectionControl() );

        } catch (Exception e) {
            // Any failure during start resets the stored state to 0, but isTrackingStarted keeps
            // whatever value it had.
            userPreferences.setTrackingState(0);
            HyperLog.exception(TAG, "Error in StartTracking for user: " + e.getMessage());
        }
    }

    /**
     * Starts DraneTecService with the given collection control as an extra. Without location
     * permission it only records device health and returns; with no user id it returns before
     * scheduling anything.
     */
    private void startService( CollectionControl collectionControl ) {
        if(!DraneTecUtils.isLocationPermissionAvailable(context)){
            HyperLog.e(TAG, "Location Permission unavailable, startLocationPolling failed");
            healthDetector.saveDeviceHealth();
            return;
        }

        // Returning here also skips the restart alarm, so no periodic restart exists without a
        // user.
        if(userPreferences.getUserId() == null) return;

        // Also restart the service periodically via the alarm receiver
        setStartServiceAlarm();

        Intent i = new Intent(context, DraneTecService.class);
        i.putExtra(Constants.SDK_COLLECTION_CONTROL_KEY, collectionControl);
        // From API 26 background apps must use startForegroundService, and the started service
        // then has to call startForeground promptly.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this app arrive; the
     * action strings must match the senders exactly.
     */
    private void registerForActionBroadcast() {

        // Create intent filter for all the action states
        IntentFilter intentFilter = new IntentFilter();

        // 1. Add Action Assigned Intent
        intentFilter.addAction("com.dranetec:onActionAssignedIntent");

        // 2. Add Action Completed Intent
        intentFilter.addAction("com.dranetec:onActionCompletedIntent");

        // 3. Add Action Cancelled Intent
        intentFilter.addAction("com.dranetec:onActionCancelledIntent");

        LocalBroadcastManager.getInstance(context).registerReceiver(
                mMessageReceiver, intentFilter);
    }

    private void unregisterForActionBroadcast() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                mMessageReceiver);
    }

    /**
     * Reports arrival at an action's expected place to the controls manager as the "arrived"
     * state.
     */
    void onActionExpectedPlaceGeofenceTriggered() {
        HyperLog.i(TAG, "Action Expected Place Geofence triggered");
        controlsManager.onActionStateChange("arrived");
    }

    /**
     * Maps the three local action broadcasts to controls-manager states. Completed and cancelled
     * also remove the action's geofence, but in opposite order; the action id is null when the
     * extra is missing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            if (intent.getAction().equals("com.dranetec:onActionAssignedIntent")) {
                HyperLog.i(TAG, "Action Assigned broadcast received");
                controlsManager.onActionStateChange("assigned");

            } else if (intent.getAction().equals("com.dranetec:onActionCompletedIntent")) {
                HyperLog.i(TAG, "Action Completed broadcast received");
                String actionId = intent.getStringExtra("com.dranetec:ActionID");
                controlsManager.onActionStateChange("completed");
                serviceManager.removeActionGeofence(actionId);

            } else if (intent.getAction().equals("com.dranetec:onActionCancelledIntent")) {
                HyperLog.i(TAG, "Action Cancelled broadcast received");
                String actionId = intent.getStringExtra("com.dranetec:ActionID");
                serviceManager.removeActionGeofence(actionId);
                controlsManager.onActionStateChange("cancelled");
            }
        }
    };

    /**
     * A mock session takes precedence over a real one. An existing detector is kept even if the
     * mode has since changed, and when neither condition holds the field stays null.
     */
    private void initializeActivityDetector() {
        if (activityDetector == null) {
            if (userPreferences.isMockSession()) {
                activityDetector = new MockActivityDetector(context, userPreferences, dataManager, this);
            } else if (userPreferences.getTrackingState() == 1) {
                activityDetector = new ActivityDetector(context, userPreferences, dataManager, this);
            }
        }
        HyperLog.i(TAG, "initializeActivityDetector: " + userPreferences.getTrackingState());
    }

    /*
     * Schedules an alarm that starts the DraneTecService again
     */
    void setStartServiceAlarm() {
        // The old alarm is removed before the state check, so when tracking is off and no mock
        // session runs, the call just cancels the restart alarm.
        try {
            long triggerAtMillis;
            removeStartServiceAlarm();
            if (userPreferences.isMockSession() ||
                    userPreferences.getTrackingState() == 1) {

                Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
                intent.setAction(Constants.INTENT_ACTION_START_SERVICE_ALARM);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    Constants.REQUEST_CODE_START_SERVICE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Calendar calendar = Calendar.getInstance();
                AlarmManager alarmManager = (AlarmManager) context.
                    getSystemService(Context.ALARM_SERVICE);
                // In minutes. Worked numbers: 5 * 60 * 1000 = 300000 ms normally, 10
                // * 60 * 1000 = 600000 ms while the current segment is a stop.
                int minutes = 5; // Check in every 5 minutes
                // With no stored segment, or any type other than STOP, the 5-minute interval
                // stays.
                ActivitySegment currentSegment = userPreferences.getCurrentActivitySegment();
                if (currentSegment != null && currentSegment.getType()
                        .equals(UserActivity.ActivityType.STOP)) {
                    minutes = 10; // Check in every 10 minutes when device is not moving.
                }
                triggerAtMillis = calendar.getTimeInMillis() + (minutes * 60) * 1000;
                // Same API-level choice as the pending-action alarm, so the restart fires on time
                // even in Doze idle.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    alarmManager
                        .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                            pendingIntent);
                } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
                }

                HyperLog.i(TAG, "Start service alarm for " +
                        (triggerAtMillis - calendar.getTimeInMillis()) / (60 * 1000) + " minute");
            }
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while setting alarm for start service: " + e);
        }
    }

    /**
     * Must use the same action and request code as setStartServiceAlarm for cancel to match;
     * failures are logged and ignored.
     */
    private void removeStartServiceAlarm() {
        try {
            Intent intent = new Intent(context, DraneTecAlarmReceiver.class);
            intent.setAction(Constants.INTENT_ACTION_START_SERVICE_ALARM);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                Constants.REQUEST_CODE_START_SERVICE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();

        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while removeStartServiceAlarm: " + e);
        }
    }

    /**
     * Forwards the batch-duration TTL expiry to the controls manager.
     */
    void onBatchDurationTTLExpired() {
        controlsManager.onBatchDurationTTLExpired();
    }

    /**
     * The running service is always stopped, but the session teardown runs only when the stored
     * state is not 0. Only state 1 is reset to 0, so any other non-zero state stays stored while
     * the session data is still cleared. The in-memory flag and detector are reset in every case,
     * so the next startTracking runs its setup again.
     */
    synchronized void stopTracking() {
        try {
            healthDetector.saveDeviceHealth();
            if (DraneTecService.draneTecService != null) {
                DraneTecService.draneTecService.locationService.removeActivityUpdates();
                DraneTecService.draneTecService.stopSelfService();
            }
            if (userPreferences.getTrackingState() != 0) {

                // log tracking life cycle event
                dataManager.onTrackingPausedEvent();

                // Stop the batch duration TTL alarm since tracking is stopped
                transmissionManager.removeBatchDurationTTLAlarm();

                // Stop posting the data since tracking is stopped
                transmissionManager.removePostDataJob();

                // Stop the Alarm at Interval to start the location updates
                removeStartServiceAlarm();

                // Push the cached logs
                loggingService.pushCachedDeviceLogToServer();

                if (userPreferences.getTrackingState() == 1){
                    userPreferences.setTrackingState(0);
                }

                userPreferences.clearUserSession();
                userPreferences.clearCurrentState();
                userPreferences.clearCurrentDeviceHealth();
                serviceManager.clearPendingCommands();
                serviceManager.removeActionGeofence("");

                // Controls are cleared after session data, pending commands and geofences, and
                // before the end broadcast.
                controlsManager.clearControls();

                broadcastManager.userTrackingEndedBroadcast(userPreferences.getUserId());
                unregisterForActionBroadcast();
                HyperLog.i(TAG, "StopTracking for user: " + userPreferences.getUserId());
                Bugfender.i("Tracking", "StopTracking for user: " + userPreferences.getUserId());
            }
            isTrackingStarted = false;
            activityDetector = null;
        } catch (Exception e) {
            HyperLog.exception(TAG, "stopTracking: " + e.getMessage());
        }
    }

    /*
     * Get the callback when the user activity status changes
     */
    @Override
    public void onActivityUpdate(UserActivity currentActivity) {

        // Call the activity changed callback, if it has been added by the user
        if (activityChangeListener != null){
            activityChangeListener.onActivityChanged(currentActivity);
        }

        controlsManager.onActivityChanged(currentActivity);

        // Broadcast activity changed callback
        broadcastManager.userCurrentActivityChange(currentActivity, userPreferences.getUserId());
        Bugfender.i("Activity Changed", currentActivity.toString());
    }

    /**
     * Pushes cached device logs to the server on request from a listener this class implements.
     */
    @Override
    public void pushLogs() {
        loggingService.pushCachedDeviceLogToServer();
    }

    /*
     * Get the callback when the user location changes
     */
    @Override
    public void onLocationUpdate(Location currentLocation, String recordedAt) {

        // since we're receiving location updates, we'll update the last contacted time
        updateHeartbeat();

        // Call the location changed callback, if it has been added by the user
        if (locationChangeListener != null){
            locationChangeListener.onLocationChanged(currentLocation, recordedAt);
        }

        // The previous location must be read before setCurrentLocation overwrites it, or the
        // comparison below would see the new one.
        DraneTecLocation  lastKnownLocation = userPreferences.getCurrentLocation();
        DraneTecLocation currLocationObj = new DraneTecLocation(currentLocation);
        userPreferences.setCurrentLocation(currLocationObj);

        controlsManager.onLocationChanged(currLocationObj);

        // Broadcast the location change
        broadcastManager.userCurrentLocationBroadcast(currLocationObj, userPreferences.getUserId());
        Bugfender.i("Location Changed", currLocationObj.toString());

        // The first location of a session (no stored previous one) always produces an event; later
        // ones go through the stop-time filter.
        if (lastKnownLocation == null ||
                isCreateLocationChangedEvent(lastKnownLocation, currLocationObj)) {
            dataManager.onLocationChangedEvent(currLocationObj);
        }
    }

    /*
     * While the user is in a stop, a location changed event is created only when the user has
     * moved more than 20m or during the first 90 seconds of every 5 minute cycle of the stop
     */
    private boolean isCreateLocationChangedEvent(DraneTecLocation previousLocation,
                                                 DraneTecLocation currentLocation) {
        // Returns true unless the current segment is a stop. Seconds since the stop began are
        // folded into a cycle of LOCATION_INTERVAL; an event is suppressed only when the move is
        // not greater than LOCATION_DISTANCE and the cycle position is at least LOCATION_DURATION.
        // With an interval of 300 and a duration of 90, a stop begun 400 s ago gives 100, so an
        // unmoved fix is dropped, while at 610 s the position is 10 and the event is kept.
        boolean createLocationChangedEvent = true;
        ActivitySegment currentActivity = userPreferences.getCurrentActivitySegment();
        if (currentActivity != null && currentActivity.isStop()) {
            Date stopSegmentStartTime = DateTimeUtility.getFormattedDate(currentActivity.getStartedAt());
            long secondsSinceStop = (System.currentTimeMillis() - stopSegmentStartTime.getTime()) / 1000;
            int currentCycleSeconds = (int) (secondsSinceStop % Constants.LOCATION_INTERVAL);
            if (!(previousLocation.distanceTo(currentLocation) > Constants.LOCATION_DISTANCE)
                    && currentCycleSeconds >= Constants.LOCATION_DURATION) {
                createLocationChangedEvent = false;
            }
        }
        return createLocationChangedEvent;
    }

    /*
     * Method called when Broadcast intent is received
     */
    @Override
    public void onBroadcastReceived(Intent intent) {
        // Device broadcasts are ignored unless the stored state is 1; health is saved after
        // handling so it reflects the new device state.
        if (userPreferences.getTrackingState() != 1) return;
        handleBroadcastReceived(context, intent);
        healthDetector.saveDeviceHealth();
    }

    /*
     * Called by HealthDetector when there is a change in health
     * */
    @Override
    public void onHealthChanged(DeviceHealth deviceHealth) {
        // All present parts are stored in preferences, but they share one event, so each present
        // part overwrites the type and payload: location, then radio, then power, then device
        // info. If radio and power both changed, the event carries only power.
        if (userPreferences.getTrackingState() != 1) return;

        if (deviceHealth == null || deviceHealth.isEmpty()) return;

        // The detector is null outside an active session, so it is only told when present.
        if(activityDetector != null) {
            activityDetector.onHealthChange(deviceHealth);
        }

        DraneTecEvent healthEvent = new DraneTecEvent()
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));

        if (deviceHealth.locationHealth != null) {
            userPreferences.setCurrentLocationHealth(deviceHealth.locationHealth);
            healthEvent.setEventType("health.location.changed");
            healthEvent.setDeviceHealth(deviceHealth.locationHealth);
        }

        if (deviceHealth.radioHealth != null) {
            userPreferences.setCurrentRadioHealth(deviceHealth.radioHealth);
            healthEvent.setEventType("health.radio.changed");
            healthEvent.setDeviceHealth(deviceHealth.radioHealth);
        }

        if (deviceHealth.powerHealth != null) {
            userPreferences.setCurrentPowerHealth(deviceHealth.powerHealth);
            healthEvent.setEventType("health.power.changed");
            healthEvent.setDeviceHealth(deviceHealth.powerHealth);
        }

        if (deviceHealth.deviceInfoHealth != null) {
            userPreferences.setCurrentDeviceInfoHealth(deviceHealth.deviceInfoHealth);
            healthEvent.setEventType("health.info.changed");
            healthEvent.setDeviceHealth(deviceHealth.deviceInfoHealth);
        }

        controlsManager.onHealthChanged(deviceHealth);

        dataManager.onHealthChangedEvent(healthEvent);
    }

    @Override
    public void onCollectionControlUpdate( CollectionControl collectionControl ) {
        // Uses DraneTec.isMockTracking for the mock check rather than the stored mock-session flag
        // used elsewhere.
        if(DraneTec.isMockTracking() || userPreferences.getTrackingState() == 1) {
            HyperLog.i(TAG, "onCollectionControlUpdate: " + collectionControl.toString());
            startService( collectionControl );
        }
    }

    @Override
    public void onTransmissionControlUpdate(TransmissionControl transmissionControl) {
        // Forwards the new transmission settings to the transmission manager.
        HyperLog.i(TAG, "onTransmissionControlUpdate: " + transmissionControl.toString());
        transmissionManager.transmissionControlUpdateReceived(transmissionControl);
    }

    @Override
    public void onTransmissionControlTTLUpdate(int ttlInMinutes) {
        transmissionManager.updateBatchDurationTTLAlarm(ttlInMinutes);
    }

    @Override
    public void onTrackingControlUpdates(TrackingControl trackingControl) {
        // Auto-start begins tracking only from state 0, so other non-1 states stay untouched;
        // without auto-start, pending actions decide.
        if( trackingControl.isAutoStart() ) {
            if(userPreferences.getTrackingState() == 0) {
                startTracking();
            }
        } else {
            checkForPendingActions();
        }
    }

    @Override
    public void sdkControlChangedOnServer() {
        getSDKControlConfig();
    }

    @Override
    public void onUserConsumptionStarted() {
        // Tells the controls manager that the server state is now "consumption".
        controlsManager.onServerStateChanged("consumption");
    }

    @Override
     public void pushDeviceLogs() {
        loggingService.pushCachedDeviceLogToServer();
    }

    /*
     * Handles the device broadcast intents
     * */
    private void handleBroadcastReceived(Context context, @NonNull Intent intent) {

        // Checks for null despite the annotation, because the action is compared against several
        // strings below.
        if (intent == null || intent.getAction() == null) return;

        // Read before any handler runs so the location-settings branch compares the previous
        // enabled state with the current one.
        boolean isLocationEnabled = healthDetector.lastKnownLocationEnabledState();

        // Boot starts BootReceiverService; a normal shutdown passes true and the quick-boot
        // power-off action passes false to the same handler.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            HyperLog.i(TAG, "handleDevicePoweredOnIntent called");
            handleDevicePoweredOnIntent(context);

        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            HyperLog.i(TAG, "handleDevicePoweredOffIntent called");
            handleDevicePoweredOffIntent(true);

        } else if (intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF")) {
            HyperLog.i(TAG, "handleDevicePoweredOffIntent called");
            handleDevicePoweredOffIntent(false);

        } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            handleLocationSettingsChangedIntent(context, isLocationEnabled);
        }
    }

    /*
     * Start the boot receiver service
     * */
    private void handleDevicePoweredOnIntent(Context context) {
        // Starts BootReceiverService with a plain startService call.
        Intent bootReceiverServiceIntent = new Intent(context, BootReceiverService.class);
        context.startService(bootReceiverServiceIntent);
    }

    /*
     * Handle the device powered off event
     * */
    private void handleDevicePoweredOffIntent(boolean isSafeShutdown) {
        // Notifies the detector of power-off, then stops the service if its static instance
        // exists.
        activityDetector.onDevicePowerOffEvent();
        if((DraneTecService.draneTecService != null)) {
            DraneTecService.draneTecService.stopSelfService();
        }
    }

    /*
     * Handle the location turned off/on event
     * */
    private void handleLocationSettingsChangedIntent(Context context, Boolean oldLocationEnabledState) {

        // Enabled after being disabled restarts tracking; enabled to enabled does nothing;
        // disabled flushes pending events.
        if (DraneTecUtils.isLocationEnabled(context)) {

            if (!oldLocationEnabledState) {
                HyperLog.i(TAG, "Location Settings enabled");
                startTracking();
            }

        } else {

            HyperLog.i(TAG, "Location Settings disabled");

            // flush the pending events
            dataManager.flushEvents(null);
        }
    }

    void updateHeartbeat() {
        // Stores the current wall-clock time in epoch milliseconds as the last-contact time.
        userPreferences.setHeartbeat(System.currentTimeMillis());
    }

    /*
    * Posts the registration token whenever an activity of the app is resumed.
    * */
    private void setApplicationLifecycleCallbacks(Context context) {
        // Does nothing for a null context; the cast needs the application context to be an
        // Application, and any failure is logged rather than thrown.
        if (context == null) return;
        try {
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The only callback that acts: every resumed activity of the host app posts
                    // the registration token again.
                    userAPIService.postRegistrationToken();
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } catch (Exception e) {
            HyperLog.exception(TAG, "setApplicationLifecycleCallbacks: " + e.getMessage());
        }
    }

    void checkForPendingActions() {
        // State 2 skips the check completely.
        if (userPreferences.getTrackingState() == 2) return;

        // Auto-start starts tracking and drops the check alarm; otherwise the alarm is scheduled
        // before the request, so the check repeats even if the request fails.
        if( controlsManager.getTrackingControl().isAutoStart()) {
            startTracking();

            // remove the alarm for checking the pending actions
            removeAlarmToCheckPendingActions();
        } else {
            setAlarmToCheckPendingActions();
            actionAPIService.getPendingActions(new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    // A null response body leaves tracking and the stored actions unchanged.
                    if( successResponse.getResponseObject() == null ) return;

                    List<Action> pendingActions = (List<Action>) successResponse.getResponseObject();
                    HyperLog.i(TAG, "Successfully checkForActionUpdates: " + pendingActions);
                    processPendingActions(pendingActions);
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {

                }
            });
        }
    }

    /**
     * Without auto-start, fetches fresh actions when online and falls back to the stored list when
     * offline.
     */
    void processPendingActions() {
        if( controlsManager.getTrackingControl().isAutoStart()) {
            if (userPreferences.getTrackingState() != 1) {
                startTracking();
            }
        } else if (DraneTecUtils.isInternetConnected(context)) {
            // Get the latest pending actions from server
            checkForPendingActions();
        } else {
            // Get pending action from UserPreferences object
            processPendingActions(userPreferences.getPendingActions());
        }
    }

    /*
     * Method to update the state of current Active Session. based on updates coming from server.
     * */
    private void processPendingActions(List<Action> pendingActions) {
        // A non-empty list starts tracking if needed and stores the actions; a null or empty list
        // stops tracking and clears stored actions, so an empty server reply ends an action-driven
        // session.
        if ( controlsManager.getTrackingControl().isAutoStart()) {
            if (userPreferences.getTrackingState() != 1) {
                startTracking();
            }
        } else {
            if (pendingActions != null && !pendingActions.isEmpty()) {
                if (userPreferences.getTrackingState() != 1) {
                    startTracking();
                }
                userPreferences.updatePendingActions(pendingActions);
            } else {
                stopTracking();
                userPreferences.clearActions();
            }
        }
    }

    @Override
    public void onInvalidTrackingSession() {
        stopTracking();
    }
}
