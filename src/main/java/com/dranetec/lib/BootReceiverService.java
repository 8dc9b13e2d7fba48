/*
 * After boot it initializes the SDK with no key, so any stored key is kept. It then has the
 * CoreManager rebuild the tracking session and stops itself.
 */
package com.dranetec.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started after the device boots while tracking: restarts the tracking session.
 */
public class BootReceiverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DraneTecImpl draneTecImpl = DraneTecImpl.getInstance();
        draneTecImpl.initialize(getApplicationContext(), null);
        draneTecImpl.coreManager.initTrackingSession();
        // Stopping with startId leaves the service running if a newer start arrived meanwhile, and
        // START_NOT_STICKY keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
