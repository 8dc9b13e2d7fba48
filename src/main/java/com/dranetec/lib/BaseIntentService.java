package com.dranetec.lib;

import android.app.IntentService;
import android.content.Intent;

import com.dranetec.lib.listeners.BroadcastIntentListener;

/**
 * Base class that all intent services should extend because it initalizes DraneTec SDK in SERVICE context.
 * Extended Intent Services will initialize DraneTec SDK without requiring it to be initialized in current app's process
 */
public abstract class BaseIntentService extends IntentService {

    protected BroadcastIntentListener broadcastIntentListener;

    public BaseIntentService(String IntentServiceName) {
        super(IntentServiceName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on every intent with a null publishable key, so subclasses work in a process
        // where the app never initialized the SDK.
        DraneTecImpl.getInstance().initialize(getApplicationContext(), null);

        broadcastIntentListener = DraneTecImpl.getInstance().coreManager;

        // When coreManager is null the intent is not forwarded anywhere.
        if (broadcastIntentListener != null) {
            broadcastIntentListener.onBroadcastReceived(intent);
        }
    }
}
