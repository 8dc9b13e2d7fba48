/*
 * Persists the SDK's user, session and device state in one private SharedPreferences file, storing
 * most values as Gson JSON strings under fixed keys. Setters for composite values read the stored
 * JSON, change fields on the parsed object and write the whole object back through apply(), so
 * writes are asynchronous and each key holds one complete snapshot. A single process-wide instance
 * is obtained through getInstance and holds the application context. A legacy layout is detected
 * by isMigrationNeeded and converted by migrateDataAndCheckTrackingSession, which must run before
 * the newer accessors are relied on for the user id and push tokens.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.consumer.models.RecentPlaceWithExpiryTime;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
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

import io.sentry.Sentry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Each stored value lives under its own key in the file opened by getSharedPreferences, and
 * nothing is cached in fields, so every getter reflects the latest write seen by
 * SharedPreferences.
 */
public class UserPreferencesImpl implements UserPreferences {

    /**
     * The log tag is taken from the UserPreferences interface rather than from this class.
     */
    private static final String TAG = UserPreferences.class.getSimpleName();

    /**
     * Always the application context, set once by getInstance, so no Activity is retained by the
     * singleton.
     */
    private Context context;

    /*
   Single ton object of current class
    */
    private static UserPreferencesImpl sInstance;
    /**
     * Upper bound for the stored activity history; for example, with 50 entries stored,
     * addActivityToHistory keeps the newest 49 and appends one, leaving 50 again.
     */
    private static final int ACTIVITY_HISTORY_COUNT_LIMIT = 50;

    private UserPreferencesImpl(Context context) {
        this.context = context;
    }

    /**
     * Uses double-checked locking so only the first caller creates the instance; contexts passed
     * on later calls are ignored.
     */
    public static UserPreferencesImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserPreferencesImpl.class) {
                if (sInstance == null) {
                    // The application context is stored instead of the caller's context so that
                    // its lifetime matches the singleton's.
                    sInstance = new UserPreferencesImpl(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * True only when the legacy plain user id key still holds a non-empty string; migrateUserId
     * removes that key, so after a migration this returns false.
     */
    public boolean isMigrationNeeded(){
        return !HTTextUtils.isEmpty(getSharedPreferences().getString("com.dranetec:User.UserID", null));
    }

    /**
     * Order matters: the user id is moved first into the JSON user record, then the legacy push
     * tokens are copied, obsolete keys are dropped, and the legacy tracking flag is read last and
     * returned (false when absent) so the caller can resume tracking.
     */
    public boolean migrateDataAndCheckTrackingSession(){
        migrateUserId();
        migrateGCM();
        migrateFCM();
        removeIsFirstLocation();
        removeLastRecordedActivity();
        removeStopGeofence();
        return checkOldTrackingSession();
    }

    private void migrateUserId(){
        // Copies the legacy id into the JSON user record through setUserId before deleting the
        // legacy key; this relies on isMigrationNeeded having confirmed the key is non-empty.
        setUserId(getSharedPreferences().getString("com.dranetec:User.UserID", null));
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.UserID");
        editor.apply();
    }

    /**
     * Reads the legacy tracking flag with a false default; the key itself is left in place.
     */
    private boolean checkOldTrackingSession(){
        return getSharedPreferences().getBoolean("com.dranetec:User.IsTracking", false);
    }

    private void migrateGCM(){
        // setGcmToken ignores null or empty input and only rewrites an already stored GCM record,
        // so with no stored push record this writes nothing.
        setGcmToken(getSharedPreferences().getString("com.dranetec:Device.GcmToken", null));
    }

    private void migrateFCM(){
        // Unlike the GCM path, setFcmToken creates a push record when none exists, so a legacy FCM
        // token is always carried over if it is non-empty.
        setFcmToken(getSharedPreferences().getString("com.dranetec:Device.FcmToken", null));
    }

    private void removeIsFirstLocation(){
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.IsFirstLocation");
        editor.apply();
    }

    private void removeLastRecordedActivity(){
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.LastRecordedActivity");
        editor.remove("com.dranetec:User.LastRecordedActivityConfidence");
        editor.apply();
    }

    private void removeStopGeofence(){
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.StopGeofence");
        editor.apply();
    }

    /**
     * Both a missing user record and an empty id come back as null, giving callers a single value
     * for "no user id".
     */
    public String getUserId() {
        User user = getUser();
        if (user == null || HTTextUtils.isEmpty(user.getId()))
            return null;
        else
            return user.getId();

    }

    /**
     * The user is stored as one JSON object; a parse failure is reported to Sentry and HyperLog
     * and then treated as if no user were stored.
     */
    public User getUser() {
        String userJson = getSharedPreferences().getString("com.dranetec:User.UserDetails", null);
        if (HTTextUtils.isEmpty(userJson))
            return null;

        Gson gson = new Gson();
        User user;
        try {
            user = gson.fromJson(userJson, User.class);
        } catch (Exception e){
            Sentry.capture("Get User Exception: "+ userJson +"\n Exception Detail: " + e);
            HyperLog.exception(TAG, "getUser Exception", e);
            user = null;
        }
        return user;
    }

    @Override
    public List<RecentPlaceWithExpiryTime> getRecentPlaces() {
        // Only an absent key short-circuits here; a Gson parse error is logged and also turned
        // into null, so callers treat corrupt data as an empty history.
        String placesJson = getSharedPreferences().getString("com.dranetec:RecentPlacesWithExpiryTime", null);
        if (placesJson == null)
            return null;

        Gson gson = new Gson();
        Type placeListType = new TypeToken<List<RecentPlaceWithExpiryTime>>() {
        }.getType();
        List<RecentPlaceWithExpiryTime> places;
        try {
            places = gson.fromJson(placesJson, placeListType);
        } catch (Exception e) {
            HyperLog.e(TAG, e.getLocalizedMessage());
            places = null;
        }
        return places;
    }

    /**
     * The stored user's other fields survive only when the new id matches the stored one ignoring
     * case; for example, stored "abc" and new "ABC" keeps the details and changes the id to "ABC",
     * while a different id starts from a fresh User.
     */
    public void setUserId(String userId) {
        User user = getUser();
        if (user == null || !userId.equalsIgnoreCase(user.getId())) {
            user = new User();
        }
        user.setId(userId);
        setUser(user);
    }

    public void setUser(User user) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        editor.putString("com.dranetec:User.UserDetails", userJson);
        editor.apply();
    }

    @Override
    public void setRecentPlace(Place place) {
        //Set Place
        long todayTime = Calendar.getInstance().getTimeInMillis();
        List<RecentPlaceWithExpiryTime> recentPlaces = getRecentPlaces();
        if (recentPlaces == null) {
            recentPlaces = new ArrayList<>();
        }
        // Newest places sit at index 0, so this drops the oldest entry, and only one per call:
        // with 11 stored, one is removed and the new place brings the list back to 11.
        if (recentPlaces.size() > 10) {
            recentPlaces.remove(recentPlaces.size() - 1);
        }
        Iterator<RecentPlaceWithExpiryTime> iterator = recentPlaces.iterator();
        while (iterator.hasNext()) {
            RecentPlaceWithExpiryTime placeWithExpiryTime = iterator.next();
            long placeCreationTime = placeWithExpiryTime.getCreationDate().getTime();
            long diffInMillies = todayTime - placeCreationTime;
            // toDays truncates, so an entry 29 days and 23 hours old counts as 29 and is kept,
            // while one 30 days old is removed.
            long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillies);
            if (diffInDays > 29) { // If older than a month, remove
                iterator.remove();
            } else if (placeWithExpiryTime.getPlace() != null
                    && !HTTextUtils.isEmpty(placeWithExpiryTime.getPlace().getDisplayText())
                    && place != null
                    && !HTTextUtils.isEmpty(place.getDisplayText())
                    && placeWithExpiryTime.getPlace().getDisplayText().equalsIgnoreCase(place.getDisplayText())) {
                iterator.remove();
            }
        }
        // The new place is inserted at the front with the current time as its creation date, which
        // the age check on later calls measures from.
        recentPlaces.add(0, new RecentPlaceWithExpiryTime(place, Calendar.getInstance().getTime()));
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        String placesJson = new Gson().toJson(recentPlaces);
        editor.putString("com.dranetec:RecentPlacesWithExpiryTime", placesJson);
        editor.apply();
    }

    @Override
    public void clearRecentPlaces() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:RecentPlacesWithExpiryTime");
        editor.apply();
    }

    @Override
    public int getTrackingState() {
        // With no stored session the state reads as 0, the stopped state.
        UserTrackingSession userSession = getTrackingSession();
        // 0: stopped
        return userSession != null ? userSession.trackingState : 0;
    }

    @Override
    public void setTrackingState(int trackingState) {
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        userSession.trackingState = trackingState;
        setUserTrackingSession(userSession);
    }

    @Override
    public String getSessionId() {
        UserTrackingSession userSession = getTrackingSession();
        return userSession == null ? null : userSession.sessionId;
    }

    @Override
    public String getLastSessionId() {
        UserTrackingSession userSession = getTrackingSession();
        // With no stored session a new random UUID is returned on every call; with a session the
        // stored lastSessionId is returned as is, including null.
        return userSession == null ? UUID.randomUUID().toString() : userSession.lastSessionId;
    }

    @Override
    public boolean getTrackingAuto() {
        UserTrackingSession userSession = getTrackingSession();
        // Missing session reads as false, the same pattern used by the other boolean session
        // getters.
        return userSession != null && userSession.trackingAuto;
    }

    @Override
    public Long getHeartbeat() {
        UserTrackingSession userSession = getTrackingSession();
        return userSession == null ? null : userSession.heartbeat;
    }

    @Override
    public boolean isFirstLocation() {
        UserTrackingSession userSession = getTrackingSession();
        return userSession != null && userSession.isFirstLocation;
    }

    @Override
    public boolean isTracking() {
        // 1: tracking started
        return getTrackingState() == 1;
    }

    @Override
    public boolean isMockSession(){
        UserTrackingSession userSession = getTrackingSession();
        return userSession != null && userSession.isMockSession;
    }

    @Override
    public Action getMockAction(){
        UserTrackingSession userSession = getTrackingSession();
        return userSession == null ? null : userSession.mockAction;
    }

    @Override
    public String getSDKControlConfigId() {
        UserTrackingSession userSession = getTrackingSession();
        return userSession == null ? null : userSession.sdkControlConfigId;
    }

    /**
     *
     * @return Current tracking session
     */
    @Override
    public UserTrackingSession getTrackingSession() {
        // Every session getter and setter goes through this method, so the legacy-state conversion
        // below applies to all of them; Gson exceptions from malformed JSON are not caught here
        // and reach the caller.
        String userTrackingSession = getSharedPreferences().getString("com.dranetec:User.SessionDetails", null);
        if (HTTextUtils.isEmpty(userTrackingSession))
            return null;

        Gson gson = new Gson();
        UserTrackingSession session = gson.fromJson(userTrackingSession, UserTrackingSession.class);

        //Check for old pause state (-1: unknown, 2: paused, 1: started, 0: stopped)
        if (session != null && session.trackingState == -1) {
            if (session.isPaused) {
                session.trackingState = 2;
            } else if (session.isTracking) {
                session.trackingState = 1;
            } else {
                session.trackingState = 0;
            }
        }

        return session;
    }

    @Override
    public void setMockSession(boolean isMock, Action mockAction){
        // Setters create an empty session when none is stored, so calling any of them also starts
        // a session record.
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        userSession.mockAction = mockAction;
        userSession.isMockSession = isMock;
        setUserTrackingSession(userSession);
    }

    /**
     * Set is user location first location
     *
     * @param isFirstLocation is this first location or not
     */
    public void setFirstLocation(boolean isFirstLocation) {
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        userSession.isFirstLocation = isFirstLocation;
        setUserTrackingSession(userSession);
    }

    /**
     * Set session id
     *
     * @param sessionId current session id
     */
    public void setSessionId(String sessionId) {
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        userSession.sessionId = sessionId;
        setUserTrackingSession(userSession);
    }

    @Override
    public void setLastSessionId() {
        // Copies the current sessionId into lastSessionId only when it is non-empty; otherwise
        // nothing is written and no session is created.
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        if (!HTTextUtils.isEmpty(userSession.sessionId)) {
            userSession.lastSessionId = userSession.sessionId;
            setUserTrackingSession(userSession);
        }
    }

    @Override
    public void setTrackingAuto(boolean isTrackingAuto) {
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        userSession.trackingAuto = isTrackingAuto;
        setUserTrackingSession(userSession);
    }

    @Override
    public void setHeartbeat(long heartbeat) {
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        userSession.heartbeat = heartbeat;
        setUserTrackingSession(userSession);
    }

    @Override
    public void setSDKControlsConfigId(String configId) {
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null) {
            userSession = new UserTrackingSession();
        }
        userSession.sdkControlConfigId = configId;
        setUserTrackingSession(userSession);
    }

    @Override
    public void clearUserSession() {
        // Does nothing when no session is stored; otherwise it resets the per-session fields but
        // keeps trackingState, trackingAuto and lastSessionId, so getLastSessionId still returns
        // the previous id after clearing.
        UserTrackingSession userSession = getTrackingSession();
        if (userSession == null)
            return;
        userSession.heartbeat = null;
        userSession.isFirstLocation = false;
        userSession.isMockSession = false;
        userSession.isTracking = false;
        userSession.mockAction = null;
        userSession.sdkControlConfigId = null;
        userSession.sessionId = null;
        setUserTrackingSession(userSession);
    }

    /**
     * Sole writer of the session key; each call replaces the whole stored session with the given
     * object.
     */
    private void setUserTrackingSession(UserTrackingSession userSession) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String trackingSession = gson.toJson(userSession);
        editor.putString("com.dranetec:User.SessionDetails", trackingSession);
        editor.apply();
    }

    @Override
    public String getGcmToken() {
        // One stored record holds either a GCM or an FCM token, and the token is returned only
        // when its registration type matches "GCM" ignoring case.
        UserPushToken userPushDetails = getUserPushToken();
        String pushToken;
        if(userPushDetails == null || !userPushDetails.pushRegistrationType.equalsIgnoreCase("GCM")){
            pushToken = null;
        } else{
            pushToken = userPushDetails.pushToken;
        }
        return pushToken;
    }

    @Override
    public String getFcmToken() {
        // Returns the stored token only when the record's registration type is "FCM" ignoring
        // case.
        UserPushToken userPushDetails = getUserPushToken();
        String pushToken;
        if(userPushDetails == null || !userPushDetails.pushRegistrationType.equalsIgnoreCase("FCM")){
            pushToken = null;
        } else{
            pushToken = userPushDetails.pushToken;
        }
        return pushToken;
    }

    @Override
    public boolean isTokenPushedToServer(UserPushToken pushDetails) {
        // A null argument is never considered pushed; otherwise the stored record must be flagged
        // as registered and equal the given record.
        if(pushDetails == null){
            return false;
        } else{
            UserPushToken pushToken = getUserPushToken();
            return pushToken != null && pushToken.isRegistered && pushToken.equals(pushDetails);
        }
    }

    @Override
    public UserPushToken getUserPushToken() {
        // The push token record is one JSON object; an empty or absent key gives null, and parse
        // exceptions are not caught.
        String userPushToken = getSharedPreferences().getString("com.dranetec:User.PushToken", null);
        if (HTTextUtils.isEmpty(userPushToken))
            return null;

        Gson gson = new Gson();
        UserPushToken pushToken = gson.fromJson(userPushToken, UserPushToken.class);

        return pushToken;
    }

    public void setGcmToken(String gcmToken){
        // Null or empty tokens are ignored, leaving any stored record untouched.
        if(gcmToken == null || gcmToken.isEmpty()){
            return;
        }
        UserPushToken currentToken = getUserPushToken();
        // Updates only an existing GCM record whose token differs ignoring case; it never creates
        // a record or changes its type. Clearing isRegistered makes isTokenPushedToServer false
        // until the record is stored as registered again.
        if(currentToken != null && !gcmToken.equalsIgnoreCase(currentToken.pushToken)
                && "GCM".equalsIgnoreCase(currentToken.pushRegistrationType)){
            currentToken.pushToken = gcmToken;
            currentToken.isRegistered = false;
            setPushToken(currentToken);
        }
    }

    @Override
    public void setFcmToken(String fcmToken) {
        if(fcmToken == null || fcmToken.isEmpty()) {
            return;
        }

        UserPushToken currentToken = getUserPushToken();
        // A missing record is created here, unlike in setGcmToken.
        if(currentToken == null){
            currentToken = new UserPushToken();
        }

        // A different token (compared ignoring case) forces the type to "FCM", so a stored GCM
        // record is replaced, and resets isRegistered so the new token is pushed again; the same
        // token in a different case counts as unchanged and writes nothing.
        if(!fcmToken.equalsIgnoreCase(currentToken.pushToken)) {
            currentToken.pushRegistrationType = "FCM";
            currentToken.pushToken = fcmToken;
            currentToken.isRegistered = false;
            setPushToken(currentToken);
        }
    }

    @Override
    public void setPushToken(UserPushToken userPushToken) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String pushToken = gson.toJson(userPushToken);
        editor.putString("com.dranetec:User.PushToken", pushToken);
        editor.apply();
    }

    @Override
    public void clearUserPushToken() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.PushToken");
        editor.apply();
    }

    /**
     * Get user current location
     *
     * @return user current location
     */
    public DraneTecLocation getCurrentLocation() {
        // Returns null only when the key is absent; the value is the JSON written by
        // setCurrentLocation.
        String currentLocationJson = getSharedPreferences().getString("com.dranetec:User.LastRecordedLocation", null);
        if (currentLocationJson == null)
            return null;

        Gson gson = new Gson();
        Type draneTecLocationType = new TypeToken<DraneTecLocation>() {
        }.getType();
        DraneTecLocation currentLocation = gson.fromJson(currentLocationJson, draneTecLocationType);
        return currentLocation;
    }

    /**
     * Get user current stop
     *
     * @return user current stop
     */
    public DraneTecStop getCurrentStop() {
        // This key is also removed by removeStopGeofence during migration and by clearUserStop and
        // clearCurrentState.
        String currentStopJson = getSharedPreferences().getString("com.dranetec:User.StopGeofence", null);
        if (currentStopJson == null)
            return null;

        Gson gson = new Gson();
        Type draneTecStopType = new TypeToken<DraneTecStop>() {
        }.getType();
        DraneTecStop currentStop = gson.fromJson(currentStopJson, draneTecStopType);
        return currentStop;
    }

    /**
     * Get user current activity
     *
     * @return user current activity
     */
    public ActivitySegment getCurrentActivitySegment() {
        String activitySegmentJson = getSharedPreferences().getString("com.dranetec:User.CurrentActivitySegment", null);
        if (activitySegmentJson == null)
            return null;

        Gson gson = new Gson();
        Type activitySegmentType = new TypeToken<ActivitySegment>() {
        }.getType();
        ActivitySegment currentActivity = gson.fromJson(activitySegmentJson, activitySegmentType);
        return currentActivity;
    }

    /**
     * Get current location health
     *
     * @return user current location health
     */
    @Override
    public DeviceHealth.LocationHealth getLocationHealth() {
        // The four health getters read the separate keys that setCurrentDeviceHealth writes
        // together.
        String locationHealthJson = getSharedPreferences().getString("com.dranetec:Device.LocationHealth", null);
        if (locationHealthJson == null)
            return null;

        Gson gson = new Gson();
        Type locationHealthType = new TypeToken<DeviceHealth.LocationHealth>() {
        }.getType();
        DeviceHealth.LocationHealth locationHealth = gson.fromJson(locationHealthJson, locationHealthType);
        return locationHealth;
    }

    /**
     * Get current power health
     *
     * @return user current power health
     */
    @Override
    public DeviceHealth.PowerHealth getPowerHealth() {
        String powerHealthJson = getSharedPreferences().getString("com.dranetec:Device.PowerHealth", null);
        if (powerHealthJson == null)
            return null;

        Gson gson = new Gson();
        Type powerHealthType = new TypeToken<DeviceHealth.PowerHealth>() {
        }.getType();
        DeviceHealth.PowerHealth powerHealth = gson.fromJson(powerHealthJson, powerHealthType);
        return powerHealth;
    }

    /**
     * Get current radio health
     *
     * @return user current radio health
     */
    @Override
    public DeviceHealth.RadioHealth getRadioHealth() {
        String radioHealthJson = getSharedPreferences().getString("com.dranetec:Device.RadioHealth", null);
        if (radioHealthJson == null)
            return null;

        Gson gson = new Gson();
        Type radioHealthType = new TypeToken<DeviceHealth.RadioHealth>() {
        }.getType();
        DeviceHealth.RadioHealth radioHealth = gson.fromJson(radioHealthJson, radioHealthType);
        return radioHealth;
    }

    /**
     * Get current device info
     *
     * @return user current device info
     */
    @Override
    public DeviceHealth.DeviceInfoHealth getDeviceInfoHealth() {
        String deviceJson = getSharedPreferences().getString("com.dranetec:Device.DeviceInfoHealth", null);
        if (deviceJson == null)
            return null;

        Gson gson = new Gson();
        Type deviceInfoHealthType = new TypeToken<DeviceHealth.DeviceInfoHealth>() {
        }.getType();
        DeviceHealth.DeviceInfoHealth deviceHealth = gson.fromJson(deviceJson, deviceInfoHealthType);
        return deviceHealth;
    }

    /**
     * Get current device health
     *
     * @return user current device health
     */
    @Override
    public DeviceHealth getCurrentDeviceHealth() {
        // Always returns a non-null object; each part is null when its key is absent or holds a
        // serialized null.
        DeviceHealth deviceHealth = new DeviceHealth();
        deviceHealth.locationHealth = getLocationHealth();
        deviceHealth.powerHealth = getPowerHealth();
        deviceHealth.radioHealth = getRadioHealth();
        deviceHealth.deviceInfoHealth = getDeviceInfoHealth();
        return deviceHealth;
    }

    @Override
    public List<UserActivity> getActivityHistory(Integer count, String fromDateString) {
        // The history is stored oldest first as one JSON array, appended to by
        // addActivityToHistory.
        String activityHistoryJson = getSharedPreferences().getString("com.dranetec:User.UserActivityHistory", null);
        if (activityHistoryJson == null)
            return null;

        Gson gson = new Gson();
        Type activityHistoryType = new TypeToken<List<UserActivity>>() {
        }.getType();
        List<UserActivity> activityHistory = gson.fromJson(activityHistoryJson, activityHistoryType);

        //Filter by from date
        Date fromDate = DateTimeUtility.getFormattedDate(fromDateString);
        if (fromDate == null)
            return activityHistory;//Return all for null date

        List<UserActivity> filteredList = new ArrayList<>();
        // Keeps entries recorded at or after fromDate, skipping null entries and those whose
        // recordedAt cannot be parsed.
        for (UserActivity activity : activityHistory) {
            if (activity == null)
                continue;

            Date activityRecordedAt = DateTimeUtility.getFormattedDate(activity.getRecordedAt());
            if (activityRecordedAt == null)
                continue;

            if (fromDate.getTime() <= activityRecordedAt.getTime())
                filteredList.add(activity);
        }

        // When too few entries match the date, the newest count stored entries are returned
        // regardless of date: with count 5, 20 stored and 2 matching, the last 5 stored are
        // returned; with 3 stored and 2 matching, the 2 matches are returned. A count of 0 never
        // triggers this.
        if (count !=null && filteredList.size() < count && activityHistory.size() >= count)
            //Can be a max of count if there are enough activities
            return activityHistory.subList(activityHistory.size() - count, activityHistory.size());

        return filteredList;
    }

    @Override
    public MockLocations getMockLocations() {
        String mockLocationsJson = getSharedPreferences().getString("com.dranetec:User.MockLocations", null);
        if (mockLocationsJson == null)
            return null;

        Gson gson = new Gson();
        Type mockLocationsType = new TypeToken<MockLocations>() {
        }.getType();
        MockLocations mockLocations = gson.fromJson(mockLocationsJson, mockLocationsType);
        return mockLocations;
    }

    /**
     * Set current location
     *
     * @param currentLocation user current location
     */
    public void setCurrentLocation(DraneTecLocation currentLocation) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String currentLocationJson = gson.toJson(currentLocation);
        editor.putString("com.dranetec:User.LastRecordedLocation", currentLocationJson);
        editor.apply();
    }

    /**
     * Set current stop
     *
     * @param currentStop user current stop
     */
    public void setCurrentStop(DraneTecStop currentStop) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String currentStopJson = gson.toJson(currentStop);
        editor.putString("com.dranetec:User.StopGeofence", currentStopJson);
        editor.apply();
    }

    /**
     * Set current activity
     *
     * @param currentActivity user current activity
     */
    public void setCurrentActivitySegment(ActivitySegment currentActivity) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String currentActivityJson = gson.toJson(currentActivity);
        editor.putString("com.dranetec:User.CurrentActivitySegment", currentActivityJson);
        editor.apply();
    }

    /**
     * Set current device health
     *
     * @param deviceHealth user current device health
     */
    @Override
    public void setCurrentDeviceHealth(DeviceHealth deviceHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        // All four health parts are written in one editor so they are applied together; a null
        // part is stored as the JSON text null, which reads back as null.
        editor.putString("com.dranetec:Device.LocationHealth", gson.toJson(deviceHealth.locationHealth));
        editor.putString("com.dranetec:Device.PowerHealth", gson.toJson(deviceHealth.powerHealth));
        editor.putString("com.dranetec:Device.RadioHealth", gson.toJson(deviceHealth.radioHealth));
        editor.putString("com.dranetec:Device.DeviceInfoHealth", gson.toJson(deviceHealth.deviceInfoHealth));
        editor.apply();
    }

    @Override
    public void clearCurrentDeviceHealth() {

    }

    /**
     * Set current location health
     *
     * @param locationHealth user current location health
     */
    @Override
    public void setCurrentLocationHealth(DeviceHealth.LocationHealth locationHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        editor.putString("com.dranetec:Device.LocationHealth", gson.toJson(locationHealth));
        editor.apply();
    }

    /**
     * Set current radio health
     *
     * @param radioHealth user current radio health
     */
    @Override
    public void setCurrentRadioHealth(DeviceHealth.RadioHealth radioHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        editor.putString("com.dranetec:Device.RadioHealth", gson.toJson(radioHealth));
        editor.apply();
    }


    /**
     * Set current power health
     *
     * @param powerHealth user current power health
     */
    @Override
    public void setCurrentPowerHealth(DeviceHealth.PowerHealth powerHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        editor.putString("com.dranetec:Device.PowerHealth", gson.toJson(powerHealth));
        editor.apply();
    }


    /**
     * Set current device info health
     *
     * @param deviceInfoHealth user current device info health
     */
    @Override
    public void setCurrentDeviceInfoHealth(DeviceHealth.DeviceInfoHealth deviceInfoHealth) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        editor.putString("com.dranetec:Device.DeviceInfoHealth", gson.toJson(deviceInfoHealth));
        editor.apply();
    }

    /**
     * Add Activity To History
     *
     * @param userActivity user activity
     */
    public void addActivityToHistory(@NonNull UserActivity userActivity) {
        // Loads the stored history without a count or a from-date before appending.
        List<UserActivity> activityHistory = getActivityHistory(null, null);
        if (activityHistory == null)
            activityHistory = new ArrayList<>();

        //Check for activity size
        int activityHistorySize = activityHistory.size();
        // Keeps the newest 49 entries when the limit is reached, so after the append the list
        // holds at most 50: with 50 stored, subList(1, 50) keeps 49 and the new activity makes 50.
        if (activityHistorySize >= ACTIVITY_HISTORY_COUNT_LIMIT) {
            activityHistory = activityHistory.subList(activityHistorySize - ACTIVITY_HISTORY_COUNT_LIMIT + 1, activityHistorySize);
        }
        // Appending to the subList view adds to its backing list, so the new activity ends up
        // last, the position the newest entry takes in this oldest-first history.
        activityHistory.add(userActivity);

        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String activityHistoryJson = gson.toJson(activityHistory);
        editor.putString("com.dranetec:User.UserActivityHistory", activityHistoryJson);
        editor.apply();
    }

    public void setMockLocations(MockLocations mockLocations) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        String mockLocationsJson = gson.toJson(mockLocations);
        editor.putString("com.dranetec:User.MockLocations", mockLocationsJson);
        editor.apply();
    }

    /**
     * Clear current location
     */
    public void clearCurrentLocation() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.LastRecordedLocation");
        editor.apply();
    }

    /**
     * Clear current stops
     */
    public void clearUserStop() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.StopGeofence");
        editor.apply();
    }

    /**
     * Clear current activity
     */
    public void clearCurrentActivity() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.CurrentActivitySegment");
        editor.apply();
    }

    /**
     * Clear activity history
     */
    public void clearUserActivityHistory() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.UserActivityHistory");
        editor.apply();
    }

    @Override
    public void clearCurrentState() {
        // Removes location, stop, activity segment, activity history and mock locations in one
        // apply, leaving the user, session, push token, recent places, pending actions, device
        // health and flags in place.
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:User.LastRecordedLocation");
        editor.remove("com.dranetec:User.StopGeofence");
        editor.remove("com.dranetec:User.CurrentActivitySegment");
        editor.remove("com.dranetec:User.UserActivityHistory");
        editor.remove("com.dranetec:User.MockLocations");
        editor.apply();
    }

    @Override
    public String getSDKPlatform() {
        // Defaults to "Android" when setSDKPlatform has never been called.
        return getSharedPreferences().getString("com.dranetec:User.SDKPlatform", "Android");
    }

    @Override
    public boolean isPersistentNotificationDisabled() {
        // This key string differs in form from the other flag keys, and
        // disablePersistentNotification writes exactly the same string, so the two must change
        // together.
        return getSharedPreferences().getBoolean("com.dranetec.User.DisablePersistantNotification", false);
    }

    @Override
    public boolean areMockLocationsAllowed(){
        return getSharedPreferences().getBoolean("com.dranetec:User.IsMockLocationEnabled", false);
    }

    @Override
    public void setSDKPlatform(String platform) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("com.dranetec:User.SDKPlatform", platform);
        editor.apply();
    }

    @Override
    public void disablePersistentNotification(boolean isDisabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean("com.dranetec.User.DisablePersistantNotification", isDisabled);
        editor.apply();
    }

    @Override
    public void allowMockLocations(boolean isAllowed){
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean("com.dranetec:User.IsMockLocationEnabled", isAllowed);
        editor.apply();
    }

    /**
     * Get pending actions for the current device
     */
    public List<Action> getPendingActions() {
        // An absent key or a null parse result gives an empty mutable list; otherwise the list
        // held by the stored response is returned.
        List<Action> actionList = new ArrayList<>();
        String actionListJson = getSharedPreferences().getString("com.dranetec:PendingActions", null);
        if (actionListJson == null) {
            return actionList;
        }
        Gson gson = new GsonBuilder().create();
        ActionListResponse response = gson.fromJson(actionListJson, ActionListResponse.class);
        if (response == null) {
            return actionList;
        }
        return response.getActionList();
    }

    /**
     * Update pending actions for the current device
     */
    @Override
    public void updatePendingActions(List<Action> actionList) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        Gson gson = new Gson();
        // The list is wrapped in an ActionListResponse so that the stored shape matches what
        // getPendingActions and isPendingActions parse.
        String actionListResponseJson = gson.toJson(new ActionListResponse(actionList), ActionListResponse.class);
        editor.putString("com.dranetec:PendingActions", actionListResponseJson);
        editor.apply();
    }

    /**
     * Clear actions for the current device
     */
    @Override
    public void clearActions() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("com.dranetec:PendingActions");
        editor.apply();
    }

    public void removePendingAction(String actionId, String uniqueId) {
        // Returns when both ids are empty, since neither could match an action.
        if (HTTextUtils.isEmpty(actionId) && HTTextUtils.isEmpty(uniqueId))
            return;

        List<Action> actionList = getPendingActions();
        if (actionList == null || actionList.isEmpty())
            return;

        //Remove Action
        Iterator<Action> iterator = actionList.iterator();
        while (iterator.hasNext()) {
            Action action = iterator.next();
            // An action matches on its id ignoring case or on its unique id exactly; only the
            // first match is removed because of the break.
            if (action.getId().equalsIgnoreCase(actionId) || (uniqueId != null && uniqueId.equals(action.getUniqueId()))) {
                iterator.remove();
                break;
            }
        }

        // The list is written back even when nothing matched, which rewrites the same content.
        updatePendingActions(actionList);
    }

    /**
     * Check if any pending actions
     */
    @Override
    public boolean isPendingActions() {
        // Parses the stored response directly and is true only for a present, non-empty action
        // list.
        String actionListJson = getSharedPreferences().getString("com.dranetec:PendingActions", null);
        if (actionListJson == null) {
            return false;
        }
        Gson gson = new GsonBuilder().create();
        ActionListResponse response = gson.fromJson(actionListJson, ActionListResponse.class);
        return response != null && response.getActionList() != null && !response.getActionList().isEmpty();
    }

    private SharedPreferences getSharedPreferences() {
        // Every accessor opens the same named private file, which Android keeps as one shared
        // instance per name within the process.
        return context.getSharedPreferences("com.dranetec:SharedPreference", Context.MODE_PRIVATE);
    }

    /**
     * Get editor for shared preferences
     *
     * @return Editor
     */
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        // A new editor is created per call, so each method's changes are committed only by its own
        // apply().
        return getSharedPreferences().edit();
    }
}
