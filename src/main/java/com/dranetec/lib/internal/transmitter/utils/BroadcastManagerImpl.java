/*
 * Turns each tracking event into an Intent with a fixed action string and extras, then hands it to
 * the LocalBroadcastManager obtained from the stored Context. The methods share no state besides
 * that Context and can be called in any order; each call builds and sends a new intent.
 */
package com.dranetec.lib.internal.transmitter.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * Every broadcast goes through LocalBroadcastManager, so only receivers registered in this app's
 * process see it. Each intent carries the device id under the "com.dranetec:UserID" extra.
 */
public class BroadcastManagerImpl implements BroadcastManager {

    /**
     * Used only for LocalBroadcastManager.getInstance, which returns one instance per process, so
     * every method reaches the same manager.
     */
    private Context context;

    public BroadcastManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void userCurrentLocationBroadcast(DraneTecLocation draneTecLocation, String deviceId) {
        Intent intent = new Intent("com.dranetec.UserCurrentLocationIntent");
        intent.putExtra("com.dranetec:UserID", deviceId);
        intent.putExtra("com.dranetec.UserCurrentLocation", draneTecLocation);
        // LocalBroadcastManager delivers asynchronously on the main thread, so receivers run after
        // this method has returned.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userCurrentActivityChange(UserActivity activity, String deviceId) {
        Intent intent = new Intent("com.dranetec.UserCurrentActivityIntent");
        intent.putExtra("com.dranetec:UserID", deviceId);
        // UserActivity is Serializable, so this picks the Serializable putExtra overload;
        // receivers read it back with getSerializableExtra and a cast.
        intent.putExtra("com.dranetec.UserCurrentActivity",
                activity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userTrackingStartedBroadcast(String deviceId) {
        // These action strings use ":" after "com.dranetec" while the location and activity
        // intents use ".". Receivers must register the exact string, separator included.
        Intent intent = new Intent("com.dranetec:onUserTrackingStartedIntent");
        intent.putExtra("com.dranetec:UserID", deviceId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userTrackingEndedBroadcast(String deviceId) {
        // The action says "Stopped" although the method says ended; receivers must register
        // onUserTrackingStoppedIntent.
        Intent intent = new Intent("com.dranetec:onUserTrackingStoppedIntent");
        intent.putExtra("com.dranetec:UserID", deviceId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userActionAssignedBroadcast(String deviceId, String actionId, String lookupId) {
        // Assigned and completed intents carry ActionID and LookupID; the cancelled intent below
        // carries only ActionID, so a receiver reading LookupID from it gets null from
        // getStringExtra.
        Intent intent = new Intent("com.dranetec:onActionAssignedIntent");
        intent.putExtra("com.dranetec:UserID", deviceId);
        intent.putExtra("com.dranetec:ActionID", actionId);
        intent.putExtra("com.dranetec:LookupID", lookupId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userActionCompletedBroadcast(String deviceId, String actionId, String lookupId) {
        Intent intent = new Intent("com.dranetec:onActionCompletedIntent");
        intent.putExtra("com.dranetec:UserID", deviceId);
        intent.putExtra("com.dranetec:ActionID", actionId);
        intent.putExtra("com.dranetec:LookupID", lookupId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void userActionCancelledBroadcast(String deviceId, String actionId) {
        Intent intent = new Intent("com.dranetec:onActionCancelledIntent");
        intent.putExtra("com.dranetec:UserID", deviceId);
        intent.putExtra("com.dranetec:ActionID", actionId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
