/*
 * Declares the operations for reading, writing and clearing the SDK's per-user state: session and
 * user ids, tracking and mock-session flags, the current location, activity segment and stop, push
 * and messaging tokens, pending actions, activity history, recent places, device health and mock
 * locations. It holds no logic, so every behavior belongs to the implementing class, including
 * which fields the broad resets clearCurrentState and clearUserSession touch compared with the
 * narrower clear methods.
 */
package com.dranetec.lib.internal.common.util;

import android.support.annotation.NonNull;

import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.consumer.models.RecentPlaceWithExpiryTime;
import com.dranetec.lib.internal.transmitter.models.DraneTecStop;
import com.dranetec.lib.internal.transmitter.models.MockLocations;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserPushToken;
import com.dranetec.lib.models.UserTrackingSession;

import java.util.List;

public interface UserPreferences {
    String getSessionId();


    void setSessionId(String sessionId);


    void allowMockLocations(boolean allowed);


    boolean isMockSession();


    boolean areMockLocationsAllowed();


    void setTrackingState(int trackingState);


    int getTrackingState();


    boolean getTrackingAuto();


    void setTrackingAuto(boolean shouldAutoTrack);


    boolean isTracking();


    String getLastSessionId();


    /**
     * Takes no argument, so the id it records must come from state the implementation already
     * holds rather than from the caller.
     */
    void setLastSessionId();


    String getUserId();


    void setUserId(String userId);


    void setCurrentLocation(DraneTecLocation location);


    DraneTecLocation getCurrentLocation();


    ActivitySegment getCurrentActivitySegment();


    void setCurrentActivitySegment(ActivitySegment currentMotionActivity);


    boolean isFirstLocation();


    void setFirstLocation(boolean firstLocation);


    void clearCurrentLocation();


    DraneTecStop getCurrentStop();


    void setCurrentStop(DraneTecStop currentlyRunningStop);


    void clearUserStop();


    void setPushToken(UserPushToken userPushToken);


    void setSDKPlatform(String sdkPlatform);


    String getSDKPlatform();


    void setSDKControlsConfigId(String configId);


    String getSDKControlConfigId();


    String getGcmToken();


    void setGcmToken(String token);


    String getFcmToken();


    void setFcmToken(String token);


    void updatePendingActions(List<Action> pendingActions);


    boolean isPendingActions();


    List<Action> getPendingActions();


    Action getMockAction();


    /**
     * The mock flag and its action are passed together, whereas isMockSession and getMockAction
     * read them back separately.
     */
    void setMockSession(boolean isMockSession, Action mockAction);


    /**
     * count and fromDateString are object types, so callers may pass null; what null means is
     * left to the implementation.
     */
    List<UserActivity> getActivityHistory(Integer count, String fromDateString);


    /**
     * The NonNull annotation marks a null activity as a caller error for lint tools; it adds no
     * runtime check.
     */
    void addActivityToHistory(@NonNull UserActivity currentUserActivity);


    void clearUserActivityHistory();


    /**
     * Takes one place per call, whereas getRecentPlaces returns a list of entries that each carry
     * an expiry time.
     */
    void setRecentPlace(Place lastRecentPlace);


    List<RecentPlaceWithExpiryTime> getRecentPlaces();


    void clearRecentPlaces();


    void setCurrentDeviceHealth(DeviceHealth currentHealth);


    DeviceHealth getCurrentDeviceHealth();


    void clearCurrentDeviceHealth();


    void clearCurrentState();


    boolean isTokenPushedToServer(UserPushToken userPushToken);


    /**
     * Returns a boxed Long while setHeartbeat takes a primitive, so this getter can return null
     * and callers that unbox it must check first.
     */
    Long getHeartbeat();


    void setHeartbeat(long heartbeat);


    User getUser();


    void setUser(User user);


    void clearUserPushToken();


    UserPushToken getUserPushToken();


    /**
     * Each DeviceHealth part has its own setter and getter beside the whole-object
     * setCurrentDeviceHealth, so one part can be updated without supplying the others.
     */
    void setCurrentDeviceInfoHealth(DeviceHealth.DeviceInfoHealth deviceInfoHealth);


    DeviceHealth.DeviceInfoHealth getDeviceInfoHealth();


    void setCurrentLocationHealth(DeviceHealth.LocationHealth locationHealth);


    DeviceHealth.LocationHealth getLocationHealth();


    void setCurrentRadioHealth(DeviceHealth.RadioHealth radioHealth);


    DeviceHealth.RadioHealth getRadioHealth();


    void setCurrentPowerHealth(DeviceHealth.PowerHealth powerHealth);


    DeviceHealth.PowerHealth getPowerHealth();


    boolean isPersistentNotificationDisabled();


    void disablePersistentNotification(boolean disable);


    void setMockLocations(MockLocations mockLocations);


    MockLocations getMockLocations();


    void clearUserSession();


    void clearActions();


    UserTrackingSession getTrackingSession();


    void removePendingAction(String actionId, String type);


    boolean isMigrationNeeded();


    boolean migrateDataAndCheckTrackingSession();
}
