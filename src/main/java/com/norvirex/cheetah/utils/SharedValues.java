/*
 * Keeps app strings in one private preferences file. Gson is layered on top so that a User can be
 * stored as JSON under a key and read back later.
 */
package com.norvirex.cheetah.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norvirex.cheetah.models.User;

/**
 * The app's string values, kept in private preferences. Saving null removes the value, so
 * {@link #getValue} then answers null.
 */
public class SharedValues {

    private static final String PREFERENCES_NAME = "com.norvirex.cheetah.values";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void saveValue(Context context, String key, String value) {
        // apply() writes to disk later but updates the in-memory values at once, so a getValue
        // right after this sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveUserObject(Context context, String key, User user) {
        saveValue(context, key, user == null ? null : new Gson().toJson(user));
    }

    public static User getUserObject(Context context, String key) {
        // When nothing is stored, Gson is given null and returns null, so a missing key yields a
        // null User.
        return new Gson().fromJson(getValue(context, key), User.class);
    }
}
