/*
 * Turns requests to create, read, update, cancel and complete actions into HTTP requests queued on
 * NetworkManager, and routes each parsed response or Volley error back to the caller's callback.
 * Most entry points first reject an empty id or null argument and run a ValidationBuilder chain,
 * and many then ask the data manager to flush buffered events before building a GET, POST or PATCH
 * request whose listeners wrap the parsed Action, Polyline or action list in a SuccessResponse.
 * Many listeners also record device health, and the create, cancel and complete paths also update
 * user preferences, send broadcasts, add a geofence or start the core manager's pending-action
 * checks. Completion has two paths: a local one that records an event and reprocesses pending
 * actions after a delay, and a sync one that waits for the event flush before posting to the
 * server.
 */
package com.dranetec.lib;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.health.HealthDetector;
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
import com.dranetec.lib.internal.common.util.ValidationBuilder;
import com.dranetec.lib.internal.transmitter.models.ActionCompletionModel;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManager;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.Polyline;
import com.dranetec.lib.models.SuccessResponse;

import org.json.JSONObject;

/**
 * Wraps the action endpoints of the DraneTec API. Each method reports through a callback that
 * may be null. Any exception thrown while building or queuing a request is caught and reported as
 * a generic ErrorResponse.
 */
public class ActionAPIService {

    /**
     * Android context passed to every ValidationBuilder, every request constructor and every
     * NetworkManager.execute call in this class.
     */
    private Context context;

    /**
     * Holds the stored user id, current location and tracking flags. createAction fills a missing
     * user id from it, the create listener rewrites the tracking state, and the completion paths
     * read the current location and remove pending entries from it.
     */
    private UserPreferences userPreferences;

    /**
     * Queue that runs each request built here; every network method ends with a single execute
     * call on it and returns before any response arrives.
     */
    private NetworkManager networkManager;

    /**
     * Flushes buffered events before many requests. It also records the local completion events
     * for completeAction and completeActionWithUniqueId.
     */
    private SDKDataManager dataManager;

    /**
     * Used only after a successful create, to add a geofence for a returned action that has an
     * expected place.
     */
    private DraneTecServiceManager serviceManager;

    /**
     * Sends the assigned broadcast after a successful create and the cancelled broadcast after a
     * successful cancel by action id or unique id.
     */
    private BroadcastManager broadcastManager;

    /**
     * Default passed to setLocationTimeoutInSeconds in createAction when the caller's params leave
     * the timeout null.
     */
    private static final int GET_CURRENT_LOCATION_TIMEOUT = 20;

    /**
     * Its saveDeviceHealth call runs at the start of createAction and of the two local
     * completions, and in many response and error listeners, so health is recorded after both
     * outcomes.
     */
    private HealthDetector healthDetector;
    /**
     * Log tag passed to every HyperLog call in this class.
     */
    private static final String TAG = ActionAPIService.class.getSimpleName();


    /**
     * Only stores the collaborators and checks none of them. In the methods wrapped in try, a null
     * collaborator ends in the catch block's generic ErrorResponse.
     */
    public ActionAPIService(Context context, UserPreferences userPreferences,
                            NetworkManager networkManager, SDKDataManager dataManager,
                            DraneTecServiceManager serviceManager, HealthDetector healthDetector, BroadcastManager broadcastManager) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.networkManager = networkManager;
        this.dataManager = dataManager;
        this.serviceManager = serviceManager;
        this.broadcastManager = broadcastManager;
        this.healthDetector = healthDetector;

    }


    /**
     * Rejects null params with a message error, records device health, then stops if the key, Play
     * Services or user-id check fails. Otherwise it starts an event flush without waiting, writes
     * defaults into the caller's own params object, and hands that object to createActionOnServer.
     * The caller therefore sees the filled timeout and user id on the object afterwards. The
     * result arrives later through the listeners built there.
     */
    public void createAction(ActionParams actionParams, DraneTecCallback callback) {
        try {
            // Checked before anything else, so null params cause no health save, no validation and
            // no request.
            if (actionParams == null) {
                if (callback != null) {
                    callback.onError(new ErrorResponse("Action Params cannot be null"));
                }
                return;
            }
            // Runs before validation, so health is saved even when a later check fails and the
            // method returns early.
            healthDetector.saveDeviceHealth();
            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validatePlayService()
                    .validateUserId()
                    .apply() != null) {
                // A non-null result from apply() means a check failed. The method returns without
                // building a request and makes no callback call of its own; the builder was given
                // the callback in its constructor.
                return;
            }

            // With a null callback the flush is only started, and the create request below is
            // built without waiting for it to finish.
            dataManager.flushEvents(null);

            if (actionParams == null) {
                actionParams = new ActionParams();
            }

            // Only a null timeout is replaced. A caller value such as 5 is kept, while null
            // becomes GET_CURRENT_LOCATION_TIMEOUT, which is 20.
            if (actionParams.getLocationTimeoutInSeconds() == null) {
                actionParams.setLocationTimeoutInSeconds(GET_CURRENT_LOCATION_TIMEOUT);
            }

            // A null or empty user id in params is replaced by the one in user preferences, so the
            // action is created for the stored user.
            if (HTTextUtils.isEmpty(actionParams.getUserId())) {
                actionParams.setUserId(userPreferences.getUserId());
            }

            HyperLog.i(TAG, "Call createAction API with params: " + actionParams);

            // Returns at once; success or failure reaches the callback later from the listeners
            // built in createActionOnServer.
            createActionOnServer(actionParams, callback);

        } catch (Exception e) {
            HyperLog.exception(TAG, "createAction: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Fetches one action by id with a GET and passes the parsed Action to onSuccess. A Volley
     * error becomes an ErrorResponse built from that error. Only the publishable key is validated
     * here, and the event flush starts before that check.
     */
    public void getAction(String actionId, final DraneTecCallback callback) {

        try {

            // Null and empty ids both end here with INVALID_ACTION_ID, before any flush,
            // validation or network work.
            if (HTTextUtils.isEmpty(actionId)) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
                }
                return;
            }

            dataManager.flushEvents(null);

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) {
                return;
            }

            // The id goes into the path as given, followed by a slash; for id abc12 the path ends
            // in actions/abc12/.
            String getActionURL = "https://api.dranetec.com/api/v2/actions/" + actionId + "/";

            // Action.class tells the request which type to parse the body into and must match the
            // Listener<Action> type below.
            DraneTecGetRequest getActionRequest = new DraneTecGetRequest("com.dranetec:GetAction", context,
                    getActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action action) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(action));
                    }

                    // Health is saved after the callback returns, on success and on error alike.
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The ErrorResponse takes its message from the Volley error; the same object
                    // is logged and then passed to the caller.
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "getAction: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            // Only queues the request; the method returns before either listener runs.
            networkManager.execute(context, getActionRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getAction: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Same flow as getAction, but it requests the polyline sub-resource of the action and passes a
     * parsed Polyline to onSuccess. actionId is final because the error listener and the catch
     * block include it in their log lines.
     */
    public void getActionPolyline(final String actionId, final DraneTecCallback callback) {
        try {

            if (HTTextUtils.isEmpty(actionId)) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
                }
                return;
            }

            dataManager.flushEvents(null);

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) {
                return;
            }

            // For id abc12 the path ends in actions/abc12/polyline/.
            String getActionPolylineURL = "https://api.dranetec.com/api/v2/actions/" + actionId + "/polyline/";

            DraneTecGetRequest getActionPolyRequest = new DraneTecGetRequest("com.dranetec:GetPolyline", context,
                    getActionPolylineURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    Polyline.class, new HTNetworkResponse.Listener<Polyline>() {
                @Override
                public void onResponse(Polyline polyline) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(polyline));
                    }

                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "getActionPolyline: " + actionId + ", " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, getActionPolyRequest);
        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionPolyline: " + actionId + ", " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Looks up actions by short code through a list query and reports only the first match. The
     * empty-code check comes before the try block, so it runs before any flush or validation.
     */
    void getActionForShortCode(String shortCode, final DraneTecCallback callback) {

        if (HTTextUtils.isEmpty(shortCode)) {
            if (callback != null) {
                callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_SHORT_CODE));
            }
            return;
        }

        try {
            dataManager.flushEvents(null);

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) {
                return;
            }

            // The code is appended as a query value as given; code K9X yields
            // actions/?short_code=K9X.
            String getActionURL = "https://api.dranetec.com/api/v2/actions/?short_code=" + shortCode;

            DraneTecGetRequest getActionRequest = new DraneTecGetRequest("com.dranetec:GetActionForShortCode", context,
                    getActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {
                    if (callback != null) {
                        // A reply with an empty list becomes a message error. Otherwise index 0 is
                        // delivered, so with several matches only the first in the server's order
                        // reaches onSuccess.
                        if (actionListResponse.getActionList().isEmpty())
                            callback.onError(new ErrorResponse("Invalid ShortCode parameter. Please try again with valid ShortCode."));
                        else
                            callback.onSuccess(new SuccessResponse(actionListResponse.getActionList().get(0)));
                    }

                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "getActionForShortCode: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, getActionRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionForShortCode: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Looks up actions by unique id, optionally narrowed by type, and delivers the first match in
     * the same way as getActionForShortCode.
     */
    public void getActionForUniqueId(final String uniqueId, String type, final DraneTecCallback callback) {

        try {

            if (HTTextUtils.isEmpty(uniqueId)) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_UNIQUE_ID));
                }
                return;
            }

            dataManager.flushEvents(null);

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) {
                return;
            }

            // The unique id is appended as a query value as given.
            String getActionURL = "https://api.dranetec.com/api/v2/actions/?unique_id=" + uniqueId;

            // type is optional: null or empty leaves the query unchanged, otherwise it is
            // appended. uniqueId u1 with type visit gives ?unique_id=u1&type=visit, and with no
            // type just ?unique_id=u1.
            if (!HTTextUtils.isEmpty((type))) {
                getActionURL = getActionURL + "&type=" + type;
            }

            DraneTecGetRequest getActionRequest = new DraneTecGetRequest("com.dranetec:GetActionForUniqueID", context,
                    getActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {
                    if (callback != null) {
                        // An empty list becomes a message error rather than a success with nothing
                        // in it.
                        if (actionListResponse.getActionList().isEmpty())
                            callback.onError(new ErrorResponse("Invalid UniqueId parameter. Please try again with valid UniqueId."));
                        else
                            callback.onSuccess(new SuccessResponse(actionListResponse.getActionList().get(0)));
                    }

                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "getActionForUniqueId: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, getActionRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionForUniqueId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Same query shape as getActionForUniqueId, but keyed by collection id, and it returns every
     * action found rather than only the first.
     */
    public void getActionsForCollectionId(final String collectionId, String type, final DraneTecCallback callback) {

        try {

            if (HTTextUtils.isEmpty(collectionId)) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_COLLECTION_ID));
                }
                return;
            }

            dataManager.flushEvents(null);

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .apply() != null) {
                return;
            }

            String getActionURL = "https://api.dranetec.com/api/v2/actions/?collection_id=" + collectionId;

            // collectionId c5 with type pickup gives ?collection_id=c5&type=pickup; with an empty
            // type only the collection id is sent.
            if (!HTTextUtils.isEmpty((type))) {
                getActionURL = getActionURL + "&type=" + type;
            }

            DraneTecGetRequest getActionRequest = new DraneTecGetRequest("com.dranetec:GetActionForCollectionID", context,
                    getActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {
                    if (callback != null) {
                        // The whole list is delivered, so an empty reply is a success carrying an
                        // empty list rather than an error.
                        callback.onSuccess(new SuccessResponse(actionListResponse.getActionList()));
                    }

                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "getActionsForCollectionId: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, getActionRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "getActionsForCollectionId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Completes an action on the server only after buffered events are flushed. The chosen
     * completion request is sent from the flush callback's onSuccess, and a flush error goes to
     * the caller instead. The static user id must be set, and then user id, key and Play Services
     * are checked.
     */
    void completeActionInSync(final String actionId, final String uniqueId, final String collectionId, final DraneTecCallback callback) {

        try {
            // Reports USER_ID_NOT_CONFIGURED itself, so an unset static user id gets this error
            // type before the validation chain is consulted.
            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                }

                return;
            }

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validateUserId()
                    .validatePublishableKey()
                    .validatePlayService()
                    .apply() != null) {
                return;
            }

            // This flush gets a callback, so the completion request waits until the flush finishes
            // and is not sent at all if the flush fails.
            dataManager.flushEvents(new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    // The first non-null id wins, in the order actionId, uniqueId, collectionId.
                    // Called with (null, "u7", "c2") it completes by unique id u7 and ignores c2.
                    // With all three null, no request is sent and the caller's callback gets no
                    // call.
                    if (actionId != null)
                        completeActionWithActionIdInSync(actionId, callback);
                    else if (uniqueId != null)
                        completeActionWithUniqueIdInSync(uniqueId, callback);
                    else if (collectionId != null)
                        completeActionWithCollectionIdInSync(collectionId, callback);
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                    // A flush failure ends the completion, and the flush's own ErrorResponse
                    // reaches the caller unchanged.
                    HyperLog.e(TAG, "completeActionInSync: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });
        } catch (Exception e) {
            HyperLog.exception(TAG, "completeActionInSync: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Posts an empty JSON object to the cancel endpoint of one action. On success it delivers the
     * returned Action and broadcasts that the stored user's action was cancelled. Validation runs
     * before the log line and the flush here.
     */
    void cancelAction(final String actionId, final DraneTecCallback callback) {
        try {

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply() != null) {
                return;
            }

            HyperLog.i(TAG, "Call cancelAction for actionId: " + actionId);

            dataManager.flushEvents(null);

            // For id abc12 the path ends in actions/abc12/cancel/.
            String cancelActionURL = "https://api.dranetec.com/api/v2/actions/" + actionId + "/cancel/";

            // new JSONObject() sends an empty body, and the server reply is parsed as an Action.
            DraneTecPostRequest cancelActionNetworkRequest = new DraneTecPostRequest("com.dranetec:CancelAction", context,
                    cancelActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, new JSONObject(),
                    Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action actionInfo) {

                    // The broadcast follows the callback and uses the id from the response, not
                    // the actionId argument.
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(actionInfo));

                    healthDetector.saveDeviceHealth();
                    //broadcast the action cancelled event
                    broadcastManager.userActionCancelledBroadcast(userPreferences.getUserId(), actionInfo.getId());
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "cancelAction: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, cancelActionNetworkRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "cancelAction: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Cancels the actions matching a unique id for the current user through a user-scoped
     * endpoint. It delivers the full returned list and broadcasts a cancellation only for the
     * first action in it.
     */
    void cancelActionWithUniqueId(final String uniqueId, final DraneTecCallback callback) {
        try {
            // The static user id is checked before validation because it also forms part of the
            // request path below.
            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (callback != null)
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                return;
            }

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply() != null) {
                return;
            }

            HyperLog.i(TAG, "Call cancelActionWithUniqueId for uniqueId: " + uniqueId);

            dataManager.flushEvents(null);

            // Both the static user id and the unique id go into the URL as given; user abc with
            // unique id u7 gives users/abc/cancel_actions/?action_unique_id=u7.
            String cancelActionURL = "https://api.dranetec.com/api/v2/users/"
                    + DraneTec.getUserId() + "/cancel_actions/?action_unique_id=" + uniqueId;

            DraneTecPostRequest cancelActionWithUniqueIdNetworkRequest = new DraneTecPostRequest("com.dranetec:CancelActionWithUniqueId", context,
                    cancelActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, new JSONObject(),
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(actionListResponse.getActionList()));
                    }
                    healthDetector.saveDeviceHealth();
                    //broadcast the action cancelled event
                    if (!actionListResponse.getActionList().isEmpty() && actionListResponse.getActionList().get(0) != null)
                        broadcastManager.userActionCancelledBroadcast(userPreferences.getUserId(), actionListResponse.getActionList().get(0).getId());
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "cancelActionWithUniqueId: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, cancelActionWithUniqueIdNetworkRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "cancelActionWithUniqueId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Cancels by collection id through the same user-scoped endpoint with an action_collection_id
     * query and delivers the returned list. Its listeners only forward the result: this path has
     * no health save and no broadcast.
     */
    void cancelActionWithCollectionId(final String collectionId, final DraneTecCallback callback) {
        try {
            if (HTTextUtils.isEmpty(DraneTec.getUserId())) {
                if (callback != null)
                    callback.onError(new ErrorResponse(DraneTecError.Type.USER_ID_NOT_CONFIGURED));
                return;
            }

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validatePublishableKey()
                    .validateUserId()
                    .apply() != null) {
                return;
            }

            HyperLog.i(TAG, "Call cancelActionWithCollectionId for collectionId: " + collectionId);

            dataManager.flushEvents(null);

            // User abc with collection c5 gives users/abc/cancel_actions/?action_collection_id=c5.
            String cancelActionURL = "https://api.dranetec.com/api/v2/users/"
                    + DraneTec.getUserId() + "/cancel_actions/?action_collection_id=" + collectionId;

            DraneTecPostRequest cancelActionWithCollectionIdNetworkRequest = new DraneTecPostRequest("com.dranetec:CancelActionWithCollectionId", context,
                    cancelActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, new JSONObject(),
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(actionListResponse.getActionList()));
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "cancelActionWithCollectionId: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                }
            });

            networkManager.execute(context, cancelActionWithCollectionIdNetworkRequest);

        } catch (Exception e) {
            HyperLog.exception(TAG, "cancelActionWithCollectionId: " + e.getMessage());
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Serializes the prepared params with the Gson instance from HTGson and posts them to the
     * actions collection. The parsed Action then drives several follow-up effects on success.
     * createAction is the only caller and returns on null params first, so params are never null
     * here.
     */
    private void createActionOnServer(final ActionParams actionParams, final DraneTecCallback callback) {
        try {
            Gson gson = HTGson.gson();
            String actionString = null;
            // The body stays null when the JSON text is empty; otherwise the params are serialized
            // a second time to fill it.
            if (!HTTextUtils.isEmpty(gson.toJson(actionParams))) {
                actionString = gson.toJson(actionParams);
            }

            DraneTecPostRequest createActionPostRequest = new DraneTecPostRequest("com.dranetec:CreateAction", context,
                    "https://api.dranetec.com/api/v2/actions/", DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, actionString,
                    Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action actionInfo) {
                    // A stored tracking state of 2 is reset to 0 when an action is created, and
                    // any other state is left as it is. Automatic tracking is then switched off in
                    // every case.
                    if (userPreferences.getTrackingState() == 2) {
                        userPreferences.setTrackingState(0);
                    }

                    userPreferences.setTrackingAuto(false);

                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(actionInfo));

                    // The core manager's pending-action check is started through the singleton
                    // right after the caller is told about the new action.
                    DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                    HyperLog.i(TAG, "Action is Created: " + actionInfo.getId());

                    healthDetector.saveDeviceHealth();

                    // The assigned broadcast carries the stored user id with the new action's id
                    // and unique id. A geofence is added only when the response names an expected
                    // place.
                    if (actionInfo != null) {
                        broadcastManager.userActionAssignedBroadcast(userPreferences.getUserId(), actionInfo.getId(), actionInfo.getUniqueId());
                        if (actionInfo.getExpectedPlace() != null)
                            serviceManager.addActionExpectedPlaceGeofence(actionInfo);
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "createActionOnServer: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, createActionPostRequest);

        } catch (Exception e) {
            // Any exception while serializing or queuing ends here and the caller gets a generic
            // ErrorResponse.
            HyperLog.e(TAG, "Exception occurred while updateAction: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Completes an action locally. It records device health, gives the data manager a completion
     * event with the stored current location, and removes the action from the stored pending list.
     * Whether the event succeeds or fails, pending actions are processed again five seconds later.
     */
    public void completeAction(final String actionId) {
        healthDetector.saveDeviceHealth();
        dataManager.onActionCompletedEvent(actionId, userPreferences.getCurrentLocation(), new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                // Success and error lead to the same delayed recheck, so a failed event still
                // triggers processPendingActions.
                checkForPendingActionAfterFiveSecond();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                checkForPendingActionAfterFiveSecond();
            }
        });

        // Runs right after the event call returns, not from its callback. The unique id is null
        // here, so the entry is matched by action id.
        userPreferences.removePendingAction(actionId, null);
    }

    /**
     * Same flow as completeAction, but the event and the removal are keyed by unique id.
     */
    public void completeActionWithUniqueId(String uniqueId) {
        healthDetector.saveDeviceHealth();
        dataManager.onActionCompletedEventWithUniqueId(uniqueId, userPreferences.getCurrentLocation(), new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                checkForPendingActionAfterFiveSecond();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                checkForPendingActionAfterFiveSecond();
            }
        });

        // The action id is null here, so the pending entry is removed by unique id.
        userPreferences.removePendingAction(null, uniqueId);
    }

    /**
     * Schedules processPendingActions on the core manager singleton after a 5000 ms delay. The
     * no-argument Handler binds to the Looper of the calling thread, so the thread that runs this
     * needs a Looper, such as the main thread; without one the constructor throws.
     */
    private void checkForPendingActionAfterFiveSecond() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DraneTecImpl.getInstance().coreManager.processPendingActions();
            }
        }, 5000L);
    }


    /**
     * Posts a completion record to the complete endpoint of one action, and on success delivers
     * the returned Action and starts the pending-action check. The record holds the current time
     * and the stored current location, serialized by Gson. It is reached only from the flush
     * callback in completeActionInSync.
     */
    private void completeActionWithActionIdInSync(String actionId, final DraneTecCallback callback) {
        HyperLog.i(TAG, "Call completeActionWithActionIdInSync for actionId: " + actionId);

        try {
            // Time and location are read when the request is built, which is after the flush in
            // completeActionInSync has finished, not when the caller asked.
            ActionCompletionModel actionCompletionModel = new ActionCompletionModel(DateTimeUtility.getCurrentTime(), userPreferences.getCurrentLocation());

            Gson gson = HTGson.gson();
            String params = null;
            if (!HTTextUtils.isEmpty(gson.toJson(actionCompletionModel)))
                params = gson.toJson(actionCompletionModel);

            // For id abc12 the path ends in actions/abc12/complete/.
            String completeActionURL = "https://api.dranetec.com/api/v2/actions/" + actionId + "/complete/";

            DraneTecPostRequest completeActionPostRequest = new DraneTecPostRequest("com.dranetec:CompleteAction", context,
                    completeActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, params,
                    Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action actionInfo) {

                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(actionInfo));

                    // Runs after the callback and only on success; the error listener saves health
                    // but does not recheck pending actions.
                    DraneTecImpl.getInstance().coreManager.checkForPendingActions();

                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "completeActionWithActionIdInSync: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, completeActionPostRequest);

        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while completeActionWithActionIdInSync: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Completes by unique id through a user-scoped complete_actions endpoint. The reply list
     * yields its first action, or a message error when it is empty. Any successful response then
     * starts the pending-action check.
     */
    private void completeActionWithUniqueIdInSync(String uniqueId, final DraneTecCallback callback) {
        HyperLog.i(TAG, "Call completeActionWithUniqueIdInSync for uniqueId: " + uniqueId);

        try {
            ActionCompletionModel actionCompletionModel = new ActionCompletionModel(DateTimeUtility.getCurrentTime(), userPreferences.getCurrentLocation());

            Gson gson = HTGson.gson();
            String params = null;
            if (!HTTextUtils.isEmpty(gson.toJson(actionCompletionModel)))
                params = gson.toJson(actionCompletionModel);

            // User abc with unique id u7 gives
            // api/v1/users/abc/complete_actions/?action_unique_id=u7.
            String completeActionURL = "https://api.dranetec.com/api/v1/users/"
                    + DraneTec.getUserId() + "/complete_actions/?action_unique_id=" + uniqueId;

            DraneTecPostRequest completeActionWithUniqueIdPostRequest = new DraneTecPostRequest("com.dranetec:CompleteActionWithUniqueId", context,
                    completeActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, params,
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {

                    if (callback != null) {
                        // An empty list is an error for the caller, but checkForPendingActions
                        // below still runs because the server replied.
                        if (actionListResponse.getActionList().isEmpty())
                            callback.onError(new ErrorResponse("Invalid UniqueId parameter. Please try again with valid UniqueId."));
                        else
                            callback.onSuccess(new SuccessResponse(actionListResponse.getActionList().get(0)));
                    }

                    DraneTecImpl.getInstance().coreManager.checkForPendingActions();

                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "completeActionWithUniqueIdInSync: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }

                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, completeActionWithUniqueIdPostRequest);

        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while completeActionWithUniqueIdInSync: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Completes the actions of a collection for the static user and delivers the returned list
     * whole, empty or not, then starts the pending-action check.
     */
    private void completeActionWithCollectionIdInSync(String collectionId, final DraneTecCallback callback) {
        HyperLog.i(TAG, "Call completeActionWithCollectionIdInSync for collectionId: " + collectionId);

        try {
            ActionCompletionModel actionCompletionModel = new ActionCompletionModel(DateTimeUtility.getCurrentTime(), userPreferences.getCurrentLocation());

            Gson gson = HTGson.gson();
            String params = null;
            if (!HTTextUtils.isEmpty(gson.toJson(actionCompletionModel)))
                params = gson.toJson(actionCompletionModel);

            // User abc with collection c5 gives
            // users/abc/complete_actions/?action_collection_id=c5.
            String completeActionURL = "https://api.dranetec.com/api/v2/users/" + DraneTec.getUserId() + "/complete_actions/?action_collection_id=" + collectionId;

            DraneTecPostRequest completeActionWithCollectionIdPostRequest = new DraneTecPostRequest("com.dranetec:CompleteActionWithCollectionId", context,
                    completeActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, params,
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {

                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(actionListResponse.getActionList()));
                    }

                    DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                    healthDetector.saveDeviceHealth();
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "completeActionWithCollectionIdInSync: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });

            networkManager.execute(context, completeActionWithCollectionIdPostRequest);

        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while completeActionWithCollectionIdInSync: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Sends a PATCH with the Gson form of params to one action and returns the updated Action. The
     * id and params are checked before validation. This path has no event flush, no health save
     * and no broadcast.
     */
    public void updateAction(String actionId, ActionParams actionParams, final DraneTecCallback callback) {
        try {

            // The empty id is checked first, so a call with both an empty id and null params
            // reports INVALID_ACTION_ID.
            if (HTTextUtils.isEmpty(actionId)) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID));
                }
                return;
            }

            if (actionParams == null) {
                if (callback != null) {
                    callback.onError(new ErrorResponse("Action Params cannot be null"));
                }
                return;
            }

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validateUserId()
                    .validatePublishableKey()
                    .validatePlayService()
                    .apply() != null) {
                return;
            }

            // The PATCH goes to the same single-action URL that getAction reads.
            String updateActionURL = "https://api.dranetec.com/api/v2/actions/" + actionId + "/";

            // The fields that HTGson's Gson writes become the PATCH body; an empty JSON text
            // leaves the body null.
            Gson gson = HTGson.gson();
            String params = null;
            if (!HTTextUtils.isEmpty(gson.toJson(actionParams)))
                params = gson.toJson(actionParams);

            HyperLog.i(TAG, "Call updateAction API with params: " + params);

            DraneTecPatchRequest patchUpdateActionRequest = new DraneTecPatchRequest("com.dranetec:UpdateAction", context,
                    updateActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    params, Action.class, new HTNetworkResponse.Listener<Action>() {
                @Override
                public void onResponse(Action actionInfo) {
                    if (callback != null)
                        callback.onSuccess(new SuccessResponse(actionInfo));
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while UpdateAction: " + errorResponse.getErrorMessage());
                    if (callback != null)
                        callback.onError(errorResponse);
                }
            });

            networkManager.execute(context, patchUpdateActionRequest);

        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while updateAction: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }


    /**
     * Sends a new expected place for a collection id. It builds params holding only that place,
     * posts them to the edit_destination endpoint with the collection id as query, and passes the
     * whole ActionListResponse to onSuccess. Collection id and place are checked before
     * validation.
     */
    public void updateActionPlaceByCollectionId(String collectionId, Place expectedPlace, final DraneTecCallback callback) {
        try {

            if (HTTextUtils.isEmpty(collectionId)) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_COLLECTION_ID));
                }
                return;
            }

            if (expectedPlace == null) {
                if (callback != null) {
                    callback.onError(new ErrorResponse("Expected Place cannot be null"));
                }
                return;
            }

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validateUserId()
                    .validatePublishableKey()
                    .validatePlayService()
                    .apply() != null) {
                return;
            }

            // A fresh builder with only the expected place set, so the other params fields stay at
            // the builder's defaults.
            ActionParamsBuilder actionParamsBuilder = new ActionParamsBuilder();

            actionParamsBuilder.setExpectedPlace(expectedPlace);

            // Collection c5 gives actions/edit_destination/?action_collection_id=c5.
            String updateActionURL = "https://api.dranetec.com/api/v2/actions/edit_destination/?action_collection_id=" + collectionId;

            Gson gson = HTGson.gson();
            String params = null;
            // build() is called twice, once for the emptiness test and once for the body itself.
            if (!HTTextUtils.isEmpty(gson.toJson(actionParamsBuilder.build())))
                params = gson.toJson(actionParamsBuilder.build());

            HyperLog.i(TAG, "Call updateActionPlace API with collection Id params: " + params);

            DraneTecPostRequest updateActionPlaceRequest = new DraneTecPostRequest("com.dranetec:UpdateAction", context,
                    updateActionURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    params, ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {
                    if (callback != null) {
                        // The response object itself is wrapped, not its list, so callers get an
                        // ActionListResponse and must call getActionList on it.
                        callback.onSuccess(new SuccessResponse(actionListResponse));
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while UpdateActionPlace with collectionId: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                }
            });

            networkManager.execute(context, updateActionPlaceRequest);

        } catch (Exception e) {
            HyperLog.e(TAG, "Error occurred while UpdateActionPlace with collectionId: " + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Fetches the action list for the static user with a GET and delivers the list to onSuccess.
     * Only user id and publishable key are validated, and no flush or health save happens here.
     */
    void getPendingActions(final DraneTecCallback callback) {
        try {

            //Validate initial requirements
            if (new ValidationBuilder(context, callback, null)
                    .validateUserId()
                    .validatePublishableKey()
                    .apply() != null) {
                return;
            }

            // User abc gives users/abc/actions/ as the path.
            String checkForActionsURL = "https://api.dranetec.com/api/v2/users/" + DraneTec.getUserId() + "/actions/";

            DraneTecGetRequest checkForActionsRequest = new DraneTecGetRequest("com.dranetec:PendingActions", context,
                    checkForActionsURL, DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                    ActionListResponse.class, new HTNetworkResponse.Listener<ActionListResponse>() {
                @Override
                public void onResponse(ActionListResponse actionListResponse) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(actionListResponse.getActionList()));
                    }
                }
            }, new HTNetworkResponse.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorResponse errorResponse = new ErrorResponse(error);
                    HyperLog.e(TAG, "Error occurred while getPendingActions: " + errorResponse.getErrorMessage());
                    if (callback != null) {
                        callback.onError(errorResponse);
                    }
                }
            });

            networkManager.execute(context, checkForActionsRequest);

        } catch (Exception e) {
            // Exceptions while building or queuing the request end here with a generic
            // ErrorResponse for the caller.
            HyperLog.e(TAG, "Error occured while CheckForActions:" + e);
            if (callback != null) {
                callback.onError(new ErrorResponse());
            }
        }
    }
}
