/*
 * Push messages are filtered by whether their data payload holds the SDK's key. The user id and
 * event from that payload are passed to DraneTecNotificationUtil.
 */
package com.dranetec.lib;

import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the DraneTec server's push messages and hands them on to DraneTecNotificationUtil.
 * Messages without the SDK key belong to the host app and are left alone.
 */
public class DraneTecFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Returning here also means a host-app message never initializes the SDK.
        if (!data.containsKey(Constants.HT_SDK_NOTIFICATION_KEY))
            return;

        // A push may start the app's process, so the SDK is initialized first, as after a boot.
        DraneTecImpl.getInstance().initialize(getApplicationContext(), null);
        // Either value is null when the payload lacks its key, since Map.get returns null for an
        // absent key.
        DraneTecNotificationUtil.processNotificationEvent(getApplicationContext(),
                data.get(Constants.HT_USER_ID_KEY), data.get(Constants.HT_NOTIFICATION_EVENT_KEY));
    }
}
