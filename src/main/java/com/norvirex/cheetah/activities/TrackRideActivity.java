/*
 * Shows the accepted trip on the map and polls the server for its status. onCreate sets the app's
 * map adapter and the order tracking use case, then starts tracking the DraneTec action whose
 * collection id is the stored trip_id. onResume checks at once and each reply schedules the next
 * check until the trip is no longer accepted; onPause drops the queued check.
 */
package com.norvirex.cheetah.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.norvirex.cheetah.R;
import com.norvirex.cheetah.base.MyDraneTecMapAdapter;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;
import com.norvirex.cheetah.utils.SharedValues;
import com.norvirex.cheetah.utils.VolleyCallback;
import com.norvirex.cheetah.utils.VolleyHelper;

import org.json.JSONObject;

/**
 * Tracks the accepted trip on the map through its DraneTec action (collection id = "trip_id").
 * Once the server reports the trip over, the trip keys are cleared and a new ride begins.
 */
public class TrackRideActivity extends BaseActivity {

    /**
     * Milliseconds between status checks, here 5 seconds.
     */
    private static final long STATUS_POLL_INTERVAL = 5000;

    private final Handler mHandler = new Handler();
    private VolleyHelper mVolleyHelper;

    private final Runnable mStatusPoll = new Runnable() {
        @Override
        public void run() {
            checkTripStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_ride);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        mVolleyHelper = new VolleyHelper(mContext);

        // The cast needs the layout's htMapfragment to be a DraneTecMapFragmentEdited.
        DraneTecMapFragmentEdited mapFragment = (DraneTecMapFragmentEdited) getSupportFragmentManager()
                .findFragmentById(R.id.htMapfragment);
        // The adapter is set before the use case, because setUseCaseType hands the current adapter
        // to the new view and would otherwise create a default one.
        mapFragment.setMapAdapter(new MyDraneTecMapAdapter(mContext));
        mapFragment.setUseCaseType(MapFragmentView.Type.ORDER_TRACKING);

        // The stored trip id is the action's collection id; success needs no handling here, and
        // errors show as a snackbar.
        DraneTec.trackActionByCollectionId(SharedValues.getValue(mContext, "trip_id"), new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse response) {
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                showSnackBar(errorResponse.getErrorMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume checks at once rather than after an interval, so a trip that ended while
        // paused is noticed right away.
        checkTripStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mStatusPoll);
    }

    private void checkTripStatus() {
        // Dropping any queued check first keeps a resume from starting a second chain beside one
        // already queued.
        mHandler.removeCallbacks(mStatusPoll);
        mVolleyHelper.getTripStatus(new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (isFinishing()) {
                    return;
                }
                // The trip counts as over when the server answers "True" with any trip_status
                // other than "accepted", a missing one included since optString gives ""; for
                // example, True with completed clears the keys and goes back to ride creation,
                // while False keeps polling.
                if ("True".equals(result.optString("status")) && !"accepted".equals(result.optString("trip_status"))) {
                    SharedValues.saveValue(mContext, "trip_is_accepted", null);
                    SharedValues.saveValue(mContext, "trip_id", null);
                    // dropoff_place is cleared along with the trip keys while pickup_place is
                    // kept.
                    SharedValues.saveValue(mContext, "dropoff_place", null);
                    launchActivity(GenerateRideActivity.class, true);
                } else {
                    mHandler.postDelayed(mStatusPoll, STATUS_POLL_INTERVAL);
                }
            }

            @Override
            public void onError(String error) {
                // Errors retry after the interval unless the screen is finishing.
                if (!isFinishing()) {
                    mHandler.postDelayed(mStatusPoll, STATUS_POLL_INTERVAL);
                }
            }
        });
    }
}
