// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging): a message
// arrives, as FCM delivers it on a phone, as the extras of the intent that starts the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Makes a {@link RemoteMessage} from each MESSAGING_EVENT intent that starts it and hands it to
 * {@link #onMessageReceived}.
 */
public abstract class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // Called on the main thread here, while Firebase calls onMessageReceived on a
            // background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
