/*
 * Turns the consumer client's tracked actions into view models for a tracking map: a list of user
 * profile cards, info boxes for each action's expected place, current position, start and
 * completion, and the trailing and expected route polylines. The presenter registers itself with
 * the consumer client for action and polyline updates, and every builder returns early unless a
 * view is attached between attach and detach. A map adapter, when set, decides per action whether
 * user info, the expected marker and the polylines are shown, and supplies status labels. The
 * selected action id is set when an expected place is requested and cleared whenever the action
 * count changes.
 */
package com.dranetec.lib.tracking.basemvp;

import com.bugfender.sdk.Bugfender;
import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.callbacks.ActionsUpdateCallback;
import com.dranetec.lib.callbacks.PolylineUpdateCallback;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.ConsumerClient;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.Activity;
import com.dranetec.lib.models.BaseUser;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.UserProfileModel;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses fix V to their concrete view; the callbacks from the consumer client arrive here and
 * are turned into calls on that view.
 */
public abstract class BaseTrackingPresenter<V extends BaseTrackingView>
        implements BasePresenter<V>, ActionsUpdateCallback, PolylineUpdateCallback {

    /**
     * Null while detached; isAttached reads only this field, so every builder that touches the
     * view checks it first.
     */
    protected V mView;
    protected ConsumerClient mConsumerClient;
    protected DraneTecMapAdapter mDraneTecMapAdapter;
    protected MapFragmentCallback mMapFragmentCallback;
    /**
     * Set by updateExpectedPlaceModel and cleared by onActionsCountChange.
     */
    protected String selectedActionId;
    protected Action previousAction;

    /**
     * Registers with the client at construction, so updates can arrive before any view is
     * attached; they then stop at the isAttached guards.
     */
    protected BaseTrackingPresenter() {
        this.mConsumerClient = DraneTec.getConsumerClient();
        this.mConsumerClient.setActionsUpdateCallback(this);
        this.mConsumerClient.setPolylineUpdateCallback(this);
    }

    @Override
    public void attach(V view) {
        this.mView = view;
        // The client is fetched again, and the callbacks are set again, so the presenter is
        // registered with whatever client DraneTec returns at attach time.
        mConsumerClient = DraneTec.getConsumerClient();
        this.mConsumerClient.setActionsUpdateCallback(this);
        this.mConsumerClient.setPolylineUpdateCallback(this);
    }

    @Override
    public void detach() {
        // Only the view is dropped; the client callbacks stay registered, so later updates still
        // arrive and are ignored by the guards.
        this.mView = null;
    }

    @Override
    public boolean isAttached() {
        return this.mView != null;
    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {
        this.mDraneTecMapAdapter = draneTecMapAdapter;
    }

    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallback) {
        this.mMapFragmentCallback = mapFragmentCallback;
        // Also handed to the consumer client, which can then report to the same callback itself.
        mConsumerClient.setMapFragmentCallback(mapFragmentCallback);
    }

    /**
     * With exactly one action this yields a single card holding name, photo, status message and
     * action id. With any other count it yields one card per action plus a summary card of all
     * names inserted at the front.
     */
    protected void createUserProfilesModel(List<Action> actionList) {
        if (!isAttached()) {
            return;
        }
        // A null adapter counts as permission to show user info; only an adapter that returns
        // false removes the profile.
        if (mDraneTecMapAdapter != null && !mDraneTecMapAdapter.showUserInfo()) {
            mView.removeUserProfile();
            return;
        }

        // Compared case-insensitively with each action's user id to label the current user's own
        // action as "You".
        String currentUserId = DraneTec.getUserId();

        List<UserProfileModel> userProfileModels = new ArrayList<>();
        InfoBoxModel.Type type = InfoBoxModel.Type.ACTIVITY;
        if (actionList.size() == 1) {
            Action action = actionList.get(0);
            // An action with no user yet is shown as an unnamed one.
            BaseUser actionUser = action.getUser() != null ? action.getUser() : new BaseUser();
            // An unfinished action shows the user's last-updated text; a finished one shows its
            // status plus " at " and the readable completion time, e.g. status S with time T gives
            // "S at T", or just "S" when the time text is empty. Otherwise the message stays null.
            String message = null;
            if (!action.hasFinished() && actionUser != null && actionUser.getDisplay() != null) {
                message = actionUser.getDisplay().getLastUpdatedText();
            } else if (action.hasFinished()) {
                String timeText = Utils.getTimeInReadableString(action.getCompletedAT());
                message = ActionUtils.getActionDisplayStatus(action) + (HTTextUtils.isEmpty(timeText) ? "" : " at " + timeText);
            }
            String name;
            if (!HTTextUtils.isEmpty(currentUserId) && currentUserId.equalsIgnoreCase(actionUser.getId())) {
                name = "You";
            } else {
                name = HTTextUtils.isEmpty(actionUser.getName()) ? "Delivery Exec" : actionUser.getName();
            }
            UserProfileModel userProfileModel = new UserProfileModel(name, actionUser.getPhoto(), message, actionList.get(0).getId());
            userProfileModel.setExtraDetail(actionUser.getPhone());
            userProfileModels.add(userProfileModel);
        } else {
            // Collects only other users' names, comma separated, e.g. "Alice, Bob"; the current
            // user is represented by foundSelf instead.
            String userNames = "";
            boolean nameAppended = false;
            boolean foundSelf = false;
            String trackingUrl = null;
            for (Action action : actionList) {
                UserActivity.ActivityType activityType = null;
                // Both are reset for each action, so an action with neither a warning nor an
                // activity gets the ACTIVITY type, not the type of the action before it.
                type = InfoBoxModel.Type.ACTIVITY;
                if (ActionUtils.isWarning(action)) {
                    type = InfoBoxModel.Type.ERROR;
                } else if (action.getActivity() != null) {
                    activityType = action.getActivity().type;
                    type = InfoBoxModel.Type.ACTIVITY;
                }
                String name;
                BaseUser actionUser = action.getUser() != null ? action.getUser() : new BaseUser();
                if (!HTTextUtils.isEmpty(currentUserId) && currentUserId.equalsIgnoreCase(actionUser.getId())) {
                    foundSelf = true;
                    // The current user's own tracking URL is kept for the summary card; when
                    // several actions match, the last one wins.
                    trackingUrl = action.getTrackingURL();
                    // Left null so the own name never enters userNames; it becomes "You" further
                    // down.
                    name = null;
                } else {
                    name = HTTextUtils.isEmpty(actionUser.getName()) ? "Delivery Exec" : actionUser.getName();
                    if (nameAppended) {
                        userNames = userNames.concat(", ");
                    } else {
                        nameAppended = true;
                    }
                    userNames = userNames.concat(name);
                }

                // A non-empty ETA becomes e.g. "5 min away". Without one, an arriving, arrived or
                // finished action takes the adapter's status label in upper case; with no adapter,
                // eta keeps whatever getETAString returned.
                String eta = ActionUtils.getETAString(action);
                if (!HTTextUtils.isEmpty(eta)) {
                    eta = eta + " away";
                } else if (action.isArriving() || action.isArrived() || action.hasFinished()) {
                    if (this.mDraneTecMapAdapter != null) {
                        eta = mDraneTecMapAdapter.getActionStatusForActionID(action.getId(), ActionUtils.getActionDisplayStatus(action))
                                .toUpperCase();
                    }
                }
                String placeAddress = "";
                if (action.getPlace() != null && !HTTextUtils.isEmpty(action.getPlace().getDisplayText())) {
                    placeAddress = action.getPlace().getDisplayText();
                }

                // Finished actions override both values: the adapter label is used without
                // upper-casing, and the address switches to the completed place.
                if (action.hasFinished()) {
                    if (mDraneTecMapAdapter != null) {
                        eta = mDraneTecMapAdapter.getActionStatusForActionID(action.getId(), ActionUtils.getActionDisplayStatus(action));
                    }
                    placeAddress = ActionUtils.getCompletedPlaceAddress(action);
                }
                // E.g. eta "5 min away" and address "Main St" give "5 min away | At Main St"; an
                // empty eta gives "At Main St".
                String metaData = (HTTextUtils.isEmpty(eta) ? "At " : eta + " | At ") + placeAddress;
                name = !HTTextUtils.isEmpty(currentUserId) && currentUserId.equalsIgnoreCase(actionUser.getId()) ? "You" : name;
                UserProfileModel userProfileModel = new UserProfileModel(name, actionUser.getPhoto(), metaData,
                        "Call", type, activityType, action.getId());
                userProfileModel.setExtraDetail(actionUser.getPhone());
                userProfileModels.add(userProfileModel);
            }
            // With the current user among the actions and others named Alice and Bob, the summary
            // reads "You and Alice, Bob".
            String text = foundSelf ? "You and " + userNames : userNames;
            UserProfileModel userProfileModel = new UserProfileModel(text, "null");
            userProfileModels.add(0, userProfileModel);
            // The summary card carries the tracking URL only when the current user was found; the
            // per-action cards carry the user's phone number instead.
            if (foundSelf) {
                userProfileModel.setExtraDetail(trackingUrl);
            }
        }
        mView.updateUserProfileView(userProfileModels);
    }

    @Override
    public void onActionsCountChange(List<Action> actionList) {
        // Cleared before the attachment check, so the selection is forgotten even while no view is
        // attached.
        selectedActionId = null;
        if (!isAttached()) {
            return;
        }
        mView.clearView();
        if (actionList != null && !actionList.isEmpty()) {
            // The camera is centred on the first action's location before the list is refreshed.
            LatLng latLng = ActionUtils.getLocation(actionList.get(0));
            if (HTTextUtils.isEmpty(selectedActionId)) {
                mView.moveCamera(latLng);
            }
        }
        onActionsRefresh(actionList);
    }

    /**
     * The view is cleared only when attached, but the map callback is told about the error either
     * way.
     */
    @Override
    public void onErrorOccurred() {
        if (isAttached()) {
            mView.clearView();
            mView.removeBottomView();
        }
        if (mMapFragmentCallback != null) {
            mMapFragmentCallback.onErrorOccured();
        }
    }

    /**
     * Builds the ETA info box drawn at an action's expected place. The adapter can hide the marker
     * per action, and an action without an expected place produces no box at all.
     */
    protected void createExpectedPlaceModel(Action action) {
        if (!isAttached()) {
            return;
        }
        if (mDraneTecMapAdapter != null) {
            if (!mDraneTecMapAdapter.showExpectedPlaceMarkerForActionID(action.getId())) {
                mView.removeExpectedMarker(action.getId());
                return;
            }
        }

        List<InfoBoxItemModel> items = new ArrayList<>();

        if (action.getExpectedPlace() == null || action.getExpectedPlace().isEmpty()) {
            return;
        }

        LatLng expectedPlaceLatLng = ActionUtils.getExpectedPlaceLatLng(action);
        // The ETA item exists only for actions that are neither completed nor canceled; finished
        // actions still get a box at the expected place, but with no items.
        if (!action.isCompleted() && !action.isCanceled()) {
            String eta = ActionUtils.getETAString(action);
            String etaTitle = "ETA";
            // A missing ETA shows "Not Available"; a known ETA on an action in a warning state is
            // titled "ETA (Last Known)".
            if (HTTextUtils.isEmpty(eta)) {
                eta = "Not Available";
            } else if (ActionUtils.isWarning(action)) {
                etaTitle = etaTitle + " (Last Known)";
            }

            // While arriving or arrived, the adapter's label replaces the ETA with its first
            // letter upper-cased, e.g. "arriving" becomes "Arriving".
            if (action.isArriving() || action.isArrived()) {
                if (this.mDraneTecMapAdapter != null) {
                    String label = mDraneTecMapAdapter.getActionStatusForActionID(action.getId(), action.getArrivalStatus());
                    eta = label.substring(0, 1).toUpperCase() + label.substring(1);
                }
            }

            String address =  null;
            if (action.getExpectedPlace() != null) {
                address = action.getExpectedPlace().getPlaceDisplayString();
            }

            items.add(new InfoBoxItemModel(etaTitle, eta, address));
        }

        // Without coordinates for the expected place the view is not updated, even though items
        // were built.
        if (expectedPlaceLatLng != null) {
            InfoBoxModel destinationPlaceModel =
                    new InfoBoxModel(items, InfoBoxModel.Type.ETA, expectedPlaceLatLng, action.getId(), null);
            mView.updateExpectedPlaceModel(destinationPlaceModel);
        }
    }

    /**
     * Builds the info box at the user's position for one action. Finished actions list where they
     * ended, the distance and the duration; warnings give an ERROR box with the last place seen,
     * the reason and a since-time alert title; otherwise the activity type selects a label for the
     * place plus duration or speed and battery.
     */
    protected void createUserPlaceModel(Action action) {
        if (!isAttached()) {
            return;
        }
        String placeName = null;
        if (action.getPlace() != null && !HTTextUtils.isEmpty(action.getPlace().getDisplayText())) {
            placeName = action.getPlace().getDisplayText();
        }
        UserActivity.ActivityType activityType = null;
        InfoBoxModel.Type type = InfoBoxModel.Type.ACTIVITY;
        List<InfoBoxItemModel> items = new ArrayList<>();
        String alertTitle = null;
        // expand tells the view to open the box; only an activity type outside the listed cases
        // collapses it. animate is turned on for STOP and for those unlisted types.
        boolean expand = true;
        boolean animate = false;
        if (action.isCompleted() || action.isCanceled()) {
            String finishedTitle = ActionUtils.getActionDisplayStatus(action);
            if (!HTTextUtils.isEmpty(finishedTitle)) {
                // All three items depend on a non-empty status text; without it, the finished box
                // carries no items.
                items.add(new InfoBoxItemModel(finishedTitle + " At",
                        ActionUtils.getCompletedPlaceDisplayText(action)));
                items.add(new InfoBoxItemModel("Distance", ActionUtils.getActionDistanceString(action)));
                items.add(new InfoBoxItemModel("Duration", ActionUtils.getActionDurationString(action)));
            }
        } else {
            Activity activity = action.getActivity();
            if (ActionUtils.isWarning(action)) {
                type = InfoBoxModel.Type.ERROR;
                if (!HTTextUtils.isEmpty(placeName)) {
                    items.add(new InfoBoxItemModel("LAST SEEN ON", placeName));
                }
                String reason = ActionUtils.getWarningReason(action);
                items.add(new InfoBoxItemModel("Reason", reason));
                alertTitle = ActionUtils.getWarningSinceTime(action);
            } else if (activity != null && activity.getType() != null) {
                activityType = activity.getType();
                InfoBoxItemModel batteryInfoModel = null;
                // A battery percentage of 0 is treated as unknown and leaves out the battery item.
                if (action.getHealth() != null && action.getHealth().getBatteryPercentage() != 0) {
                    batteryInfoModel = new InfoBoxItemModel(String.valueOf(action.getHealth().getBatteryPercentage()) + "%");
                    batteryInfoModel.setResourceName("ic_battery");
                }

                String duration = ActionUtils.getActionDurationString(action);
                String speed;
                switch (activityType) {
                    case WALK:
                        if (!HTTextUtils.isEmpty(placeName)) {
                            items.add(new InfoBoxItemModel("WALKING", placeName));
                        }
                        if (!HTTextUtils.isEmpty(duration)) {
                            items.add(new InfoBoxItemModel("FOR", duration));
                        }
                        if (batteryInfoModel != null) {
                            items.add(batteryInfoModel);
                        }
                        break;
                    case RUN:
                        speed = ActionUtils.getSpeed(action);
                        if (!HTTextUtils.isEmpty(placeName)) {
                            items.add(new InfoBoxItemModel("RUNNING", placeName));
                        }
                        if (!HTTextUtils.isEmpty(speed)) {
                            items.add(new InfoBoxItemModel("SPEED", speed));
                        }
                        if (batteryInfoModel != null) {
                            items.add(batteryInfoModel);
                        }
                        break;
                    case STOP:
                        if (!HTTextUtils.isEmpty(placeName)) {
                            items.add(new InfoBoxItemModel("STOPPED", placeName));
                        }
                        if (!HTTextUtils.isEmpty(duration)) {
                            items.add(new InfoBoxItemModel("FOR", duration));
                        }
                        if (batteryInfoModel != null) {
                            items.add(batteryInfoModel);
                        }
                        animate = true;
                        break;
                    case DRIVE:
                        speed = ActionUtils.getSpeed(action);
                        if (!HTTextUtils.isEmpty(placeName)) {
                            items.add(new InfoBoxItemModel("DRIVING", placeName));
                        }
                        if (!HTTextUtils.isEmpty(speed)) {
                            items.add(new InfoBoxItemModel("SPEED", speed));
                        }
                        if (batteryInfoModel != null) {
                            items.add(batteryInfoModel);
                        }
                        break;
                    case CYCLE:
                        speed = ActionUtils.getSpeed(action);
                        if (!HTTextUtils.isEmpty(placeName)) {
                            items.add(new InfoBoxItemModel("CYCLING", placeName));
                        }
                        if (!HTTextUtils.isEmpty(speed)) {
                            items.add(new InfoBoxItemModel("Speed", speed));
                        }
                        if (batteryInfoModel != null) {
                            items.add(batteryInfoModel);
                        }
                        break;
                    default:
                        expand = false;
                        animate = true;
                        break;
                }
            }
        }

        // A finished action is placed at its completed place and produces no model when that place
        // has no coordinates. An unfinished one is placed only if it has a non-null reported
        // location.
        LatLng location = null;

        if (action.hasFinished()) {
            location = ActionUtils.getCompletedPlaceLatLng(action);
            if (location == null) return;
        } else if (action.getLocation() != null && !action.getLocation().isLocationNull()) {
            Bugfender.i("Track Action", "Action Id: " + action.getId() + ", " + action.getLocation().toString());

            DraneTecLocation userLocation = action.getLocation();
            try {
                List<GPXLog> gpxLogs = TimeAwarePolylineUtils.getDecodedPolyline(action.getLocationTimeSeries());
                if (!gpxLogs.isEmpty()) {
                    GPXLog lastGPXLog = gpxLogs.get(gpxLogs.size() - 1);
                    Date lastLogTime = lastGPXLog.getDate();
                    // A "+00:00" suffix is rewritten to "Z" before parsing, so a UTC offset
                    // written either way reaches the parser in one form.
                    Date recordedAt = DateTimeUtility.getFormattedDate(userLocation.getRecordedAt().replace("+00:00", "Z"));
                    // E.g. recordedAt 12:00:30 and last polyline point 12:00:15 give 15000 ms, so
                    // the marker uses the last polyline point. 4000 ms, a negative value or
                    // exactly 10000 ms keep the reported location.
                    long difference = recordedAt.getTime() - lastLogTime.getTime();
                    // Use the last polyline point when the reported location is older than it by more than 10 seconds
                    if (difference > 10000L) {
                        location = new LatLng(lastGPXLog.getLat(), lastGPXLog.getLng());
                    } else {
                        location = ActionUtils.getLocation(action);
                    }
                } else {
                    location = ActionUtils.getLocation(action);
                }
            } catch (Exception e) {
                Sentry.capture(e);
                location = ActionUtils.getLocation(action);
            }
        }

        // An unfinished action without a usable location shows nothing, and the earlier item
        // building is discarded.
        if (location == null) return;

        InfoBoxModel currentPlaceModel =
                new InfoBoxModel(items, type, location, action.getId(), activityType);
        if (!HTTextUtils.isEmpty(alertTitle)) {
            currentPlaceModel.setAlertTitle(alertTitle);
        }
        // The user's photo travels as the box's metadata, but only when it is non-empty.
        if (action.getUser() != null && !HTTextUtils.isEmpty(action.getUser().getPhoto())) {
            currentPlaceModel.setMetaData(action.getUser().getPhoto());
        }

        currentPlaceModel.setAnimate(animate);

        mView.updateUserPlaceModel(currentPlaceModel, expand);
    }

    /**
     * Unlike user info, the trailing line needs an adapter that allows it; with no adapter nothing
     * is drawn. When a location is given, the decoded points are used, and the live location is
     * appended when its time is less than 10000 ms after the last point, which includes a location
     * older than that point. An empty decode leaves the list null, and null is what the view
     * receives.
     */
    @Override
    public void onTrailingPolylineUpdate(final String actionId, String encodedPoly, DraneTecLocation userLocation) {
        if (!isAttached()) {
            return;
        }

        if (mDraneTecMapAdapter != null && mDraneTecMapAdapter.showTrailingPolyline()) {

            List<LatLng> polyLine = null;
            if (userLocation != null && !userLocation.isLocationNull()) {
                try {
                    List<GPXLog> gpxLogs = TimeAwarePolylineUtils.getDecodedPolyline(encodedPoly);
                    if (!gpxLogs.isEmpty()) {
                        GPXLog lastGPXLog = gpxLogs.get(gpxLogs.size() - 1);
                        polyLine = TimeAwarePolylineUtils.getLatLngList(gpxLogs);
                        Date lastLogTime = lastGPXLog.getDate();
                        Date recordedAt = DateTimeUtility.getFormattedDate(userLocation.getRecordedAt().replace("+00:00", "Z"));
                        long difference = recordedAt.getTime() - lastLogTime.getTime();
                        if (difference < 10000L) {
                            polyLine.add(userLocation.getLatLng());
                        }
                    }

                } catch (Exception e) {
                    Sentry.capture(e);
                    // On a decode or parse failure the plain point list is decoded instead,
                    // without appending the live location.
                    polyLine = TimeAwarePolylineUtils.getLatLngList(encodedPoly);
                }
            } else {
                polyLine = TimeAwarePolylineUtils.getLatLngList(encodedPoly);
            }
            mView.updateTrailingPolyline(actionId, polyLine);
        }
    }

    /**
     * Draws the route still to travel. The expected place is appended as the last point so the
     * line ends at the marker; nothing is appended when decoding returns null.
     */
    public void onExpectedPolylineUpdate(final String actionId, String encodedPoly, LatLng expectedPlaceLatLng) {
        if (!isAttached()) {
            return;
        }
        if (mDraneTecMapAdapter != null && mDraneTecMapAdapter.showExpectedPolyline()) {
            List<LatLng> polyLine = HTMapUtils.decode(encodedPoly);

            if (expectedPlaceLatLng != null && polyLine != null) {
                polyLine.add(expectedPlaceLatLng);
            }

            mView.updateExpectedPolyline(actionId, polyLine);
        }
    }

    /**
     * Records the selection and redraws for it. An unfinished action gets its ETA box and expected
     * route. A finished one gets its whole location series as the trailing line, and passing no
     * location means no live point is appended.
     */
    public void updateExpectedPlaceModel(final String actionId) {
        if (!isAttached()) {
            return;
        }
        this.selectedActionId = actionId;
        Action action = mConsumerClient.getAction(actionId);
        if (action != null) {
            if (!action.hasFinished()) {
                createExpectedPlaceModel(action);
                onExpectedPolylineUpdate(actionId, action.getExpectedRoute(), ActionUtils.getExpectedPlaceLatLng(action));
            } else {
                onTrailingPolylineUpdate(actionId, action.getLocationTimeSeries(), null);
            }
        }
    }

    @Override
    public void refreshData() {
        // Re-runs the refresh with the client's current tracking list, without clearing the view
        // or moving the camera as onActionsCountChange does.
        onActionsRefresh(mConsumerClient.getTrackingActionList());
    }

    /**
     * A one-item summary naming who delivered; the value is null when the action has no user.
     */
    public void addActionSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<ActionSummaryModel.Item> items = new ArrayList<>();
        items.add(new ActionSummaryModel.Item("Delivered By", action.getUser() != null ? action.getUser().getName() : null));
        ActionSummaryModel actionSummaryModel = new ActionSummaryModel("Order Delivered", items, action.getId());
        mView.updateActionSummary(actionSummaryModel);
    }

    /**
     * Info box at the start place showing the capitalised type and creation time, e.g. type
     * "visit" gives "Visit | " followed by the creation time. Returns early when there is no start
     * place.
     */
    public void createSourceSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<InfoBoxItemModel> items = new ArrayList<>();

        if (action.getStartedPlace() == null || action.getStartedPlace().isEmpty()) {
            return;
        }

        String actionType = action.getType();
        // An empty type throws IndexOutOfBoundsException on substring(0, 1); the catch keeps the
        // type unchanged.
        try {
            actionType = actionType.substring(0, 1).toUpperCase() + actionType.substring(1);
        } catch (IndexOutOfBoundsException e) {
            actionType = action.getType();
        }
        String time = actionType + " | " + action.getCreatedTimeInReadableString();
        String address = action.getStartedPlace().getPlaceDisplayString();
        LatLng startPlaceLatLng = ActionUtils.getStartPlaceLatLng(action);

        items.add(new InfoBoxItemModel(time, address));
        InfoBoxModel sourceSummaryModel =
                new InfoBoxModel(items, InfoBoxModel.Type.SOURCE_SUMMARY, startPlaceLatLng, action.getId(), null);
        mView.updateSourceSummaryPlaceModel(sourceSummaryModel);
    }

    /**
     * Mirrors the source summary, using the completed place and the completion time, and returns
     * early without a completed place.
     */
    public void createDestinationSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<InfoBoxItemModel> items = new ArrayList<>();

        if (action.getCompletedPlace() == null || action.getCompletedPlace().isEmpty()) {
            return;
        }

        String actionType = action.getType();
        try {
            actionType = actionType.substring(0, 1).toUpperCase() + actionType.substring(1);
        } catch (IndexOutOfBoundsException e) {
            actionType = action.getType();
        }
        String time = actionType + " | " + action.getCompletedTimeInReadableString();
        String address = action.getCompletedPlace().getPlaceDisplayString();
        LatLng completedPlaceLatLng = ActionUtils.getCompletedPlaceLatLng(action);

        items.add(new InfoBoxItemModel(time, address));
        InfoBoxModel destinationSummaryModel =
                new InfoBoxModel(items, InfoBoxModel.Type.DESTINATION_SUMMARY, completedPlaceLatLng, action.getId(), null);
        mView.updateDestinationSummaryPlaceModel(destinationSummaryModel);
    }
}
