/*
 * Intents are dispatched by their action to CoreManager after the SDK is initialized. Intents with
 * no action are dropped, and unknown actions fall through the switch doing nothing.
 */
package com.dranetec.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dranetec.lib.internal.transmitter.utils.Constants;

/**
 * Receives the SDK's alarms (service restart, SDK-control TTL, pending-action check) and the
 * expected-place geofence, and hands each to the CoreManager.
 */
public class DraneTecAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before initializing, so an empty broadcast never sets up the SDK.
        if (intent == null || intent.getAction() == null)
            return;
        DraneTecImpl draneTecImpl = DraneTecImpl.getInstance();
        draneTecImpl.initialize(context, null);
        CoreManager coreManager = draneTecImpl.coreManager;

        switch (intent.getAction()) {
            case Constants.INTENT_ACTION_START_SERVICE_ALARM:
                // The restart alarm restarts tracking only when the stored state is real or mock
                // tracking; in any other state it does nothing.
                if (draneTecImpl.isTracking() || draneTecImpl.isMockTracking())
                    coreManager.startTracking();
                break;
            case Constants.INTENT_ACTION_SDK_CONTROLS_TTL_ALARM:
                coreManager.onBatchDurationTTLExpired();
                break;
            case Constants.INTENT_ACTION_CHECK_PENDING_ACTION_ALARM:
                coreManager.processPendingActions();
                break;
            case Constants.INTENT_ACTION_EXPECTED_PLACE_GEOFENCE:
                // A proximity alert fires both on entering and on leaving; only entering counts,
                // and a missing extra reads as false, that is, as leaving.
                if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false))
                    coreManager.onActionExpectedPlaceGeofenceTriggered();
                break;
        }
    }
}
