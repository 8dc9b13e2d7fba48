/*
 * Starts a phone sign-in screen for a result and, when it returns OK with a signed-in Firebase
 * user, replaces itself with GetCheetahUserActivity; otherwise it shows a failure snackbar.
 */
package com.norvirex.cheetah.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneSignInActivity;
import com.norvirex.cheetah.R;

/**
 * Signs the user in with a phone number through Firebase, then goes on to the profile.
 */
public class LoginIntoFirebaseActivity extends BaseActivity {

    /**
     * Ties the sign-in result to this screen in onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 100;

    View mBtLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
    }

    void loginClicked(View view) {
        startActivityForResult(new Intent(mContext, PhoneSignInActivity.class), REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // Both RESULT_OK and a current Firebase user are required; a cancelled sign-in and an
            // OK with no user both show login_failed.
            if (resultCode == RESULT_OK && FirebaseAuth.getInstance().getCurrentUser() != null) {
                // This screen is finished, so back from the next screen does not return to login.
                launchActivity(GetCheetahUserActivity.class, true);
            } else {
                showSnackBar(getString(R.string.login_failed));
            }
        }
    }
}
