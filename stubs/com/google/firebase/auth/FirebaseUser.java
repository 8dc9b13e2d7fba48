// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * A user signed in with a phone number.
 */
public class FirebaseUser {
    private final String mUid;
    private final String mPhoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        mUid = uid;
        mPhoneNumber = phoneNumber;
    }

    public String getUid() {
        return mUid;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
