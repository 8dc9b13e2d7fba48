// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): the data of a push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message, read from the extras of the intent that delivered it: each string extra is a
 * key of its data.
 */
public final class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();

    RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Every string extra is kept here, while Firebase's getData drops reserved keys such
            // as from.
            if (value instanceof String) {
                mData.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
