/*
 * Fetches one day's placeline through DraneTec.getPlaceline and turns its activity summary into
 * three summary items, drive, walk and stop, for the attached view. Results and errors reach the
 * view only while it is attached; detach clears the reference, so callbacks that arrive later are
 * dropped.
 */
package com.dranetec.lib.placeline;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.placeline.model.ActivityDetails;
import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlacelineActivitySummaryPresenter implements IPlacelineActivitySummaryPresenter<IPlacelineActivitySummaryView> {
    private static final String TAG = PlacelineActivitySummaryPresenter.class.getSimpleName();

    /**
     * Reused across fetches and cleared each time; the view copies its contents into its own list
     * in addSummary.
     */
    private List<PlacelineSummaryItemModel> placelineSummaryItemModels = new ArrayList<>();

    private IPlacelineActivitySummaryView mView;

    @Override
    public void fetchActivitySummary(Date date) {
        DraneTec.getPlaceline(date, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                // The fetch may finish after detach; the response is then ignored.
                if(!isAttached())
                    return;

                PlacelineDataModel responseObject = (PlacelineDataModel) successResponse.getResponseObject();
                // A missing response object or missing summary is reported as an empty summary,
                // not as an error.
                if(responseObject == null || responseObject.getActivitySummaryModel() == null) {
                    mView.receivedEmptyActivitySummary();
                    return;
                }
                createActivitySummary(responseObject.getActivitySummaryModel());
                // The title is a fixed greeting line; only the name comes from the response.
                mView.addSummary(responseObject.getName(), "Here's your day at a glance", placelineSummaryItemModels);

            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

                // Errors are always logged, but passed to the view only while it is attached.
                Log.d(TAG, "onError: "+errorResponse.getErrorMessage());
                if(isAttached())
                  mView.fetchActivitySummaryError(errorResponse.getErrorMessage());
            }
        });
    }

    private void createActivitySummary(PlacelineActivitySummaryModel activitySummaryModel) {
        placelineSummaryItemModels.clear();

        ActivityDetails distanceByActivity = activitySummaryModel.getDistanceByActivity();
        ActivityDetails durationByActivity = activitySummaryModel.getDurationByActivity();
        activitySummaryModel.getStepsByActivity();

        PlacelineSummaryItemModel walk = new PlacelineSummaryItemModel(R.drawable.ic_summary_walk, "WALK", Utils.getFormattedDistanceString(distanceByActivity.getWalk(), "km"));
        // Walk distance is passed as it is, while drive distance is cast to int first, which drops
        // any fraction.
        PlacelineSummaryItemModel drive = new PlacelineSummaryItemModel(R.drawable.ic_summary_drive, "DRIVE", Utils.getFormattedDistanceString((int) distanceByActivity.getDrive(), "km"));
        PlacelineSummaryItemModel stop = new PlacelineSummaryItemModel(R.drawable.ic_summary_places, "STOP", Utils.getFormattedDurationString(durationByActivity.getStop()));

        // Items are added drive, walk, stop, which is the order the strip shows them in.
        placelineSummaryItemModels.add(drive);
        placelineSummaryItemModels.add(walk);
        placelineSummaryItemModels.add(stop);
    }

    @Override
    public void attach(IPlacelineActivitySummaryView view) {
        // attach and detach only set or clear the view, and isAttached tests it for null.
        mView = view;
    }

    @Override
    public void detach() {
        mView = null;
    }

    @Override
    public boolean isAttached() {
        return mView != null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter draneTecMapAdapter) {

    }

    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallback) {

    }


}
