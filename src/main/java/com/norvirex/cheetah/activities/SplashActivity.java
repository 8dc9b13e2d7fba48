/*
 * Shows the login layout without its button for one second, then routes to the screen that matches
 * the saved state and finishes itself. Routing reads SharedValues and the current Firebase user.
 * With no signed-in user it goes to login, and with no "cheetah_id" it goes to
 * GetCheetahUserActivity. Otherwise it checks for an accepted trip, then a pending "trip_id", then
 * neither, and opens TrackRideActivity, BookRideActivity or GenerateRideActivity, in that order.
 */
package com.norvirex.cheetah.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.norvirex.cheetah.R;
import com.norvirex.cheetah.utils.SharedValues;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before routing.
     */
    private final int SPLASH_TIME_OUT = 1000;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The login layout doubles as the splash screen, so its login button is hidden.
        findViewById(R.id.bt_login).setVisibility(View.GONE);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchActivity();
                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the delay drops the pending routing.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void launchActivity() {
        String tripId = SharedValues.getValue(mContext, "trip_id");
        String pickupPlace = SharedValues.getValue(mContext, "pickup_place");
        String destinationPlace = SharedValues.getValue(mContext, "dropoff_place");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getUid())) {
            // This is checked before any trip keys, so a user without a backend id registers even
            // if trip data remains.
            if (TextUtils.isEmpty(SharedValues.getValue(mContext, "cheetah_id"))) {
                launchActivity(GetCheetahUserActivity.class, true);

            } else if (!TextUtils.isEmpty(SharedValues.getValue(mContext, "trip_is_accepted"))) {
                launchActivity(TrackRideActivity.class, false);

            } else if (!TextUtils.isEmpty(tripId)) {
                launchActivity(BookRideActivity.class, true);

            } else {
                launchActivity(GenerateRideActivity.class, true);
            }
        } else {
            launchActivity(LoginIntoFirebaseActivity.class, true);
        }
    }
}
