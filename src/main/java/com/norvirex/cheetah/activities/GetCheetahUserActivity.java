/*
 * Registers or recognises the signed-in Firebase user with the Cheetah backend before the ride
 * screens open. onCreate reads the current Firebase user and attaches text watchers, then fills
 * the phone field and runs searchUser through VolleyHelper. A "True" status stores the returned
 * profile and sets isExistingUser, which decides whether submit opens GenerateRideActivity
 * directly or first posts a new user. Location lookups run on create and on every resume and keep
 * the latest fix as the pickup place. SharedValues is the shared state: the "cheetah_id", "user",
 * "phone_number", "fcm" and "pickup_place" values written here outlive this screen, and
 * SplashActivity skips it once "cheetah_id" is set.
 */
package com.norvirex.cheetah.activities;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.norvirex.cheetah.R;
import com.norvirex.cheetah.models.User;
import com.norvirex.cheetah.utils.SharedValues;
import com.norvirex.cheetah.utils.Utils;
import com.norvirex.cheetah.utils.VolleyCallback;
import com.norvirex.cheetah.utils.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheetahUserActivity extends BaseActivity {

    @BindView(R.id.iv_user_image)
    ImageView mIvUserImageView;

    @BindView(R.id.et_name)
    EditText mEtNameView;

    @BindView(R.id.et_phone)
    EditText mEtPhoneView;

    @BindView(R.id.bt_submit)
    TextView mBtSubmit;

    /**
     * Read once in onCreate and dereferenced by every later step, so this screen expects a
     * Firebase user who is already signed in.
     */
    private FirebaseUser mFirebaseUser = null;

    private User mUser = null;
    /**
     * Set true only after a successful lookup; while it is false, submit registers a new user.
     */
    private boolean isExistingUser = false;

    /**
     * Built during field initialisation with the activity as its context; createCheetahUser
     * replaces it with one built from mContext.
     */
    VolleyHelper volleyHelper = new VolleyHelper(this);

    @Override
    protected void locationServicesEnabled() {
        super.locationServicesEnabled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_user);
        ButterKnife.bind(this);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        showCurrentLocation();
        // The watchers are attached before the phone field is filled on the next line, so that
        // setText fires onTextChanged and sets the submit button's visibility. With the name still
        // empty, the button ends up GONE.
        addTextWatchers();

        mEtPhoneView.setText(mFirebaseUser.getPhoneNumber());
        searchUser();
    }

    /**
     * Connectivity is checked again on every tap; a tap while offline only shows the network error
     * and changes no state.
     */
    @OnClick(R.id.bt_submit)
    public void onSubmitClicked(View v) {
        if (isInternetConnected()) {
            if (isExistingUser) {
                launchActivity(GenerateRideActivity.class, true);
            } else {
                createCheetahUser();
            }
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the location lookup
        // runs twice on first launch.
        checkLocationServices();
        showCurrentLocation();
    }

    /**
     * One watcher serves both fields, so an edit to either field re-checks both.
     */
    private void addTextWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateInputs();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mEtNameView.addTextChangedListener(textWatcher);
        mEtPhoneView.addTextChangedListener(textWatcher);
    }

    /**
     * Both fields must contain a non-whitespace character. A name of "   " trims to length 0 and
     * hides submit even when a phone number is present.
     */
    private void validateInputs() {
        if ((mEtNameView.getText() != null && mEtNameView.getText().toString().trim().length() > 0) &&
                (mEtPhoneView.getText() != null && mEtPhoneView.getText().toString().trim().length() > 0)) {
            showSubmitButton(true);
        } else {
            showSubmitButton(false);
        }
    }

    private void searchUser() {

        Log.d("cheetah", "GetUser:  userId " + mFirebaseUser.getUid() + "   mFirebaseUser.getPhoneNumber()  " +
                mFirebaseUser.getPhoneNumber());
        // The account phone is cached before the uid check, so it is saved even when no lookup
        // follows.
        SharedValues.saveValue(mContext, "phone_number", mFirebaseUser.getPhoneNumber());
        if (!TextUtils.isEmpty(mFirebaseUser.getUid())) {

            showSnackBar(getString(R.string.fetching_profile_details), false);
            // The dialog is hidden in both callbacks, so each lookup outcome closes it.
            Utils.showProgressDialog(mActivity, false);

            volleyHelper.searchUser(new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    Utils.hideProgressDialog();
                    try {
                        // This is an exact, case-sensitive match: only "True" counts as found, and
                        // any other status, including "true", leaves mUser null.
                        if (result.getString("status").equals("True")) {
                            mUser = new User();
                            mUser.setId(result.getString("id"));
                            mUser.setName(result.getString("name"));
                            mUser.setPhone(result.getString("phone_number"));
                            // "cheetah_id" is the key SplashActivity checks in order to skip this
                            // screen on later launches.
                            SharedValues.saveValue(mContext, "cheetah_id", mUser.getId());
                            SharedValues.saveUserObject(mContext, "user", mUser);
                        }
                    } catch (JSONException e) {
                        // If the "status" key is missing, control lands here with mUser still
                        // null, so the user is treated as new.
                        e.printStackTrace();
                    }
                    // mUser stays null when nothing was found. isExistingUser then stays false, so
                    // submit registers.
                    if (mUser != null) {
                        isExistingUser = true;
                        preFillData();
                    }
                }

                @Override
                public void onError(String error) {
                    // A failed lookup leaves isExistingUser false, so a later submit registers the
                    // user instead of moving on.
                    Utils.hideProgressDialog();
                    Log.e("cheetah", "onCancelled :" + error);
                    showSnackBar("Error finding User details: " + error);
                }
            });

        } else {
            showSnackBar("No user available ");

        }
    }

    /**
     * Builds the new profile from the form and the Firebase uid, and caches it and the FCM token
     * locally before the request. The server-issued "cheetah_id" is stored only when the response
     * status is "True".
     */
    private void createCheetahUser() {
        Utils.showProgressDialog(mActivity, false);
        User user = new User();
        user.setId(mFirebaseUser.getUid());
        user.setName(mEtNameView.getText().toString());
        user.setPhone(mEtPhoneView.getText().toString());
        // Every new user starts with a fixed rating of 3.5.
        user.setRating(3.5f);
        user.setFcmToken(FirebaseInstanceId.getInstance().getToken());
        // The local copy is written before the server responds, so it remains even if registration
        // fails.
        SharedValues.saveUserObject(mContext, "user", user);
        SharedValues.saveValue(mContext, "fcm", FirebaseInstanceId.getInstance().getToken());

        if (isInternetConnected()) {
            volleyHelper = new VolleyHelper(mContext);

            volleyHelper.regUser(new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    Utils.hideProgressDialog();
                    try {
                        if (result.getString("status").equals("True")) {
                            // The id saved here comes from the response, not from the Firebase uid
                            // set on the user above.
                            SharedValues.saveValue(mContext, "cheetah_id", result.getString("id"));
                            Log.d("cheetah", "Driver saved successfully ");
                            showSnackBar("Driver saved successfully on Server", false);
                            launchActivity(GenerateRideActivity.class, true);
                        } else {
                            // Any status other than "True" is shown to the user as it stands.
                            showSnackBar(result.getString("status"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    Utils.hideProgressDialog();
                    Log.e("cheetah", "Error::  " + error);
                    showSnackBar("Error in User details: " + error);
                }
            });
        }
    }

    /**
     * Called from both onCreate and onResume. Each success overwrites "pickup_place" with a
     * Gson-serialised Place that holds only latitude and longitude.
     */
    private void showCurrentLocation() {
        Utils.showProgressDialog(mActivity, false);
        DraneTec.getCurrentLocation(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                Utils.hideProgressDialog();
                Location location = (Location) successResponse.getResponseObject();
                Place place = new Place();
                place.setLocation(location.getLatitude(), location.getLongitude());

                SharedValues.saveValue(mContext, "pickup_place", new Gson().toJson(place));
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // On failure nothing is written, so any previously saved "pickup_place" stays in
                // place.
                Utils.hideProgressDialog();
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    private void showSubmitButton(boolean show) {
        if (show) {
            mBtSubmit.setVisibility(View.VISIBLE);
        } else {
            mBtSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only once a found user is held in mUser. It fills the name and puts the cursor after
     * its last character; for example, a 5-character name gives selection index 5.
     */
    private void preFillData() {
        showSnackBar(getString(R.string.update_profile_details), false);
        if (!TextUtils.isEmpty(mUser.getName())) {
            mEtNameView.setText(mUser.getName());
            mEtNameView.setSelection(mUser.getName().length());
        }

        // The phone shown comes from the Firebase account, not from the server record just loaded.
        mEtPhoneView.setText(mFirebaseUser.getPhoneNumber());

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.profile_avatar);
        options.error(R.drawable.profile_avatar);

        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
    }
}
