/*
 * Keeps the set of actions being tracked in one in-memory ActionList and keeps it current from the
 * server's "actions/track/" endpoint. Actions are added by id list, short codes, unique id or
 * collection id. Each add that fetches clears any stored unique and collection id, calls
 * removeActionID(null) on the consumer client, reports the result to the caller and to the
 * ConsumerClient, then starts polling. pollForUpdates chooses one query mode (collection id first,
 * then unique id, then tracked action ids). While any action is not completed, each response
 * schedules a SmartScheduler job, and the job calls back into onJobScheduled to poll again. Every
 * request goes through fetchActionDetailsFromServer and the shared NetworkManager.
 */
package com.dranetec.lib.internal.consumer.models;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.PolylineFetchCallback;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.SuccessResponse;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the scheduler callback so the polling job created in scheduleFetchActionDetailsJob
 * calls back into onJobScheduled on this same store.
 */
public class TrackedActionStore implements SmartScheduler.JobScheduledCallback {
    private static final String TAG = TrackedActionStore.class.getSimpleName();

    /**
     * The only state shared by all methods: every getter reads it, and the poll responses update
     * it. The stored collection id and unique id also decide which query pollForUpdates sends.
     */
    private ActionList trackedActionList;


    private Context mContext;

    /**
     * Query prefixes joined to the API base URL. Ids and codes are appended directly after the
     * '='; several ids are separated by commas.
     */
    private static final String TRACK_ACTIONS_BY_ID_URL = "actions/track/?id=";
    private static final String TRACK_ACTIONS_BY_SHORT_CODE_URL = "actions/track/?short_code=";
    private static final String TRACK_ACTIONS_BY_COLLECTIONID_URL = "actions/track/?collection_id=";
    private static final String TRACK_ACTIONS_BY_UNIQUEID_URL = "actions/track/?unique_id=";

    /**
     * Fixed job id, so at most one polling job can be found, skipped or removed by
     * contains/removeJob.
     */
    private static final int FETCH_ACTION_DETAILS_JOB = 12;

    /**
     * Request tag for add calls. Polling requests use TAG instead, and only TAG requests are
     * cancelled in invalidateActionStoreJobs.
     */
    private static final String ADD_ACTION_TAG = "com.dranetec.consumer:AddAction";
    private static final String FETCH_ACTION_DETAILS_TAG = "com.dranetec.consumer:FetchActionDetails";
    private static final String UPDATE_DESTINATION_TAG = "update_destination";

    /**
     * Delay in milliseconds between a poll response and the next poll.
     */
    private static final long FETCH_ACTION_DETAILS_INTERVAL = 5000;

    private SmartScheduler smartScheduler;
    private NetworkManager networkManager;
    private ActionFetchCallback actionFetchCallback;
    private PolylineFetchCallback polylineFetchCallback;

    /**
     * The same ConsumerClient instance fills both callback roles: action updates and polylines.
     */
    public TrackedActionStore(Context context, ConsumerClient actionFetchCallback, SmartScheduler smartScheduler, NetworkManager networkManager) {
        mContext = context;
        this.actionFetchCallback = actionFetchCallback;
        this.polylineFetchCallback = actionFetchCallback;
        this.smartScheduler = smartScheduler;
        this.networkManager = networkManager;
        trackedActionList = new ActionList();
    }

    public List<String> getActionIDList() {
        return trackedActionList.getTrackingActionIDList();
    }

    public List<Action> getTrackingActionList() {
        return trackedActionList.getTrackingActionList();
    }

    public ArrayList<Action> getAllActionList() {
        return trackedActionList.getAllActions();
    }

    public ArrayList<Action> getActionList(List<String> ids) {
        return trackedActionList.getTrackingActionList(ids);
    }

    public List<String> getActiveActionIDList() {
        return trackedActionList.getActiveActionIDList();
    }

    public Action removeAction(String actionId) {
        return trackedActionList.removeAction(actionId);
    }

    public void removeUniqueId() {
        trackedActionList.removeUniqueId();
    }

    public void removeCollectionId() {
        trackedActionList.removeCollectionId();
    }

    public Action getAction(String actionId) {
        return trackedActionList.getAction(actionId);
    }

    /**
     * Assumes actionId is tracked, because the result of getAction is dereferenced without a null
     * check.
     */
    public String getStatus(String actionId) {
        return trackedActionList.getAction(actionId).getStatus();
    }

    public void processActions(List<Action> actions) {
        trackedActionList.processAction(actions);
    }

    public void processActions() {
        trackedActionList.processAction();
    }

    /**
     * Answers locally, with no request and no polling restart, only when every requested id is
     * already tracked. Example: with a and b tracked, [a, b] gives 2 == 2 and returns both. [a, c]
     * gives 2 != 1, so both ids are fetched from the server.
     */
    public void addActions(List<String> actionIds, final DraneTecCallback callback) {

        List<Action> actions = new ArrayList<>();

        for (String actionId : actionIds) {
            if (trackedActionList.getAction(actionId) != null) {
                actions.add(trackedActionList.getAction(actionId));
            }
        }

        if (actionIds.size() == actions.size()) {
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(actions));
            }
            return;
        }


        getActionDetails(ADD_ACTION_TAG, actionIds, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                // Clearing the unique and collection ids means the pollForUpdates call below
                // cannot pick those modes from an earlier add.
                removeUniqueId();
                removeCollectionId();
                DraneTec.getConsumerClient().removeActionID(null);

                List<Action> actions = (List<Action>) successResponse.getResponseObject();
                if (callback != null) {
                    // A null list is reported as INVALID_ACTION_ID_LIST only when a callback
                    // exists. That early return also skips onUpdateActions and polling. With no
                    // callback, the null list still reaches onUpdateActions.
                    if (actions == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }

                    callback.onSuccess(new SuccessResponse(actions));
                }
                actionFetchCallback.onUpdateActions(actions);
                pollForUpdates();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        });
    }

    /**
     * Unlike addActions, this never checks the local list first; it always fetches. Empty codes
     * are skipped. A comma follows a code unless indexOf finds it at the last list position.
     */
    public void addActionsByShortCode(List<String> actionShortCodes, final DraneTecCallback callback) {
        StringBuilder requestUrl = new StringBuilder("https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_SHORT_CODE_URL);
        for (String shortCode : actionShortCodes) {
            if (!HTTextUtils.isEmpty(shortCode)) {
                requestUrl.append(shortCode);

                if (actionShortCodes.indexOf(shortCode) != actionShortCodes.size() - 1) {
                    requestUrl.append(",");
                }
            }
        }

        fetchActionDetailsFromServer(ADD_ACTION_TAG, requestUrl.toString(), new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                removeUniqueId();
                removeCollectionId();
                DraneTec.getConsumerClient().removeActionID(null);

                List<Action> actions = (List<Action>) successResponse.getResponseObject();
                if (callback != null) {
                    if (actions == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }

                    callback.onSuccess(new SuccessResponse(actions));
                }
                actionFetchCallback.onUpdateActions(actions);
                pollForUpdates();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        });
    }

    /**
     * uniqueId must be non-null because equals is called on it. When it matches the stored unique
     * id, polling restarts for it at once and the caller gets the current tracked list without
     * waiting for a fetch.
     */
    public void addActionByUniqueId(final String uniqueId, final DraneTecCallback callback) {
        if (uniqueId.equals(trackedActionList.getUniqueId())) {
            pollForUniqueId(trackedActionList.getUniqueId());
            if (callback != null) {
                callback.onSuccess(new SuccessResponse(trackedActionList.getTrackingActionList()));
            }
            return;
        }

        getActionDetailsByUniqueId(ADD_ACTION_TAG, uniqueId, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                removeUniqueId();
                removeCollectionId();
                DraneTec.getConsumerClient().removeActionID(null);

                List<Action> actions = (List<Action>) successResponse.getResponseObject();
                if (callback != null) {
                    if (actions == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }

                    callback.onSuccess(new SuccessResponse(actions));
                }
                actionFetchCallback.onUpdateActions(actions);

                pollForUpdates();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        });
    }

    public void addActionByCollectionId(final String collectionId, final DraneTecCallback callback) {
        getActionDetailsByCollectionId(ADD_ACTION_TAG, collectionId, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                removeUniqueId();
                removeCollectionId();
                DraneTec.getConsumerClient().removeActionID(null);

                List<Action> actions = (List<Action>) successResponse.getResponseObject();
                // Set after the removeCollectionId call above, so that pollForUpdates below polls
                // by this collection id.
                trackedActionList.setCollectionId(collectionId);
                if (callback != null) {
                    if (actions == null) {
                        callback.onError(new ErrorResponse(DraneTecError.Type.INVALID_ACTION_ID_LIST));
                        return;
                    }

                    callback.onSuccess(new SuccessResponse(actions));
                }
                actionFetchCallback.onUpdateActions(actions);

                pollForUpdates();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onError(errorResponse);
                }
            }
        });
    }

    /**
     * Removing the job first keeps at most one job alive, and lets the response handlers re-add
     * it, since scheduleFetchActionDetailsJob skips if the job exists. If there is no collection
     * id, no unique id and no tracked ids, no request is sent and no job is added, so polling
     * stops.
     */
    public void pollForUpdates() {
        removeFetchActionDetailsJob();
        String collectionId = trackedActionList.getCollectionId();
        if (!HTTextUtils.isEmpty(collectionId)) {
            pollForCollectionId(collectionId);
            return;
        }
        String uniqueId = trackedActionList.getUniqueId();
        if (!HTTextUtils.isEmpty(uniqueId)) {
            pollForUniqueId(uniqueId);
            return;
        }
        List<String> actionIds = trackedActionList.getTrackingActionIDList();
        if (actionIds != null && !actionIds.isEmpty()) {
            pollForActionIds(actionIds);
        }
    }

    /*
        It is used to fetch the update the action data shared with developer.
     */
    private void pollForActionIds(List<String> actionIds) {
        // Uses TAG so that invalidateActionStoreJobs can cancel this request.
        getActionDetails(TAG, actionIds, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                List<Action> actions = (List<Action>) successResponse.getResponseObject();
                trackedActionList.updateTrackingActions(actions);
                // Polling continues only while some action is not completed. Once all are
                // completed, no job is added and the cycle ends.
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }
                actionFetchCallback.onFetchActions(trackedActionList.getTrackingActionList());
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // Failures also reschedule, so a failed poll is retried after the same interval.
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }
                // The success path calls actionFetchCallback without this null check.
                if (actionFetchCallback != null) {
                    actionFetchCallback.onErrorOccured();
                }
            }
        });
    }

    /**
     * Same cycle as pollForActionIds, but the server resolves the actions from the unique id.
     */
    private void pollForUniqueId(String uniqueId) {
        getActionDetailsByUniqueId(TAG, uniqueId, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                List<Action> actions = (List<Action>) successResponse.getResponseObject();
                trackedActionList.updateTrackingActions(actions);
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }
                actionFetchCallback.onFetchActions(trackedActionList.getTrackingActionList());
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }
                if (actionFetchCallback != null) {
                    actionFetchCallback.onErrorOccured();
                }
            }
        });
    }

    /**
     * Like the other polls, but it tells a change in collection size apart from a plain refresh.
     */
    private void pollForCollectionId(String collectionId) {
        getActionDetailsByCollectionId(TAG, collectionId, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                List<Action> actions = (List<Action>) successResponse.getResponseObject();
                // Read before updateTrackingActions replaces the list. If 3 ids were tracked and
                // the server now returns 4, the collection changed and onUpdateActions is sent;
                // equal counts send onFetchActions. A missing list keeps the tracked actions, so
                // their count stays.
                int previousSize = trackedActionList.getAllActionIDList().size();
                int updatedSize = actions == null ? previousSize : actions.size();

                trackedActionList.updateTrackingActions(actions);
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }
                if (previousSize != updatedSize) {
                    actionFetchCallback.onUpdateActions(trackedActionList.getTrackingActionList());
                } else {
                    actionFetchCallback.onFetchActions(trackedActionList.getTrackingActionList());
                }
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (!trackedActionList.areAllActionsCompleted()) {
                    scheduleFetchActionDetailsJob(FETCH_ACTION_DETAILS_INTERVAL);
                }
                if (actionFetchCallback != null) {
                    actionFetchCallback.onErrorOccured();
                }
            }
        });
    }

    /*
        This method returns the detail of actionList by action ids.
     */
    private void getActionDetails(String tag, List<String> actionIds, final DraneTecCallback callback) {
        // Example: ids [a, "", b] build "?id=a,b". a is at index 0, so a comma follows it. The
        // empty entry is skipped. b is at the last index, so nothing follows it.
        StringBuilder requestUrl = new StringBuilder("https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_ID_URL);

        int queryCount = 0;
        for (String actionId : actionIds) {
            if (HTTextUtils.isEmpty(actionId)) {
                continue;
            }
            requestUrl.append(actionId);
            queryCount++;

            if (actionIds.indexOf(actionId) != actionIds.size() - 1) {
                requestUrl.append(",");
            }
        }

        // With no usable id, the caller gets the locally tracked list (or an empty list) and no
        // request is sent.
        if (queryCount == 0 && callback != null) {
            callback.onSuccess(new SuccessResponse(trackedActionList.getTrackingActionList() != null ? trackedActionList.getTrackingActionList() : new ArrayList<Action>()));
            return;
        }

        fetchActionDetailsFromServer(tag, requestUrl.toString(), callback);
    }

    /**
     * The unique id is used as given; no empty check is made here.
     */
    private void getActionDetailsByUniqueId(String tag, String uniqueId, final DraneTecCallback callback) {
        StringBuilder requestUrl = new StringBuilder("https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_UNIQUEID_URL);
        requestUrl.append(uniqueId);

        fetchActionDetailsFromServer(tag, requestUrl.toString(), callback);
    }

    private void getActionDetailsByCollectionId(String tag, String collectionId, final DraneTecCallback callback) {
        StringBuilder requestUrl = new StringBuilder("https://api.dranetec.com/api/v2/" + TRACK_ACTIONS_BY_COLLECTIONID_URL);
        requestUrl.append(collectionId);

        fetchActionDetailsFromServer(tag, requestUrl.toString(), callback);
    }

    /**
     * Sends a GET request that is parsed as ActionListResponse and sent through networkManager
     * under the given tag, which is what networkManager.cancel matches on. Success passes
     * response.getActionList() on unchanged. Volley errors are wrapped in ErrorResponse, and a
     * null callback is tolerated on both paths.
     */
    private void fetchActionDetailsFromServer(String tag, String requestUrl, final DraneTecCallback callback) {
        Log.d(TAG, "fetchActionDetailsFromServer: " + requestUrl);
        DraneTecGetRequest request = new DraneTecGetRequest<>(
                tag,
                mContext,
                requestUrl,
                DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP,
                ActionListResponse.class,
                new HTNetworkResponse.Listener<ActionListResponse>() {
                    @Override
                    public void onResponse(ActionListResponse response) {
                        HyperLog.i(TAG, "Response : received Action Detail from server ");
                        // The action list may be null; callers check for that themselves.
                        SuccessResponse successResponse = new SuccessResponse(response.getActionList());
                        if (callback != null) {
                            callback.onSuccess(successResponse);
                        }
                    }
                },
                new HTNetworkResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorResponse errorResponse = new ErrorResponse(error);
                        HyperLog.e(TAG, "Error occurred while getActionDetails: " + errorResponse.getErrorMessage());

                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                });
        networkManager.execute(mContext, request);
    }

    /**
     * No-op if the job already exists. This relies on pollForUpdates having removed the old job,
     * so each cycle adds one fresh job.
     */
    private void scheduleFetchActionDetailsJob(long interval) {
        if (smartScheduler.contains(FETCH_ACTION_DETAILS_JOB)) {
            return;
        }
        Job job = new Job.Builder(FETCH_ACTION_DETAILS_JOB, this, FETCH_ACTION_DETAILS_TAG)
                .setIntervalMillis(interval)
                .setRequiredNetworkType(0)
                .build();
        smartScheduler.addJob(job);
    }

    private void removeFetchActionDetailsJob() {
        // Gets the scheduler instance if the field is null. pollForUpdates always runs this before
        // any scheduling, so scheduleFetchActionDetailsJob can use the field directly.
        if (smartScheduler == null) {
            smartScheduler = SmartScheduler.getInstance(mContext);
        }
        if (smartScheduler.contains(FETCH_ACTION_DETAILS_JOB)) {
            smartScheduler.removeJob(FETCH_ACTION_DETAILS_JOB);
        }
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        if (job != null) {
            int jobId = job.getJobId();

            if (jobId == FETCH_ACTION_DETAILS_JOB) {
                pollForUpdates();
            }
        }
    }

    /**
     * Stops the polling job and cancels in-flight requests tagged TAG. Add requests tagged
     * ADD_ACTION_TAG are not cancelled.
     */
    public void invalidateActionStoreJobs() {
        removeFetchActionDetailsJob();
        networkManager.cancel(TAG);
    }
}
