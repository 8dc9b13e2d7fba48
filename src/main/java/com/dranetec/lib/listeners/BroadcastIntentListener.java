/*
 * Callback handed each received broadcast Intent.
 */
package com.dranetec.lib.listeners;

import android.content.Intent;

public interface BroadcastIntentListener {
    void onBroadcastReceived(Intent intent);
}
