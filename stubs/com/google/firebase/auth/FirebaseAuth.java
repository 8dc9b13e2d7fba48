// Stand-in for Firebase Auth (com.google.firebase.auth): phone sign-in kept on this device.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * The user who last signed in on this device. Each phone number gets one uid, the first time it
 * signs in, and keeps it for good; both are kept in this app's preferences.
 */
public class FirebaseAuth {
    private static final String PREFS = "com.google.firebase.auth";
    private static final String KEY_UID = "current_uid";
    private static final String KEY_PHONE = "current_phone";
    private static final String KEY_UID_OF_PHONE = "uid_of:";

    private final SharedPreferences mPreferences;

    private FirebaseAuth(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * @return the signed-in user, or null when no one has signed in
     */
    public FirebaseUser getCurrentUser() {
        String uid = mPreferences.getString(KEY_UID, null);
        return uid == null ? null : new FirebaseUser(uid, mPreferences.getString(KEY_PHONE, null));
    }

    /**
     * Signs in the phone number, giving it a uid if it has none yet.
     *
     * @throws IllegalArgumentException when the number is empty
     */
    FirebaseUser signInWithPhoneNumber(String phoneNumber) {
        // The number is signed in with no SMS code in this stub, while Firebase phone sign-in
        // first verifies the number through PhoneAuthProvider.
        String phone = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s()-]", "");
        if (phone.isEmpty()) {
            throw new IllegalArgumentException("Phone number is empty");
        }
        String uid = mPreferences.getString(KEY_UID_OF_PHONE + phone, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
        }
        mPreferences.edit()
                .putString(KEY_UID_OF_PHONE + phone, uid)
                .putString(KEY_UID, uid)
                .putString(KEY_PHONE, phone)
                .commit();
        return new FirebaseUser(uid, phone);
    }
}
