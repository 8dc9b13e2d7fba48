// Stand-in for Firebase Instance ID (com.google.firebase.iid): a token made once per install.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * This install's push token: made on first use, then kept in the app's preferences until the app
 * is removed.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static final char[] TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            return token();
        }
    }

    private String token() {
        String token = mPreferences.getString(KEY_TOKEN, null);
        // The token is made locally from random characters, so getToken never returns null here;
        // Firebase gets it from its servers and returns null until one is ready.
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 64; i++) {
                builder.append(TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)]);
            }
            token = builder.toString();
            mPreferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
