/*
 * Base for every app screen. onCreate initialises the DraneTec SDK and keeps the activity as
 * context; checkLocationServices walks permission, then location services, and the two result
 * callbacks re-enter that chain until locationServicesEnabled fires. Snackbars and the network
 * error need mCoordinatorLayout set by the subclass after its content view; launchActivity moves
 * on and can finish the current screen.
 */
package com.norvirex.cheetah.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.dranetec.lib.DraneTec;
import com.norvirex.cheetah.R;

/**
 * What every screen shares: the location checks, the network check and snackbars on
 * {@link #mCoordinatorLayout}, which a screen sets right after its content view.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until a subclass assigns it after setContentView; it must be set before any snackbar is
     * shown.
     */
    protected CoordinatorLayout mCoordinatorLayout;
    /**
     * Both hold this activity, for use inside anonymous callbacks where this means the callback
     * object.
     */
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code in onCreate, so subclasses can call the SDK at once; the
        // key comes from a string resource.
        DraneTec.initialize(this, getString(R.string.dranetec_publishable_key));
        mContext = this;
        mActivity = this;
    }

    /**
     * Asks for the location permission, then for location services, and calls
     * {@link #locationServicesEnabled()} once both are on.
     */
    protected void checkLocationServices() {
        // Each branch ends the check; the result comes back later through
        // onRequestPermissionsResult or onActivityResult, which resume the chain.
        if (!DraneTec.checkLocationPermission(this)) {
            DraneTec.requestPermissions(this);
        } else if (!DraneTec.checkLocationServices(this)) {
            DraneTec.requestLocationServices(this);
        } else {
            locationServicesEnabled();
        }
    }

    /**
     * Called when the location permission and location services are both on.
     */
    protected void locationServicesEnabled() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant as the first result re-runs the check, which now passes the permission step
        // and goes on to location services; a denial or an empty result ends the flow without a
        // message.
        if (requestCode == DraneTec.REQUEST_CODE_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkLocationServices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the location services request counts; any other result leaves
        // locationServicesEnabled uncalled.
        if (requestCode == DraneTec.REQUEST_CODE_LOCATION_SERVICES && resultCode == RESULT_OK) {
            locationServicesEnabled();
        }
    }

    protected boolean isInternetConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    protected void showNetworkError() {
        showSnackBar(getString(R.string.network_error));
    }

    protected void showSnackBar(String message) {
        showSnackBar(message, true);
    }

    protected void showSnackBar(String message, boolean isError) {
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG);
        // Errors get the snackbar_error background; plain messages keep the default look, both
        // shown for LENGTH_LONG.
        if (isError) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_error));
        }
        snackbar.show();
    }

    protected void launchActivity(Class<?> activityClass, boolean finishCurrent) {
        // The next screen is started before this one finishes, so with finishCurrent true the back
        // stack holds the new screen in this one's place.
        startActivity(new Intent(this, activityClass));
        if (finishCurrent) {
            finish();
        }
    }
}
