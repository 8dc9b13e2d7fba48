/*
 * Every broadcast it is registered for goes to CoreManager.onBroadcastReceived, after the SDK
 * singleton has been initialized.
 */
package com.dranetec.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the device broadcasts (boot completed, shutdown, location providers changed) and hands
 * them to the CoreManager, initializing the SDK first as the process may have just started.
 */
public class DeviceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DraneTecImpl draneTecImpl = DraneTecImpl.getInstance();
        // A null key keeps the stored publishable key. Once coreManager exists, initialize returns
        // early, so repeated broadcasts cost little.
        draneTecImpl.initialize(context, null);
        draneTecImpl.coreManager.onBroadcastReceived(intent);
    }
}
