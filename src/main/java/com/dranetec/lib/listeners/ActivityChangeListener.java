/*
 * Callback handed the new UserActivity each time the activity changes.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.internal.transmitter.models.UserActivity;

public interface ActivityChangeListener {
    void onActivityChanged(UserActivity activity);
}
