/*
 * Turns each refresh of tracked actions into map and panel updates for live location sharing,
 * handing models to the attached view. onActionsRefresh walks the list and adds user place
 * markers. For the one selected action it draws the trailing and expected routes while the action
 * is live, or swaps them for start and end summary boxes once it has finished. The inherited
 * selected action id and the previous selected action carry over between refreshes and decide
 * which summary markers get removed. A lone finished action with summaries enabled shows an action
 * summary card in place of user profiles, and each refresh that passes the early checks ends by
 * fitting the map bounds.
 */
package com.dranetec.lib.tracking.UseCase.LocationSharing;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.tracking.basemvp.BaseTrackingPresenter;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.TrackedByModel;

import java.util.ArrayList;
import java.util.List;

public class LocationSharingPresenter extends BaseTrackingPresenter<LocationSharingView> implements LocationSharingMVP
        .Presenter {

    @Override
    public void onActionsRefresh(List<Action> actionList) {
        // Nothing is done while no view is attached, because the later steps call mView.
        if (!isAttached()) {
            return;
        }

        // A null or empty list leaves the map and profiles as they were; even bindMapBound is
        // skipped.
        if (actionList == null || actionList.isEmpty()) {
            return;
        }

        for (Action action : actionList) {

            // A user place model is made for every action except one that is both finished and
            // selected. When nothing is selected yet, equalsIgnoreCase(null) is false, so the
            // first action still gets its marker.
            if (!action.hasFinished() || !action.getId().equalsIgnoreCase(selectedActionId)) {
                createUserPlaceModel(action);
            }

            // The first action seen becomes selected when none is. This runs before the check
            // below, so that action is handled as selected in the same pass.
            if (HTTextUtils.isEmpty(selectedActionId)) {
                selectedActionId = action.getId();
            }

            if (selectedActionId.equalsIgnoreCase(action.getId())) {
                // When the selection has moved on from a finished action of an earlier pass, that
                // action's start and end summary markers are taken off, so only the current
                // selection's summaries remain.
                if (previousAction != null && previousAction.hasFinished() && !previousAction.getId().equalsIgnoreCase(selectedActionId)) {
                    mView.removeDestinationSummaryMarker(previousAction.getId());
                    mView.removeSourceSummaryMarker(previousAction.getId());
                }
                // A live action gets its expected place marker, a trail from its location series
                // up to its current location, and a route to its expected place.
                if (!action.hasFinished()) {
                    createExpectedPlaceModel(action);
                    onTrailingPolylineUpdate(action.getId(), action.getLocationTimeSeries(), action.getLocation());
                    onExpectedPolylineUpdate(action.getId(), action.getExpectedRoute(), ActionUtils.getExpectedPlaceLatLng(action));
                } else {
                    // Clearing the selection lets the next action in the list, or the first one on
                    // the next refresh, be picked by the check above. The finished action loses
                    // its expected marker, expected route and hero marker, keeps its trail, and
                    // gains start and end summary boxes.
                    selectedActionId = null;
                    mView.removeExpectedMarker(action.getId());
                    onTrailingPolylineUpdate(action.getId(), action.getLocationTimeSeries(), action.getLocation());
                    // A null route and null place clear this action's expected polyline.
                    onExpectedPolylineUpdate(action.getId(), null, null);
                    createDestinationSummaryModel(action);
                    createSourceSummaryModel(action);
                    mView.removeHeroMarker(action.getId());
                }
                // Remembered so that a later pass can remove this action's summary markers once
                // another action is selected.
                previousAction = action;
            }
        }

        // The summary card replaces the profile only when exactly one action is tracked, it has
        // finished, and the adapter enables summaries. Any other case, including one finished
        // action among several, rebuilds the user profiles.
        if (actionList.size() == 1 && mDraneTecMapAdapter.showActionSummary() && actionList.get(0).hasFinished()) {
            Action action = actionList.get(0);
            mView.removeUserProfile();
            addActionSummaryModel(action);
        } else {
            createUserProfilesModel(actionList);
        }
        mView.bindMapBound();

    }

    private void createTrackedByModel(Action action) {
        TrackedByModel model = new TrackedByModel("2 people", "Share");
        model.setActionButtonIcon(R.drawable.ic_share);
        model.setMetaData(action.getTrackingURL());
        mView.addTrackedByView(model);
    }

    /**
     * Builds a summary card with a distance row and a duration row, then passes it to the view
     * keyed by the action id.
     */
    @Override
    public void addActionSummaryModel(Action action) {

        if (!isAttached()) {
            return;
        }

        List<ActionSummaryModel.Item> items = new ArrayList<>();

        // Distance is formatted with the unit the action itself reports, not a fixed unit.
        ActionSummaryModel.Item distance = new ActionSummaryModel.Item(
                "Distance", Utils.getFormattedDistanceString(action.getDistance(), action.getDistanceUnit()));
        items.add(distance);

        ActionSummaryModel.Item duration = new ActionSummaryModel.Item(
                "DURATION", Utils.getFormattedDurationString(action.getDuration()));
        items.add(duration);

        String message;
        // The "has arrived" title needs a named user other than the current DraneTec user. For
        // example, a user named "Ann" gives "ANN HAS ARRIVED".
        if (action.getUser() != null && !HTTextUtils.isEmpty(action.getUser().getName()) && !action.getUser().getId().equalsIgnoreCase(DraneTec.getUserId())) {
            message = action.getUser().getName() + " has arrived";
            message = message.toUpperCase();
        } else {
            message = "VISIT COMPLETED";
        }
        ActionSummaryModel summaryModel = new ActionSummaryModel(message, items, action.getId());
        mView.updateActionSummary(summaryModel);
    }



    /**
     * Posts a one-row START info box at the action's start place. Nothing reaches the view when
     * the start place is null or empty.
     */
    @Override
    public void createSourceSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<InfoBoxItemModel> infoBoxItemModels = new ArrayList<>();
        if (action.getStartedPlace() == null || action.getStartedPlace().isEmpty()) return;

        // The row title is "START | " followed by the readable creation time, and the body is the
        // start place's display string.
        String time = "START | " + action.getCreatedTimeInReadableString();
        String place = action.getStartedPlace().getPlaceDisplayString();
        LatLng latLng = ActionUtils.getStartPlaceLatLng(action);

        // Add route started info box model data
        InfoBoxItemModel infoBoxItemModel = new InfoBoxItemModel(time, place);
        infoBoxItemModels.add(infoBoxItemModel);

        // The SOURCE_SUMMARY type and the action id identify this box, matching the per-action
        // removeSourceSummaryMarker call in onActionsRefresh.
        InfoBoxModel infoBoxModel = new InfoBoxModel(infoBoxItemModels, InfoBoxModel.Type.SOURCE_SUMMARY, latLng, action.getId(), null);
        mView.updateSourceSummaryPlaceModel(infoBoxModel);
    }


    /**
     * Mirrors createSourceSummaryModel for the completed place, titled "END | " with the readable
     * completed time and typed DESTINATION_SUMMARY.
     */
    @Override
    public void createDestinationSummaryModel(Action action) {
        if (!isAttached()) {
            return;
        }
        List<InfoBoxItemModel> infoBoxItemModels = new ArrayList<>();
        if (action.getCompletedPlace() == null || action.getCompletedPlace().isEmpty()) return;

        String time = "END | " + action.getCompletedTimeInReadableString();
        String place = action.getCompletedPlace().getPlaceDisplayString();
        LatLng latLng = ActionUtils.getCompletedPlaceLatLng(action);

        // Add route completed info box model data
        InfoBoxItemModel infoBoxItemModel = new InfoBoxItemModel(time, place);
        infoBoxItemModels.add(infoBoxItemModel);

        InfoBoxModel infoBoxModel = new InfoBoxModel(infoBoxItemModels, InfoBoxModel.Type.DESTINATION_SUMMARY, latLng, action.getId(), null);
        mView.updateDestinationSummaryPlaceModel(infoBoxModel);
    }
}
