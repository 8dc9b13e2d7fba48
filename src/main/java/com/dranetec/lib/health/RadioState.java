/*
 * Builds a snapshot of the device's current network type, state and operator, and fills in its
 * last connect and disconnect times by comparing it with the radio health cached in
 * UserPreferences. getRadioHealth returns the snapshot only when it differs from that cached copy.
 * It returns null when nothing changed or when any step throws, and logs the exception in the
 * second case.
 */
package com.dranetec.lib.health;

import android.content.Context;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.transmitter.utils.Constants;

class RadioState {
    private static final String TAG = "RadioState";
    private Context context;
    private UserPreferences userPreferences;

    RadioState(Context context, UserPreferences userPreferences) {
        this.context = context;
        this.userPreferences = userPreferences;
    }

    DeviceHealth.RadioHealth getRadioHealth() {
        try {
            DeviceHealth.RadioHealth radioHealth = new DeviceHealth.RadioHealth();
            radioHealth.networkType = Utils.getNetworkType(context);
            radioHealth.networkState = Utils.getNetworkState(context);
            radioHealth.networkOperator = Utils.getNetworkOperatorName(context);

            DeviceHealth.RadioHealth cachedRadioHealth = userPreferences.getRadioHealth();
            // The state is the same as the cached one, so both timestamps carry over unchanged.
            if (cachedRadioHealth != null && radioHealth.networkState.equals(cachedRadioHealth.networkState)) {
                radioHealth.lastNetworkConnectedAt = cachedRadioHealth.lastNetworkConnectedAt;
                radioHealth.lastNetworkDisconnectedAt = cachedRadioHealth.lastNetworkDisconnectedAt;
            } else if (radioHealth.networkState.equals(Constants.NETWORK_STATE_CONNECTED)) {
                // The state just became connected, so the connect time is stamped now and the
                // previous disconnect time is kept.
                radioHealth.lastNetworkConnectedAt = DateTimeUtility.getCurrentTime();
                radioHealth.lastNetworkDisconnectedAt = cachedRadioHealth == null ? null : cachedRadioHealth.lastNetworkDisconnectedAt;
            } else {
                radioHealth.lastNetworkConnectedAt = cachedRadioHealth == null ? null : cachedRadioHealth.lastNetworkConnectedAt;
                // This covers any other state change, including a first reading with no cache,
                // where the connected time stays null and the disconnect time is stamped now.
                radioHealth.lastNetworkDisconnectedAt = DateTimeUtility.getCurrentTime();
            }

            // Callers get a value only when something differs, judged by RadioHealth.equals.
            if (!radioHealth.equals(cachedRadioHealth))
                return radioHealth;

        } catch (Exception e) {
            HyperLog.exception(TAG, "getRadioHealth: " + e.getMessage());
        }

        return null;
    }
}
