/*
 * Builds ride-specific view models from an Action, replacing the order-tracking versions inherited
 * from OrderTrackingPresenter, and hands them to the inherited view. One method builds a
 * ride-completed summary from distance, trip time and driver name. The other builds a dropoff info
 * box, and only when the action has a completed place. Both methods do nothing while the presenter
 * is detached.
 */
package com.dranetec.lib.tracking.UseCase.Transport;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.utils.ActionUtils;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingPresenter;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

public class TransportTrackingPresenter extends OrderTrackingPresenter {
    @Override
    public void addActionSummaryModel(Action action) {
        if (!isAttached())
            return;
        List<ActionSummaryModel.Item> itemList = new ArrayList<>();
        itemList.add(new ActionSummaryModel.Item("Total Distance", Utils.getFormattedDistanceString(action.getDistance(), action.getDistanceUnit())));
        itemList.add(new ActionSummaryModel.Item("Trip Time", Utils.getFormattedDurationString(action.getDuration())));
        // A missing user leaves the driver value null rather than skipping the row, so the summary
        // always has three items.
        itemList.add(new ActionSummaryModel.Item("Driver", action.getUser() != null ? action.getUser().getName() : null));
        ActionSummaryModel actionSummaryModel = new ActionSummaryModel("Ride Completed", itemList, action.getId());
        mView.updateActionSummary(actionSummaryModel);
    }

    @Override
    public void createDestinationSummaryModel(Action action) {
        if (!isAttached())
            return;
        List<InfoBoxItemModel> destinationInfoBoxItems = new ArrayList<>();

        // With a null or empty completed place the view receives no destination summary at all.
        if (action.getCompletedPlace() == null || action.getCompletedPlace().isEmpty())
            return;
        // The title joins the fixed label and the readable completion time, e.g. "DROPOFF | "
        // followed by that time.
        String title = "DROPOFF" + " | " + action.getCompletedTimeInReadableString();
        String displayAddress = action.getCompletedPlace().getPlaceDisplayString();
        LatLng location = ActionUtils.getCompletedPlaceLatLng(action);
        destinationInfoBoxItems.add(new InfoBoxItemModel(title, displayAddress));
        InfoBoxModel infoBoxModel = new InfoBoxModel(destinationInfoBoxItems, InfoBoxModel.Type.DESTINATION_SUMMARY, location, action.getId(), null);

        mView.updateDestinationSummaryPlaceModel(infoBoxModel);
    }
}
