/*
 * Fetches the instance's push token and hands it to DraneTecImpl. DraneTecImpl stores it in its
 * preferences, and its user API service then posts it to the server.
 */
package com.dranetec.lib;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;

/**
 * Registers this install for push messages when only a sender id is configured: stores the
 * instance's token as the GCM token and posts it.
 */
public class RegistrationService extends IntentService {

    private static final String TAG = RegistrationService.class.getSimpleName();

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DraneTecImpl draneTecImpl = DraneTecImpl.getInstance();
        // Initialization must come first, because the preferences and the core manager used below
        // are fields of this instance.
        draneTecImpl.initialize(getApplicationContext(), null);
        String token = FirebaseInstanceId.getInstance().getToken();
        // An empty or null token stops here, so nothing is stored and nothing is posted.
        if (HTTextUtils.isEmpty(token)) {
            HyperLog.e(TAG, "No token to register");
            return;
        }
        draneTecImpl.userPreferences.setGcmToken(token);
        draneTecImpl.coreManager.userAPIService.postRegistrationToken();
    }
}
