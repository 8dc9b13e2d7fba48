/*
 * Builds the map's info box and action summary views from model objects. createInfoBoxView picks a
 * styling and a view class from the InfoBoxModel type. It fills the box with one child view per
 * item model, or, for the activity type, hands the whole model to a dedicated view, and then adds
 * an alert title when the model has one. createActionSummaryView builds a header from the summary
 * title plus one item view per entry and passes both to the ActionSummaryView constructor. All
 * methods are static and keep no state between calls, so each call returns new views.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.tracking.ActionSummaryHeaderView;
import com.dranetec.lib.tracking.ActionSummaryItemView;
import com.dranetec.lib.tracking.ActionSummaryView;
import com.dranetec.lib.tracking.model.ActionSummaryModel;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

/**
 *         This class is responsible to add the inflate views as per the type of activity and also add its data.
 */
public class ViewFactory {

    private static final String TAG = ViewFactory.class.getSimpleName();

    /**
     * Helper method to create appropriate views as per the activity widget type
     */
    public static InfoBoxView createInfoBoxView(Context context, @NonNull InfoBoxModel infoBoxModel, final DraneTecMapAdapter draneTecMapAdapter) {

        // This instance is returned for every type except ACTIVITY, whose case replaces it.
        InfoBoxView infoBoxView = new InfoBoxView(context);

        // Switching on an enum throws NullPointerException when getType() returns null, so a model
        // must carry a type; each of the five InfoBoxModel.Type constants has a case here.
        switch (infoBoxModel.getType()) {

            case ETA:
                infoBoxView.setSourceType();
                infoBoxView.setType(InfoBoxModel.Type.ETA);
                addInfoBoxItems(context, infoBoxView,infoBoxModel.getInfoBoxItemModels());
                break;

            // Unlike the other cases, ACTIVITY adds no InfoBoxItemView children: the whole model
            // goes to ActivityInfoBoxView.refreshData, and that view becomes the one returned.
            case ACTIVITY:

                infoBoxView.setNormalType();

                ActivityInfoBoxView activityInfoBoxView = new ActivityInfoBoxView(context);
                activityInfoBoxView.refreshData(infoBoxModel);

                infoBoxView = activityInfoBoxView;
                infoBoxView.setType(InfoBoxModel.Type.ACTIVITY);
                break;

            case ERROR:

                infoBoxView.setErrorType();
                infoBoxView.setType(InfoBoxModel.Type.ERROR);
                addInfoBoxItems(context, infoBoxView,infoBoxModel.getInfoBoxItemModels());
                break;

            case SOURCE_SUMMARY:

                infoBoxView.setSourceType();
                infoBoxView.setType(InfoBoxModel.Type.SOURCE_SUMMARY);
                addInfoBoxItems(context, infoBoxView,infoBoxModel.getInfoBoxItemModels());
                break;

            case DESTINATION_SUMMARY:

                infoBoxView.setDestinationType();
                infoBoxView.setType(InfoBoxModel.Type.DESTINATION_SUMMARY);
                addInfoBoxItems(context, infoBoxView,infoBoxModel.getInfoBoxItemModels());
                break;
        }

        // Runs after the switch so the alert is applied to whichever view is returned, including
        // the ActivityInfoBoxView.
        if(infoBoxModel.showAlertTitle()) {
            infoBoxView.setAlertTitle(infoBoxModel.getAlertTitle());
            infoBoxView.showAlert();
        }
        return infoBoxView;
    }

    /**
     * Adds one InfoBoxItemView per item model, in list order; an empty list leaves the box without
     * items, and a null list throws NullPointerException in the for-each.
     */
    private static void addInfoBoxItems(Context context, InfoBoxView infoBoxView, List<InfoBoxItemModel> infoBoxItemModels) {
        for (InfoBoxItemModel infoBoxItemModel : infoBoxItemModels) {
            InfoBoxItemView infoBoxItemView = new InfoBoxItemView(context);
            infoBoxItemView.setInfoBoxItemModel(infoBoxItemModel);
            infoBoxView.addInfo(infoBoxItemView);
        }
    }

    /**
     * Helper method to create generic box
     */
    public static ActionSummaryView createActionSummaryView(Context context, ActionSummaryModel actionSummaryModel, final DraneTecMapAdapter draneTecMapAdapter) {
        final ActionSummaryHeaderView actionSummaryHeaderView = new ActionSummaryHeaderView(context);
        actionSummaryHeaderView.setHeaderText(actionSummaryModel.getHeaderTitle());


        // Item views are collected first because ActionSummaryView takes the header and the full
        // list in its constructor; the order of getSummaryItem() is kept, e.g. items A, B give
        // views A, B.
        List<ActionSummaryItemView> actionSummaryItemViews = new ArrayList<>();

        // create view for each generic box item
        for (ActionSummaryModel.Item item : actionSummaryModel.getSummaryItem()) {
            ActionSummaryItemView actionSummaryItemView = new ActionSummaryItemView(context);
            actionSummaryItemView.setDescription(item.getDescription());
            actionSummaryItemView.setTitle(item.getTitle());
            actionSummaryItemViews.add(actionSummaryItemView);
        }
        return new ActionSummaryView(context, actionSummaryHeaderView, actionSummaryItemViews);
    }
}
