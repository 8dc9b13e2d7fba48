/*
 * Books the saved trip through VolleyHelper and polls its status on a Handler until the server
 * marks it accepted. bookRide stores the returned trip_id, showWaiting swaps the button for the
 * status text, and pollLater schedules checkTripStatus, which schedules itself again after each
 * reply until acceptance opens tracking. onResume and onPause start and stop that loop, and
 * cancelRide clears the trip keys once the server confirms.
 */
package com.norvirex.cheetah.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranetec.lib.models.Place;
import com.google.gson.Gson;
import com.norvirex.cheetah.R;
import com.norvirex.cheetah.utils.SharedValues;
import com.norvirex.cheetah.utils.Utils;
import com.norvirex.cheetah.utils.VolleyCallback;
import com.norvirex.cheetah.utils.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books the stored pickup to drop-off trip on the server, then follows its status until a cab
 * accepts it. Works from SharedValues alone, so a pending "trip_id" reopens it after a restart.
 */
public class BookRideActivity extends BaseActivity {

    /**
     * Milliseconds between status polls, here 3 seconds.
     */
    private static final long STATUS_POLL_INTERVAL = 3000;

    /**
     * Created with the activity on the main thread, so queued polls run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private VolleyHelper mVolleyHelper;
    private TextView mTripStatusView;
    private View mBookButton;

    /**
     * One Runnable instance is reused so removeCallbacks can find and drop the queued poll.
     */
    private final Runnable mStatusPoll = new Runnable() {
        @Override
        public void run() {
            checkTripStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_ride);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        mVolleyHelper = new VolleyHelper(mContext);
        mTripStatusView = findViewById(R.id.tv_trip_status);
        mBookButton = findViewById(R.id.bt_book);

        ((TextView) findViewById(R.id.tv_pickup)).setText(getAddress("pickup_place"));
        ((TextView) findViewById(R.id.tv_dropoff)).setText(getAddress("dropoff_place"));

        mBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookRide();
            }
        });
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRide();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loop resumes only after one interval rather than at once, since onPause dropped any
        // queued poll.
        if (isTripPending()) {
            showWaiting();
            pollLater();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the queued poll so no status request starts from the queue while paused.
        mHandler.removeCallbacks(mStatusPoll);
    }

    private String getAddress(String key) {
        Place place = new Gson().fromJson(SharedValues.getValue(mContext, key), Place.class);
        return place == null ? null : place.getPlaceDisplayString();
    }

    private boolean isTripPending() {
        // TextUtils.isEmpty treats null and "" alike, so saving null under the key ends the
        // pending state.
        return !TextUtils.isEmpty(SharedValues.getValue(mContext, "trip_id"));
    }

    private void showWaiting() {
        // Swaps the book button for the status text; used after a booking and on resume with a
        // stored trip.
        mBookButton.setVisibility(View.GONE);
        mTripStatusView.setVisibility(View.VISIBLE);
    }

    private void bookRide() {
        // Checked before the progress dialog opens, so an offline tap only shows the network
        // snackbar.
        if (!isInternetConnected()) {
            showNetworkError();
            return;
        }
        Utils.showProgressDialog(mActivity, false);
        mVolleyHelper.bookRide(new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The dialog is hidden before parsing, so a JSON error cannot leave it showing.
                Utils.hideProgressDialog();
                try {
                    // Success is the exact string "True"; any other status is shown as the
                    // message, and a missing key throws into the catch below.
                    if (result.getString("status").equals("True")) {
                        // Saved before polling starts so isTripPending and a later resume see the
                        // trip.
                        SharedValues.saveValue(mContext, "trip_id", result.getString("trip_id"));
                        showWaiting();
                        pollLater();
                    } else {
                        showSnackBar(result.getString("status"));
                    }
                } catch (JSONException e) {
                    showSnackBar(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                Utils.hideProgressDialog();
                showSnackBar(error);
            }
        });
    }

    private void pollLater() {
        // Clearing first keeps at most one poll queued, even when both onResume and a booking
        // schedule one.
        mHandler.removeCallbacks(mStatusPoll);
        mHandler.postDelayed(mStatusPoll, STATUS_POLL_INTERVAL);
    }

    /**
     * Asks the server for the trip's status; on acceptance it stores "trip_is_accepted" and
     * opens tracking, otherwise it asks again after {@link #STATUS_POLL_INTERVAL}.
     */
    private void checkTripStatus() {
        mVolleyHelper.getTripStatus(new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A reply arriving after finish is ignored, so it neither opens tracking nor
                // schedules another poll.
                if (isFinishing()) {
                    return;
                }
                // Acceptance needs status "True" and a non-empty trip_is_accepted; optString gives
                // "" for missing keys, so an absent field just means keep polling.
                if ("True".equals(result.optString("status"))
                        && !TextUtils.isEmpty(result.optString("trip_is_accepted"))) {
                    // Saved as the text "true", whatever value the server sent.
                    SharedValues.saveValue(mContext, "trip_is_accepted", "true");
                    // This screen is finished, so back from tracking does not return to booking.
                    launchActivity(TrackRideActivity.class, true);
                } else {
                    pollLater();
                }
            }

            @Override
            public void onError(String error) {
                // Failed requests are retried at the same interval, with no limit on attempts.
                if (!isFinishing()) {
                    pollLater();
                }
            }
        });
    }

    private void cancelRide() {
        // With no stored trip there is nothing to cancel on the server, so it goes straight back
        // to ride creation.
        if (!isTripPending()) {
            launchActivity(GenerateRideActivity.class, true);
            return;
        }
        Utils.showProgressDialog(mActivity, false);
        mVolleyHelper.cancelTrip(new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Utils.hideProgressDialog();
                if ("True".equals(result.optString("status"))) {
                    // Polling stops before the keys are cleared, so no queued poll runs for a trip
                    // that is gone.
                    mHandler.removeCallbacks(mStatusPoll);
                    SharedValues.saveValue(mContext, "trip_id", null);
                    SharedValues.saveValue(mContext, "trip_is_accepted", null);
                    launchActivity(GenerateRideActivity.class, true);
                } else {
                    // A refusal keeps the trip and its polling; the status text is shown as the
                    // message.
                    showSnackBar(result.optString("status"));
                }
            }

            @Override
            public void onError(String error) {
                Utils.hideProgressDialog();
                showSnackBar(error);
            }
        });
    }
}
