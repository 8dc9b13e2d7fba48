/*
 * Records SDK events (location changes, activity segment start and end, device health, tracking
 * pause and resume, completed actions) into the events data source and uploads them in batches to
 * the server's bulk endpoint. Most handlers build a DraneTecEvent stamped with user session data
 * and the device id and store it, and some then call flushEvents(null) to push it right away.
 * flushEvents(callback) takes the newest stored event's time as a bound, and
 * flushEvents(timeStamp, callback) loads events up to that bound, splits them into batches, posts
 * them and, after each fully successful round, repeats until none remain. globalEventList is
 * shared state holding events handed to a post and not yet resolved, so overlapping flushes skip
 * them. A request rejected as invalid is retried with only the events the server did not flag, and
 * an invalid tracking session is reported to SendEventListener.
 */
package com.dranetec.lib.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bugfender.sdk.Bugfender;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.databases.ActivitySegmentsDataSource;
import com.dranetec.lib.databases.EventsDataSource;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.DraneTecPostRequest;
import com.dranetec.lib.internal.common.network.NetworkErrorUtil;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.ListUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.internal.transmitter.models.EventData;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManager;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UnknownActivityReason;

import io.sentry.Sentry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SDKDataManager {

    /**
     * Log tag for HyperLog, also passed as the tag of each bulk post request.
     */
    protected static final String TAG = "SDKDataManager";

    /**
     * Events currently handed to postEvents whose batch has not yet succeeded or failed.
     * getEventsRequestList skips events already here so overlapping flushes do not post them
     * twice, and every batch outcome removes its events again. Membership is decided by
     * DraneTecEvent equality through removeAll.
     */
    private ArrayList<DraneTecEvent> globalEventList = new ArrayList<DraneTecEvent>();

    //Datasource objects
    private EventsDataSource eventsDataSource;
    private ActivitySegmentsDataSource activitySegmentsDataSource;

    //Network manager object
    private NetworkManager networkManager;

    //Userpreferences
    private UserPreferences userPreferences;

    //Context
    private Context context;

    //Broadcast manager object
    private BroadcastManager broadcastManager;

    //Health service object
    private HealthDetector healthDetector;

    /**
     * Supplies the transmission control whose batch size decides how many events go into each bulk
     * post.
     */
    private SDKControlsManager controlsManager;

    /*
        Event Listener
     */
    SendEventListener mSendEventListener;

    /**
     * Lets the owner react when the server reports the tracking session as invalid during an event
     * upload; postEventsToServer calls it before treating that batch as delivered.
     */
    public interface SendEventListener {
        void onInvalidTrackingSession();
    }

    /**
     * Takes every collaborator ready-made; nothing is created or checked here, so a null
     * collaborator only fails when a method first uses it.
     */
    public SDKDataManager(Context context, ActivitySegmentsDataSource activitySegmentsDataSource, EventsDataSource eventsDataSource, NetworkManager networkManager, HealthDetector healthDetector, UserPreferences userPreferences, BroadcastManager broadcastManager, SDKControlsManager controlsManager, SendEventListener sendEventListener) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.healthDetector = healthDetector;
        this.activitySegmentsDataSource = activitySegmentsDataSource;
        this.eventsDataSource = eventsDataSource;
        this.networkManager = networkManager;
        this.broadcastManager = broadcastManager;
        this.controlsManager = controlsManager;
        this.mSendEventListener = sendEventListener;
    }

    /**
     * Queues a location.changed event without flushing, so it leaves the device on the next flush
     * started elsewhere.
     */
    public void onLocationChangedEvent(DraneTecLocation location) {
        // A null location, a missing GeoJSON point or either coordinate equal to exactly 0 drops
        // the update with only a log line; for example latitude 0 with longitude 12 is not stored.
        if (location == null || location.getGeoJSONLocation() == null || location.getGeoJSONLocation().getLongitude() == 0 ||
                location.getGeoJSONLocation().getLatitude() == 0) {
            HyperLog.e(TAG, "onLocationChangedEvent: Invalid location param received.");
            return;
        }

        DraneTecEvent draneTecEvent = new DraneTecEvent("location.changed", location)
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));
        eventsDataSource.addEvent(draneTecEvent);
    }

    /**
     * Makes the given segment the current one, stores it, queues an activity.started event and
     * flushes at once with no callback, so upload errors are only logged.
     */
    public void onActivitySegmentStartedEvent(ActivitySegment activitySegment) {
        if (activitySegment == null) {
            HyperLog.e(TAG, "onActivitySegmentStartedEvent: ActivitySegment is NULL.");
            return;
        }
        HyperLog.i(TAG, "New Activity Segment Started: " + activitySegment.getActivityString() + " " +
                (activitySegment.getUnknownReason() == null ? "" : activitySegment.getUnknownReason().getType()) +
                " | lookupId: " + activitySegment.getLookupId());

        /* Update Current Activity Segment in UserPreferences */
        userPreferences.setCurrentActivitySegment(activitySegment);
        // The NO_REASON marker is replaced by null after the segment has been handed to
        // userPreferences and before it is written to the database and wrapped in the event, so
        // the stored row and the event carry no unknown reason.
        if (UnknownActivityReason.NO_REASON.equals(activitySegment.getUnknownReason())) {
            activitySegment.setUnknownReason(null);
        }

        /* Add New Activity Segment to local DB */
        activitySegmentsDataSource.addOrUpdateActivitySegment(activitySegment);

        DraneTecEvent draneTecEvent = new DraneTecEvent("activity.started", activitySegment)
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));
        eventsDataSource.addEvent(draneTecEvent);

        flushEvents(null);
    }

    /**
     * Stores the finished segment and queues activity.ended but does not flush;
     * onTrackingPausedEvent relies on the flush that follows its own call.
     */
    public void onActivitySegmentEndedEvent(ActivitySegment activitySegment) {

        if (activitySegment == null) {
            HyperLog.e(TAG, "Activity Segment Ended is null");
            return;
        }

        HyperLog.i(TAG, "Old Activity Segment Ended: " + activitySegment.getActivityString() + " " +
                (activitySegment.getUnknownReason() == null ? "" : activitySegment.getUnknownReason().getType()) + " | lookupId: " + activitySegment.getLookupId());

        // Same NO_REASON-to-null rule as for started segments, applied before the database write
        // and the event.
        if (UnknownActivityReason.NO_REASON.equals(activitySegment.getUnknownReason())) {
            activitySegment.setUnknownReason(null);
        }

        /* Save old activity segment to local DB */
        activitySegmentsDataSource.addOrUpdateActivitySegment(activitySegment);

        DraneTecEvent draneTecEvent = new DraneTecEvent("activity.ended", activitySegment)
                .setUserSessionData(userPreferences, Utils.getDeviceId(context));
        eventsDataSource.addEvent(draneTecEvent);

    }

    /**
     * The health event arrives already built, so unlike the other handlers it is stored as given
     * without adding session data or the device id, and nothing is flushed.
     */
    public void onHealthChangedEvent(DraneTecEvent draneTecEvent) {
        if (draneTecEvent == null || draneTecEvent.getDeviceHealth() == null) {
            HyperLog.e(TAG, "onHealthChangedEvent: Invalid health event received.");
            return;
        }
        eventsDataSource.addEvent(draneTecEvent);
    }

    /**
     * Queues tracking.resumed and flushes; any exception, including one from storage, is logged
     * and swallowed so the caller never sees it.
     */
    public void onTrackingResumedEvent() {

        try {
            DraneTecEvent draneTecEvent = new DraneTecEvent("tracking.resumed")
                    .setUserSessionData(userPreferences, Utils.getDeviceId(context));

            // Mock tracking marks the event data as mock; otherwise the data carries the
            // tracking-auto flag and the last session id from preferences.
            if (DraneTec.isMockTracking()) {
                draneTecEvent.setData(new EventData.MockTrackingData(true));
            } else {
                draneTecEvent.setData(new EventData.TrackingData(userPreferences.getTrackingAuto(), userPreferences.getLastSessionId()));
            }

            // The event is sent with its location explicitly null.
            draneTecEvent.setLocation(null);
            eventsDataSource.addEvent(draneTecEvent);

            flushEvents(null);

        } catch (Exception ex) {
            HyperLog.exception(TAG, "onTrackingResumedEvent: " + ex.getMessage());
        }
    }

    /**
     * Queues action.completed for the action id, broadcasts the completion, then flushes and
     * reports the flush result to draneTecCallback. An empty actionID only logs, but the flush
     * still runs, so the callback can still get a success.
     */
    public void onActionCompletedEvent(String actionID, DraneTecLocation location, DraneTecCallback draneTecCallback) {
        try {
            if (!HTTextUtils.isEmpty(actionID)) {
                HyperLog.i(TAG, "Action Completed for Action ID: " + actionID);
                DraneTecEvent eventObj = new DraneTecEvent("action.completed", new EventData.ActionData(actionID), location)
                        .setUserSessionData(userPreferences, Utils.getDeviceId(context));
                eventsDataSource.addEvent(eventObj);
                broadcastManager.userActionCompletedBroadcast(userPreferences.getUserId(), actionID, null);
            } else {
                HyperLog.e(TAG, "completeAction: actionID is null");
            }
            flushEvents(draneTecCallback);
        } catch (Exception ex) {
            // An exception before the flush reaches the callback as a generic ErrorResponse;
            // flushEvents reports its own failures to the callback itself.
            if (draneTecCallback != null) {
                draneTecCallback.onError(new ErrorResponse());
            }
            ex.printStackTrace();
            HyperLog.exception(TAG, "onActionCompletedEvent: " + ex.getMessage());
        }
    }

    /**
     * Same flow keyed by a lookup id: the event data carries a null action id plus lookupID, and
     * the broadcast passes the lookup id in place of the action id.
     */
    public void onActionCompletedEventWithUniqueId(String lookupID, DraneTecLocation location, DraneTecCallback draneTecCallback) {
        try {
            if (!HTTextUtils.isEmpty(lookupID)) {

                HyperLog.i(TAG, "Action Completed for Lookup ID: " + lookupID);
                DraneTecEvent eventObj = new DraneTecEvent("action.completed",
                        new EventData.ActionData(null, lookupID), location)
                        .setUserSessionData(userPreferences, Utils.getDeviceId(context));
                eventsDataSource.addEvent(eventObj);
                broadcastManager.userActionCompletedBroadcast(userPreferences.getUserId(), null, lookupID);
            } else {
                HyperLog.e(TAG, "completeActionWithUniqueId: lookupID is null");
            }

            flushEvents(draneTecCallback);
        } catch (Exception ex) {
            if (draneTecCallback != null) {
                draneTecCallback.onError(new ErrorResponse());
            }
            HyperLog.exception(TAG, "onActionCompletedEventWithUniqueId: " + ex.getMessage());
        }
    }

    /**
     * Closes the current activity segment with the current time as its end, queues tracking.paused
     * with the last stored location, then flushes with no callback. Errors are logged and
     * swallowed.
     */
    public void onTrackingPausedEvent() {

        try {
            /* Ends the last active current activity segment  */
            ActivitySegment currentActivitySegment = userPreferences.getCurrentActivitySegment();
            if (currentActivitySegment != null) {
                currentActivitySegment.setEndedAt(DateTimeUtility.getCurrentTime());
                // Going through onActivitySegmentEndedEvent saves the segment and queues
                // activity.ended ahead of tracking.paused, so both are pending when the flush
                // below runs.
                onActivitySegmentEndedEvent(currentActivitySegment);
            }

            DraneTecLocation location = userPreferences.getCurrentLocation();

            DraneTecEvent draneTecEvent = new DraneTecEvent("tracking.paused", location)
                    .setUserSessionData(userPreferences, Utils.getDeviceId(context));
            if (DraneTec.isMockTracking()) {
                draneTecEvent.setData(new EventData.MockTrackingData(true));
            } else {
                draneTecEvent.setData(new EventData.TrackingData(userPreferences.getTrackingAuto(), userPreferences.getLastSessionId()));
            }
            eventsDataSource.addEvent(draneTecEvent);

            flushEvents(null);

        } catch (Exception ex) {
            HyperLog.e(TAG, "onTrackingPausedEvent: " + ex.getMessage());
        }
    }

    /**
     * With no timestamp it checks whether any event is stored at all; otherwise only events the
     * data source counts as before timeStamp. A count of 0 or below means nothing is pending.
     */
    public boolean hasPendingEvents(String timeStamp) {
        if (HTTextUtils.isEmpty(timeStamp)) {
            return !(eventsDataSource.getEventsTotalCount() <= 0);
        } else {
            return !(eventsDataSource.getEventsCountBeforeTimestamp(timeStamp) <= 0);
        }
    }

    /**
     * Entry point for uploads. It takes the recorded time of the newest stored event as the bound
     * and delegates to the two-argument flushEvents; with no events or no such time it reports
     * success straight away. Exceptions and OutOfMemoryError thrown while setting up become a
     * generic ErrorResponse.
     */
    public synchronized void flushEvents(final DraneTecCallback draneTecCallback) {

        try {
            if (hasPendingEvents(null)) {
                // The bound is read once here and reused by every later round, so each round
                // queries with this same value.
                String eventLastRecordedAt = eventsDataSource.getEventLastRecordedAt();
                if (!HTTextUtils.isEmpty(eventLastRecordedAt)) {
                    flushEvents(eventLastRecordedAt, draneTecCallback);
                } else {
                    Bugfender.i("Event Pushed", "Last Event Time Stamp empty");
                    if (draneTecCallback != null) {
                        draneTecCallback.onSuccess((new SuccessResponse(null)));
                    }
                }
            } else {
                Bugfender.i("Event Pushed", "Empty");
                if (draneTecCallback != null) {
                    draneTecCallback.onSuccess((new SuccessResponse(null)));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while flushEvents: " + ex);
            Bugfender.e("Event Pushed", "Exception occurred while flushEvents: " + ex);
            if (draneTecCallback != null) {
                draneTecCallback.onError(new ErrorResponse());
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            if (draneTecCallback != null) {
                draneTecCallback.onError(new ErrorResponse());
            }
        }
    }

    /**
     * Uploads one round of events up to timeStamp and, when the whole round succeeds, calls itself
     * again with the same bound. It ends with success once no events remain before the bound, or
     * with the error of a failed round. For example, if every batch of a round succeeds, its
     * events are deleted, the next call finds none pending and the caller gets a single success.
     */
    void flushEvents(final String timeStamp, final DraneTecCallback draneTecCallback) {
        // Without a connection the round is not attempted and the callback gets NETWORK_DISABLED.
        if (!DraneTecUtils.isInternetConnected(context)) {
            if (draneTecCallback != null) {
                draneTecCallback.onError(new ErrorResponse(DraneTecError.Type.NETWORK_DISABLED));
            }
            return;
        }

        if (HTTextUtils.isEmpty(timeStamp)) {
            HyperLog.e(TAG, "Error while flushEvents: RecordedAt param is invalid");
            Bugfender.e("Event Pushed", "Error while flushEvents: RecordedAt param is invalid");
            if (draneTecCallback != null) {
                draneTecCallback.onError(new ErrorResponse());
            }
            return;
        }

        if (!hasPendingEvents(timeStamp)) {
            if (draneTecCallback != null) {
                draneTecCallback.onSuccess(new SuccessResponse(null));
            }
            return;
        }
        List<DraneTecEvent> eventList = getEventsFromDataSource(timeStamp);
        if (eventList == null || eventList.isEmpty()) {
            HyperLog.i(TAG, "Flush Event Ended: Eventlist is empty");
            if (draneTecCallback != null) {
                draneTecCallback.onSuccess(new SuccessResponse(null));
            }
            return;
        }
        // Events already in globalEventList are removed from the loaded list first, so when
        // another flush holds them all the request list can come back empty and this round reports
        // success without posting.
        final List<EventRequest> eventsRequestList = getEventsRequestList(eventList);
        if (eventsRequestList.isEmpty()) {
            if (draneTecCallback != null) {
                draneTecCallback.onSuccess(new SuccessResponse(null));
            }
            return;
        }
        // Only success of every batch leads to the next round; an error stops the loop and is
        // passed on, leaving unsent events stored for a later flush.
        postEvents(eventsRequestList, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                flushEvents(timeStamp, draneTecCallback);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                if (draneTecCallback != null) {
                    draneTecCallback.onError(errorResponse);
                }
            }
        });
    }

    /**
     * Posts each batch on its own and reports to draneTecCallback once, when the batch that
     * finishes last sees every request with a non-null completed flag. Example with three batches:
     * if two succeed and the last to finish fails, that failure's ErrorResponse is reported; if
     * the failed one finishes first and a successful one finishes last, the success branch sees a
     * false flag and reports the generic retry message.
     */
    private void postEvents(final List<EventRequest> eventRequestList, final DraneTecCallback draneTecCallback) {

        JSONArray eventJSONArray = null;
        for (final EventRequest eventRequest : eventRequestList) {
            final List<DraneTecEvent> eventList = eventRequest.getEventList();
            eventJSONArray = Utils.getJSONArray(eventList);
            // A batch that can't be turned into JSON counts as failed, and the later batches are
            // still posted.
            if (eventJSONArray == null) {
                // The batch leaves globalEventList but stays in the database, so a later flush
                // picks it up again.
                globalEventList.removeAll(eventList);
                eventRequest.setCompleted(false);
                if (draneTecCallback != null && haveAllDataRequestsBeenPosted(eventRequestList)) {
                    HyperLog.e(TAG, "Error while postEvents: JsonArray for one of the event was null");
                    Bugfender.e("Event Pushed", "Error while postEvents: JsonArray for one of the event was null");
                    draneTecCallback.onError(new ErrorResponse());
                }
                continue;
            }
            postEventsToServer(eventJSONArray, new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    HyperLog.i(TAG, "Pushed " + eventList.size() + " events");
                    Bugfender.i("Event Pushed", "Pushed " + eventList.size() + " events");
                    // Only a successfully posted batch is deleted from local storage; its size is
                    // logged before the list is cleared.
                    eventsDataSource.deleteEvents(eventList);
                    eventRequest.setCompleted(true);
                    globalEventList.removeAll(eventList);
                    eventList.clear();

                    if (draneTecCallback != null && haveAllDataRequestsBeenPosted(eventRequestList)) {
                        if (haveAllDataRequestsBeenPostedSuccessfully(eventRequestList)) {
                            draneTecCallback.onSuccess((new SuccessResponse(null)));
                        } else {
                            draneTecCallback.onError(new ErrorResponse("Error while pushing data to the server. Please try again."));
                        }
                    }
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                    // A failed batch keeps its events in the database and releases them from
                    // globalEventList for retry; the device health snapshot is saved on each
                    // failed batch.
                    eventRequest.setCompleted(false);
                    globalEventList.removeAll(eventList);
                    HyperLog.e(TAG, "OnPostingEvents Failure. Count: " + eventList.size() + " Error: " + errorResponse.getErrorMessage());
                    Bugfender.e("Event Pushed", "OnPostingEvents Failure. Count: " + eventList.size() + " Error: " + errorResponse.getErrorMessage());
                    if (draneTecCallback != null && haveAllDataRequestsBeenPosted(eventRequestList)) {
                        draneTecCallback.onError(errorResponse);
                    }
                    healthDetector.saveDeviceHealth();
                }
            });
        }
    }

    /**
     * Sends one JSON array to the bulk events endpoint through networkManager. A response reaching
     * the success listener is reported as success without reading its body; the error listener
     * chooses success, a filtered retry or an error by the kind of Volley error.
     */
    private void postEventsToServer(final JSONArray eventJsonArray, final DraneTecCallback draneTecCallback) {
        DraneTecPostRequest postEventsRequest =
                new DraneTecPostRequest<>(TAG, context, "https://api.dranetec.com/api/v1/sdk_data/bulk/", DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, eventJsonArray, JSONArray.class,
                        new HTNetworkResponse.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray array) {
                                if (draneTecCallback != null) {
                                    draneTecCallback.onSuccess(new SuccessResponse(null));
                                }
                            }
                        },
                        new HTNetworkResponse.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ErrorResponse errorResponse = new ErrorResponse(error);
                                // An invalid tracking session notifies the listener and then
                                // reports success, so postEvents deletes the batch instead of
                                // retrying it.
                                if (NetworkErrorUtil.isInvalidTrackingSessionError(error)) {
                                    // LOGGED OFF
                                    HyperLog.e(TAG, "Tracking session logged off for UserId: " + userPreferences.getUserId());
                                    Bugfender.e("Event Pushed", "Tracking session logged off for UserId: " + userPreferences.getUserId());
                                    if (mSendEventListener != null) {
                                        mSendEventListener.onInvalidTrackingSession();
                                    }
                                    if (draneTecCallback != null) {
                                        draneTecCallback.onSuccess(new SuccessResponse(null));
                                    }
                                } else if (NetworkErrorUtil.isInvalidRequest(error)) {
                                    // For an invalid request the error body, decoded with the
                                    // charset from the response headers, is read as one error
                                    // entry per posted event, and the batch is reposted without
                                    // the flagged events.
                                    HyperLog.e(TAG, "Error occurred while postEventsToServer: " + error.networkResponse.statusCode + ": " + errorResponse.getErrorMessage());
                                    Bugfender.e("Event Pushed", "Error occurred while postEventsToServer: " + error.networkResponse.statusCode + ": " + errorResponse.getErrorMessage());
                                    try {
                                        String responseString = new String(error.networkResponse.data,
                                                HttpHeaderParser.parseCharset(error.networkResponse.headers));

                                        postEventAfterFiltering(responseString, eventJsonArray, draneTecCallback);
                                    } catch (Exception e) {
                                        HyperLog.exception(TAG, e);
                                        if (errorResponse.getErrorMessage().contains("User does not exist")) {
                                        }
                                        // If the body cannot be read or filtered the batch is
                                        // still reported as success, so its events are deleted
                                        // rather than resent.
                                        if (draneTecCallback != null) {
                                            draneTecCallback.onSuccess((new SuccessResponse(null)));
                                        }
                                    }
                                } else {
                                    // Any other error goes back to postEvents as a failure, which
                                    // keeps the events stored.
                                    if (draneTecCallback != null) {
                                        draneTecCallback.onError(errorResponse);
                                    }
                                }
                            }
                        });
        networkManager.execute(context, postEventsRequest);
    }

    /**
     * Matches the server's error list to the posted events by position and reposts only the events
     * whose entry is empty, using the same callback so the batch result waits for the repost.
     */
    private void postEventAfterFiltering(String responseString, JSONArray eventJsonArray, final DraneTecCallback draneTecCallback) {
        try {
            Gson errorListGson = new GsonBuilder().create();
            Type errorListType = new TypeToken<List<Object>>() {
            }.getType();

            // Each entry is expected to be a JSON object; anything else makes the cast below
            // throw, which ends in the success reply of the catch block.
            List<Object> errorList = errorListGson.fromJson(responseString, errorListType);

            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<DraneTecEvent>>() {
            }.getType();
            // The posted events are rebuilt from the JSON that was sent, so their order matches
            // the error list.
            List<DraneTecEvent> trackEventList = gson.fromJson(eventJsonArray.toString(), listType);

            // Drop every event whose matching error entry is non-empty
            int count = 0;
            // count is the index of the next kept event in trackEventList: a removal shifts the
            // following event down to that index, so count only advances past kept events.
            // Example: events A, B, C with errors {}, {e}, {} keep A (count 1), remove B at index
            // 1, then keep C (count 2), leaving A and C.
            for (Object object : errorList) {
                LinkedTreeMap eventError = (LinkedTreeMap) object;
                if (!eventError.isEmpty()) {
                    if (!eventError.toString().contains("User does not exist")) {
                        // Errors other than a missing user are reported to Sentry together with
                        // the whole event list.
                        Sentry.capture("Not a Valid Choice: " + eventError + ",  " + trackEventList.toString());
                    }
                    trackEventList.remove(count);
                } else {
                    count += 1;
                }
            }

            // No kept events, or an empty error list, ends the batch as success, so postEvents
            // deletes every event in it, the rejected ones included.
            if (!trackEventList.isEmpty() && !errorList.isEmpty()) {
                JSONArray eventJSONArray = Utils.getJSONArray(trackEventList);
                // If the kept events cannot be turned into JSON they are released from
                // globalEventList and the batch fails.
                if (eventJSONArray == null) {
                    globalEventList.removeAll(trackEventList);
                    if (draneTecCallback != null) {
                        HyperLog.e(TAG, "Error while postEvents: JsonArray for one of the event was null");
                        draneTecCallback.onError(new ErrorResponse());
                    }
                    return;
                }
                // The repost can itself fail as an invalid request and be filtered again by this
                // same path.
                postEventsToServer(eventJSONArray, draneTecCallback);

            } else {
                if (draneTecCallback != null) {
                    draneTecCallback.onSuccess(new SuccessResponse(null));
                }
            }
        } catch (Exception e) {
            // Parse errors count as success, which drops the batch.
            if (draneTecCallback != null) {
                draneTecCallback.onSuccess(new SuccessResponse(null));
            }
        }
    }

    /**
     * An empty timeStamp loads every stored event; the two-argument flushEvents returns early on
     * an empty one, so there the bounded query is the one used.
     */
    private List<DraneTecEvent> getEventsFromDataSource(String timeStamp) {
        return HTTextUtils.isEmpty(timeStamp) ? eventsDataSource.getEvents() : eventsDataSource.getEventsBeforeTimestamp(timeStamp);
    }

    /**
     * Removes from eventList, in place, any event another flush already has in flight, records the
     * rest in globalEventList and wraps each batch-size slice in an EventRequest. The first branch
     * gives the same result as the second, with nothing to remove.
     */
    private List<EventRequest> getEventsRequestList(List<DraneTecEvent> eventList) {
        if (globalEventList.isEmpty()) {
            globalEventList.addAll(eventList);
        } else {
            eventList.removeAll(globalEventList);
            globalEventList.addAll(eventList);
        }
        // The batch size is read from the transmission control on every round.
        List<List<DraneTecEvent>> partitionedEventList = ListUtility.partition(eventList, controlsManager.getTransmissionControl().getBatchSize());
        List<EventRequest> eventsRequestList = new ArrayList<>();
        for (List<DraneTecEvent> partitionedList : partitionedEventList) {
            eventsRequestList.add(new EventRequest(partitionedList));
        }
        return eventsRequestList;
    }

    /**
     * Treats a request as finished once isCompleted() is non-null, whatever the outcome; a null
     * flag means its post is still outstanding. An empty list counts as all posted.
     */
    private boolean haveAllDataRequestsBeenPosted(List<? extends BaseSDKRequest> basePostRequestList) {
        for (BaseSDKRequest baseSDKRequest : basePostRequestList) {
            if (baseSDKRequest.isCompleted() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every request finished with true; a null or false flag makes it false, and an
     * empty list returns true.
     */
    private boolean haveAllDataRequestsBeenPostedSuccessfully(List<? extends BaseSDKRequest> basePostRequestList) {
        for (BaseSDKRequest baseSDKRequest : basePostRequestList) {
            if (baseSDKRequest.isCompleted() == null || !baseSDKRequest.isCompleted()) {
                return false;
            }
        }
        return true;
    }

}
