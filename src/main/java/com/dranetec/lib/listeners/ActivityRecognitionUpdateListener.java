/*
 * Callback for activity updates, plus a pushLogs call that takes no arguments.
 */
package com.dranetec.lib.listeners;

import com.dranetec.lib.internal.transmitter.models.UserActivity;

public interface ActivityRecognitionUpdateListener {
    void onActivityUpdate(UserActivity currentActivity);

    void pushLogs();
}
