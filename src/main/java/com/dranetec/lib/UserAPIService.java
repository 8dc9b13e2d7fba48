/*
 * Sends the SDK's user-related requests to the DraneTec REST API and keeps the stored user id and
 * push registration in line with the server. Most request methods first check the publishable key
 * (and some the user id), then build a JSON body or URL from UserPreferences and hand a POST, GET
 * or PATCH request to the NetworkManager. setUserId is the central state change: when the id
 * changes it stops tracking and clears the session, then stores the new id, starts push-token
 * registration and flushes pending events. Push registration runs from registerUserPushToken
 * through getRegistrationTokenRequestBody to postRegistrationToken, and UserPreferences records
 * which token was already sent. Many reply handlers also call HealthDetector.saveDeviceHealth
 * after the callback runs.
 */
package com.dranetec.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.VolleyError;
import com.bugfender.sdk.Bugfender;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.models.HeartbeatModel;
import com.dranetec.lib.internal.common.models.ServerEventListResponse;
import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.DraneTecPatchRequest;
import com.dranetec.lib.internal.common.network.DraneTecPostRequest;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.common.util.ValidationBuilder;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.transmitter.controls.SDKControlData;
import com.dranetec.lib.internal.transmitter.models.UserListResponse;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;
import com.dranetec.lib.models.UserPushToken;

import io.sentry.Sentry;
import io.sentry.event.UserBuilder;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Wraps the user-related DraneTec REST calls. Each request is queued on networkManager and
 * answered asynchronously. The callback may be null in every method, so each use is guarded.
 * Exceptions thrown while building a request are logged and, when a callback exists, reported as a
 * generic ErrorResponse.
 */
public class UserAPIService {
    private static final String TAG = "UserAPIService";
    /**
     * Runs every request built here; the listeners passed to each request receive its outcome.
     */
    private NetworkManager networkManager;
    /**
     * Used only by setUserId, to flush pending events once a new user id is stored.
     */
    private SDKDataManager dataManager;
    /**
     * Holds the user id, tracking state, SDK config id and push tokens that requests read and
     * setUserId writes.
     */
    private UserPreferences userPreferences;
    private Context context;
    /**
     * Asked to save device health after push-token, update, lookup and placeline replies, whether
     * they succeed or fail.
     */
    private HealthDetector healthDetector;

    /**
     * Only stores the collaborators; no request is sent and no preference is read until a method
     * is called.
     */
    public UserAPIService(Context context, UserPreferences userPreferences,
                          NetworkManager networkManager, SDKDataManager dataManager,
                          HealthDetector healthDetector) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.networkManager = networkManager;
        this.dataManager = dataManager;
        this.healthDetector = healthDetector;
    }

    /**
     * Reads the id straight from preferences, so it is empty until setUserId or a create or update
     * reply has stored one.
     */
    public String getUserId() {
        return userPreferences.getUserId();
    }

    /**
     * The comparisons here ignore case. With "abc" configured, passing "ABC" neither stops
     * tracking nor clears the session, while passing "xyz" does both before the new id is stored.
     */
    public void setUserId(@NonNull String userId) {
        // An empty id is logged and ignored, so the stored id, tracking state and session stay
        // unchanged.
        if (HTTextUtils.isEmpty(userId)) {
            HyperLog.exception(TAG, "setUserId: Please check arguments. UserId can't be null or empty");
            return;
        }
        // Tracking is stopped and the session cleared only when a different, non-empty id was
        // already configured; the first id on a fresh install skips this step.
        if (!HTTextUtils.isEmpty(DraneTec.getUserId()) && !userId.equalsIgnoreCase(DraneTec.getUserId())) {
            DraneTecImpl.getInstance().coreManager.stopTracking();
            userPreferences.clearUserSession();
        }
        // Same id, ignoring case: the tracking state, Sentry user, push token and event flush below
        // are left as they are.
        if (userId.equalsIgnoreCase(userPreferences.getUserId())) {
            return;
        }
        // Resets the tracking state to 0 before the new id is stored.
        userPreferences.setTrackingState(0);
        // Tags later Sentry events with the new user id.
        UserBuilder userBuilder = new UserBuilder();
        userBuilder.setId(userId);
        Sentry.getContext().setUser(userBuilder.build());

        // The id must be stored before the two push-token calls, because
        // getRegistrationTokenRequestBody reads it from preferences and returns null when it is
        // empty.
        userPreferences.setUserId(userId);
        // May itself call postRegistrationToken when a new FCM token is found. The direct call
        // below still covers a token that was stored earlier but never sent.
        registerUserPushToken();
        postRegistrationToken();
        // Flushes with a null callback, so the caller is never told how the flush ended.
        dataManager.flushEvents(null);
    }

    /**
     * Does nothing when offline, when no request body can be built, or when preferences say this
     * exact token was already sent. Failures are logged only, and no callback exists to report
     * them.
     */
    void postRegistrationToken() {
        try {
            if (!DraneTecUtils.isInternetConnected(context)) {
                return;
            }

            final UserPushToken userPushToken = getRegistrationTokenRequestBody();
            // With Gson, a null object serializes to the text null rather than an empty string, so
            // the null check on the token below is what stops an empty body.
            String json = HTGson.gson().toJson(userPushToken);
            if (userPushToken == null || HTTextUtils.isEmpty(json) || userPreferences.isTokenPushedToServer(userPushToken)) {
                return;
            }
            DraneTecPostRequest pushTokenRequest =
                    new DraneTecPostRequest<>("com.dranetec:PostRegistrationToken", context, "https://api.dranetec.com/api/v1/gcmdevices/",
                            DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, json, JSONObject.class, new HTNetworkResponse.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            HyperLog.i(TAG, "Registration Token pushed to server successfully");
                            Bugfender.i("FCM", "Registration Token pushed to server successfully: " + userPushToken.pushToken);
                            // Marking the token registered and saving it lets the
                            // isTokenPushedToServer checks skip sending the same token again.
                            userPushToken.isRegistered = true;
                            userPreferences.setPushToken(userPushToken);
                            healthDetector.saveDeviceHealth();
                        }
                    }, new HTNetworkResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ErrorResponse errorResponse = new ErrorResponse(error);
                            HyperLog.e(TAG, "Error occurred while postRegistrationToken: " + errorResponse.getErrorMessage() + userPushToken.toString());
                            // Device health is saved on failure too, so it is recorded whether or
                            // not the token reached the server.
                            healthDetector.saveDeviceHealth();
                        }
                    });
            // Called right before the request is queued.
            networkManager.cancel(TAG);
            networkManager.execute(context, pushTokenRequest);
        } catch (Exception e) {
            HyperLog.exception(TAG, "postRegistrationToken: " + e.getMessage());
        }
    }

    /**
     * On success the returned user's id is stored through setUserId before the callback runs, so
     * the caller already sees the new id as configured. Every failure reaches the callback as an
     * ErrorResponse.
     */
    void createUser(UserParams params, final DraneTecCallback callback) {
        try {
            // A non-null result from apply() ends the call here. The callback is given to the
            // builder, so this method reports nothing itself.
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey().apply() != null) return;

            Gson gson = HTGson.gson();
            String json = null;
            // The params are serialized twice. The body stays null when serialization gives an
            // empty string.
            if (!HTTextUtils.isEmpty(gson.toJson(params))) {
                json = gson.toJson(params);
            }

            HyperLog.i(TAG, "createUser API, params: " + json);

            DraneTecPostRequest createUserReq = new DraneTecPostRequest<>("com.dranetec:CreateUser", context, "https://api.dranetec.com/api/v2/users/get_or_create/",
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, json, User.class, new HTNetworkResponse.Listener<User>() {
                @Override
                public void onResponse(User object) {
                    // If the server returns an empty id, setUserId logs it and keeps the old id,
                    // yet the callback below still gets a success.
                    setUserId(object.getId());
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(object));
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while createUser API: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                }
            });
            networkManager.execute(context, createUserReq);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "createUser: " + ex.getMessage());
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * Only the publishable key is checked, so the heartbeat can carry an empty or null user id or
     * config id taken from preferences.
     */
    void sendHeartbeat(final DraneTecCallback callback, String locationMode) {
        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey().apply() != null) return;

            final String sdkControlConfigId = userPreferences.getSDKControlConfigId();
            final String userId = userPreferences.getUserId();
            HeartbeatModel heartbeatModel = new HeartbeatModel(userId, sdkControlConfigId, locationMode);
            // Uses a default Gson here instead of the shared HTGson instance that other bodies in
            // this class are built with.
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(heartbeatModel);

            HyperLog.i(TAG, "sendHeartbeat : " + userId + ", sdkControlConfigId: " + sdkControlConfigId);

            DraneTecPostRequest heartbeatReq = new DraneTecPostRequest<>("com.dranetec:SDKHeartbeat", context, "https://api.dranetec.com/api/v1/sdk_heartbeat/",
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, json, ServerEventListResponse.class, new HTNetworkResponse.Listener<ServerEventListResponse>() {
                @Override
                public void onResponse(ServerEventListResponse response) {
                    HyperLog.i(TAG, "sendHeartBeat onResponse: " + response.toString());
                    Bugfender.i("SendHeartBeat", response.toString());
                    // Hands the parsed server event list to the caller. Nothing in this class acts
                    // on it.
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(response));
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while sendHeartbeat API: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                }
            });
            networkManager.execute(context, heartbeatReq);

        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while sendHeartbeat API: " + e.getMessage());
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * Both the publishable key and the user id must pass validation. The id goes into the query
     * string as stored, without URL encoding.
     */
    void getSDKControlConfig(final DraneTecCallback callback) {
        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId().apply() != null) return;

            final String userId = userPreferences.getUserId();
            String url = "https://api.dranetec.com/api/v1/sdk_config/config/?user_id=" + userId;

            HyperLog.i(TAG, "getSDKControlConfig : " + userId);
            Log.d(TAG, "getSDKControlConfig: " + url);

            DraneTecGetRequest sdkControlConfig = new DraneTecGetRequest<>("com.dranetec:SDKControlConfig", context, url,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, SDKControlData.class, new HTNetworkResponse.Listener<SDKControlData>() {
                @Override
                public void onResponse(SDKControlData response) {
                    HyperLog.i(TAG, "sdkControlConfig onResponse: " + response.toString());
                    // The SDKControlData is only forwarded; applying the config is up to the
                    // caller.
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(response));
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while sdkControlConfig API: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                }
            });
            networkManager.execute(context, sdkControlConfig);
        } catch (Exception e) {
            HyperLog.exception(TAG, "Exception occurred while getSDKControlConfig API: " + e.getMessage());
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * The user-id checks run before the try block, so only the later steps are covered by the
     * generic exception handling.
     */
    void updateUser(UserParams params, final DraneTecCallback callback) {

        // With no configured user there is nothing to PATCH, so the call ends with
        // USER_ID_NOT_CONFIGURED.
        if (HTTextUtils.isEmpty(userPreferences.getUserId())) {
            if (callback != null)
                callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
            return;
        }

        // A params id is optional. If present it must match the configured id, ignoring case: with
        // "u1" configured, "U1" passes and "u2" is rejected.
        if (!HTTextUtils.isEmpty(params.getId()) && !(params.getId().equalsIgnoreCase(userPreferences.getUserId()))) {
            if (callback != null)
                callback.onError(new ErrorResponse("Given UserId is different from the configured userId"));
            else
                HyperLog.e(TAG, "updateUser: Given UserId is different from the configured userId");
            return;
        }

        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey().apply() != null) return;

            // Targets the configured user rather than any id in params, which the check above has
            // already matched or found empty.
            String url = "https://api.dranetec.com/api/v2/users/" + getUserId() + "/";
            Gson gson = HTGson.gson();
            String json = null;
            if (!HTTextUtils.isEmpty(gson.toJson(params))) {
                json = gson.toJson(params);
            }

            HyperLog.i(TAG, "updateUser API, params: " + json);

            DraneTecPatchRequest patchUserReq = new DraneTecPatchRequest<>("com.dranetec:UpdateUser", context, url,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, json, User.class, new HTNetworkResponse.Listener<User>() {

                @Override
                public void onResponse(User object) {
                    // Usually the same id comes back, so setUserId stops at its equality check. A
                    // different id would switch the stored user and reset the session.
                    setUserId(object.getId());
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(object));
                    // Health is saved after the callback on both success and failure.
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while updateUser API: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                    healthDetector.saveDeviceHealth();
                }
            });
            networkManager.execute(context, patchUserReq);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "Exception occurred while updateUser API: " + ex.getMessage());
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * Unlike the other lookups, this does not validate the publishable key before sending.
     */
    void getUsersForUniqueId(String uniqueId, final DraneTecCallback callback) {
        try {
            // The id is URL-encoded, so "a b&c" is sent as a+b%26c. A null id stays null, and
            // string concatenation then puts the text null into the query.
            String encodedUniqueId = uniqueId != null ? URLEncoder.encode(uniqueId, "UTF-8") : null;
            String url = "https://api.dranetec.com/api/v2/users/?unique_id=" + encodedUniqueId;
            DraneTecGetRequest getUserByUniqueIdReq = new DraneTecGetRequest<>("com.dranetec:GetUserForUniqueID", context, url,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, UserListResponse.class, new HTNetworkResponse.Listener<UserListResponse>() {

                @Override
                public void onResponse(UserListResponse response) {
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(response.getResults()));
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while getUserForUniqueId API: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                    healthDetector.saveDeviceHealth();
                }
            });
            networkManager.execute(context, getUserByUniqueIdReq);

        } catch (Exception ex) {
            HyperLog.exception(TAG, "Exception occurred while getUsersForUniqueId API: " + ex.getMessage());
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * Unlike the other lookups here this is public. It returns the configured user as the server
     * knows it and changes no local state.
     */
    public void getUser(final DraneTecCallback callback) {
        try {
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId().apply() != null) return;
            // Ends the call when no user id is stored, in case the validation above allowed it
            // through.
            if (HTTextUtils.isEmpty(getUserId())) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                }
                return;
            }

            String url = "https://api.dranetec.com/api/v2/users/" + getUserId() + "/";

            final DraneTecGetRequest getUserReq = new DraneTecGetRequest<>("com.dranetec:GetUser", context, url,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, User.class, new HTNetworkResponse.Listener<User>() {
                @Override
                public void onResponse(User object) {
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(object));
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while getUser API: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                    healthDetector.saveDeviceHealth();
                }
            });
            networkManager.execute(context, getUserReq);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "Exception occurred while getUser API: " + ex.getMessage());
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * A null date means today. The day, not the exact instant, selects the placeline.
     */
    void getUserPlaceline(Date forDate, final DraneTecCallback callback) {
        try {
            Date tempDate = forDate;
            if (tempDate == null) {
                tempDate = new Date();
            }
            // Query window covers the whole given day, 00:00:00.000 to 23:59:59.999 local time
            Calendar calendarStartTime = Calendar.getInstance(TimeZone.getDefault());
            // Date.getYear counts years from 1900, so 1900 is added to get the full year
            // Calendar.set expects. Date.getMonth is already zero-based like Calendar's month, and
            // getDate is the day of the month.
            calendarStartTime.set(tempDate.getYear() + 1900, tempDate.getMonth(), tempDate.getDate(), 0, 0, 0);
            // Calendar.set leaves the milliseconds of the current instant in place, so they are
            // cleared to start the window exactly on the second.
            calendarStartTime.set(Calendar.MILLISECOND, 0);
            Date startTime = calendarStartTime.getTime();
            String startTimeStr = DateTimeUtility.getFormattedTime(startTime);

            Calendar calendarEndTime = Calendar.getInstance(TimeZone.getDefault());
            calendarEndTime.set(tempDate.getYear() + 1900, tempDate.getMonth(), tempDate.getDate(), 23, 59, 59);
            // Setting 999 milliseconds makes the window reach the last instant of the day instead
            // of stopping a second short.
            calendarEndTime.set(Calendar.MILLISECOND, 999);
            Date endTime = calendarEndTime.getTime();
            String endTimeStr = DateTimeUtility.getFormattedTime(endTime);

            // Formats in the device's default time zone, matching the local-time window above.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String tempDateString = sdf.format(tempDate);

            // The date strings are built before validation, so a failed check still costs that
            // formatting but sends nothing.
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply() != null) return;
            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                }
                return;
            }

            // The id comes from DraneTec.getUserId, not from this class's preferences. The date
            // and the two bounds are appended as formatted, with no extra encoding.
            String url = "https://api.dranetec.com/api/v2/users/" +
                    DraneTec.getUserId() + "/placeline/"
                    + "?date=" + tempDateString
                    + "&min_recorded_at=" + startTimeStr
                    + "&max_recorded_at=" + endTimeStr;
            DraneTecGetRequest draneTecGetRequest = new DraneTecGetRequest<>("com.dranetec:GetPlaceline", context, url,
                    DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, PlacelineDataModel.class, new HTNetworkResponse.Listener<PlacelineDataModel>() {
                @Override
                public void onResponse(PlacelineDataModel object) {
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(object));
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while getUserPlaceline API: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                    healthDetector.saveDeviceHealth();
                }
            });
            networkManager.execute(context, draneTecGetRequest);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "Exception occurred while getUserPlaceline API: " + ex.getMessage());
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * FCM is chosen when the firebase_database_url resource is non-empty. GCM is used only if that
     * resource is empty and a sender id is set. With both empty, nothing happens.
     */
    private void registerUserPushToken() {

        if (!context.getResources().getString(R.string.firebase_database_url).isEmpty()) {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // Only a token that differs from the stored one is saved and posted, so calling this
            // again with the same token sends nothing.
            if (!HTTextUtils.isEmpty(fcmToken) && !fcmToken.equals(userPreferences.getFcmToken())) {
                HyperLog.i(TAG, "Fcm Token registered successfully: " + fcmToken);
                userPreferences.setFcmToken(fcmToken);
                postRegistrationToken();
            }
        } else if (!context.getResources().getString(R.string.gcm_defaultSenderId).isEmpty()) {
            String gcmToken = userPreferences.getGcmToken();
            // A stored GCM token means registration already happened, so the service is not
            // started again.
            if (!HTTextUtils.isEmpty(gcmToken)) {
                return;
            }
            HyperLog.i(TAG, "Registering Gcm Token.");
            // Starts RegistrationService to obtain a GCM token; this method does not send that
            // token itself.
            Intent intent = new Intent(context, RegistrationService.class);
            context.startService(intent);
        }
    }

    /**
     * Returns null whenever no token should be sent, and postRegistrationToken treats null as a
     * reason to skip. Exceptions are also turned into null after logging.
     */
    private UserPushToken getRegistrationTokenRequestBody() {
        try {
            String gcmToken = userPreferences.getGcmToken();
            String fcmToken = userPreferences.getFcmToken();
            String userId = userPreferences.getUserId();

            // FCM counts as available only when Firebase is configured and an FCM token is stored.
            // GCM counts as soon as a sender id is configured, even before any GCM token exists.
            boolean isFcmTokenAvailable = (!HTTextUtils.isEmpty(context.getResources().getString(R.string.firebase_database_url)) && !HTTextUtils.isEmpty(fcmToken));
            boolean isGcmTokenAvailable = !context.getResources().getString(R.string.gcm_defaultSenderId).isEmpty();
            if (!isFcmTokenAvailable && !isGcmTokenAvailable) {
                return null;
            }
            if (HTTextUtils.isEmpty(userId)) {
                return null;
            }
            // Catches the case where a provider is configured but neither token has arrived yet.
            if (HTTextUtils.isEmpty(gcmToken) && HTTextUtils.isEmpty(fcmToken)) {
                HyperLog.e(TAG, "Error while postRegistrationToken: FcmToken/GcmToken is NULL.");
                return null;
            }

            UserPushToken userPushToken = new UserPushToken();
            userPushToken.userId = userId;
            userPushToken.deviceId = Utils.getDeviceId(context);

            // FCM wins when available. With Firebase configured but no FCM token, a sender id set
            // and a GCM token "g" stored, the body uses GCM with token "g".
            if (isFcmTokenAvailable) {
                userPushToken.pushRegistrationType = "FCM";
                userPushToken.pushToken = fcmToken;
            } else {
                userPushToken.pushRegistrationType = "GCM";
                userPushToken.pushToken = gcmToken;
            }
            // Checked again in postRegistrationToken; here it stops a body from being built for a
            // token the server already has.
            if (userPreferences.isTokenPushedToServer(userPushToken)) {
                return null;
            }
            return userPushToken;
        } catch (Exception ex) {
            HyperLog.exception(TAG, "getRegistrationTokenRequestBody: " + ex.getMessage());
            return null;
        }
    }
}
