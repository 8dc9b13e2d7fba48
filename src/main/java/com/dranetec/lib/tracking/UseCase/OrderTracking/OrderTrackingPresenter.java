/*
 * Drives the order tracking map from each refresh of actions. Each action gets a user place
 * marker, plus an expected place marker while it is live. The selected action, defaulting to the
 * first in the list, also gets its expected and trailing routes. A single finished action with
 * summaries enabled instead gets start and end summary boxes, and an action summary replaces the
 * user profile. Otherwise user profiles are rebuilt, and each refresh that passes the early checks
 * ends by fitting the map bounds.
 */
package com.dranetec.lib.tracking.UseCase.OrderTracking;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.tracking.basemvp.BaseTrackingPresenter;

import java.util.List;

/**
 * Presenter for Order tracking view.
 */

public class OrderTrackingPresenter extends BaseTrackingPresenter<OrderTrackingView> implements OrderTrackingMvp.Presenter {

    public OrderTrackingPresenter() {

    }

    @Override
    public void onActionsRefresh(List<Action> actionList) {
        if (!isAttached()) {
            return;
        }

        // Only null stops here. An empty list skips the loop and both size branches but still
        // reaches bindMapBound.
        if (actionList == null) {
            return;
        }

        int size = actionList.size();

        for (Action action : actionList) {

            // This method never clears the selection, so the first action selected stays selected
            // while it is in the list.
            if (HTTextUtils.isEmpty(selectedActionId)) {
                selectedActionId = action.getId();
            }


            // The summary path runs only for a lone finished action with summaries on. For
            // example, two finished actions both take the else branch: each loses its expected
            // marker and keeps its user marker.
            if (action.hasFinished() && size == 1 && mDraneTecMapAdapter.showActionSummary()) {
                createSourceSummaryModel(action);
                createDestinationSummaryModel(action);
                onExpectedPolylineUpdate(action.getId(), null, null);
            } else {
                if (!action.hasFinished()) {
                    createExpectedPlaceModel(action);
                } else {
                    mView.removeExpectedMarker(action.getId());
                }
                createUserPlaceModel(action);
                if (action.getId().equalsIgnoreCase(selectedActionId)) {
                    onExpectedPolylineUpdate(action.getId(), action.getExpectedRoute(), ActionUtils.getExpectedPlaceLatLng(action));
                }

            }

            if (action.getId().equalsIgnoreCase(selectedActionId)) {
                // The trail is drawn here without a current location point. The single-action
                // block below redraws it with the location.
                onTrailingPolylineUpdate(action.getId(), action.getLocationTimeSeries(), null);
            }
        }


        if (size == 1) {
            Action action = actionList.get(0);
            if (action.hasFinished() && mDraneTecMapAdapter.showActionSummary()) {
                mView.removeUserProfile();
                addActionSummaryModel(action);
            } else {
                onExpectedPolylineUpdate(action.getId(), action.getExpectedRoute(), ActionUtils.getExpectedPlaceLatLng(action));
                createUserProfilesModel(actionList);
            }
            // In both branches, a single action's trail is redrawn ending at its current location.
            onTrailingPolylineUpdate(action.getId(), action.getLocationTimeSeries(), action.getLocation());
        } else if (size > 1) {
            createUserProfilesModel(actionList);
        }

        mView.bindMapBound();
    }
}
