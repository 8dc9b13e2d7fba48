/*
 * Turns a server event list into calls on a ServerEventChange listener. processServerEventList
 * walks the events in order and passes each one to processServerEvent. That method skips null or
 * typeless entries and maps three event types to one listener callback each. Other types are
 * ignored. Callbacks run directly on the calling thread, one after another, in list order.
 */
package com.dranetec.lib.internal;

import android.content.Context;

import com.dranetec.lib.internal.common.models.ServerEventListResponse;
import com.dranetec.lib.internal.common.models.ServerEvents;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;

import java.util.List;

public class ServerEventManager {

    private Context context;
    private SDKControlsManager controlsManager;
    private ServerEventChange serverEventChangeListener;

    public ServerEventManager(Context context, SDKControlsManager controlsManager, ServerEventChange serverEventChange) {
        this.context = context;
        this.controlsManager = controlsManager;
        this.serverEventChangeListener = serverEventChange;
    }

    public void processServerEventList(ServerEventListResponse serverEventListResponse) {
        List<ServerEvents> serverEvents = serverEventListResponse.getServerEvents();
        // A null or empty list returns before any callback fires.
        if (serverEvents == null || serverEvents.isEmpty())
            return;

        for (ServerEvents serverEvent : serverEvents) {
            processServerEvent(serverEvent);
        }
    }

    private void processServerEvent(ServerEvents serverEvent) {
        // This check must come first: switching on a null enum type would throw a
        // NullPointerException.
        if (serverEvent == null || serverEvent.isEmpty())
            return;
        switch (serverEvent.getEventType()) {
            case USER_PUSH_LOGS:{
                // Without a listener, the event is silently dropped; the same holds in each case
                // below.
                if(serverEventChangeListener != null) {
                    serverEventChangeListener.pushDeviceLogs();
                }
            }
            break;

            case SDK_CONFIG_CHANGED:{
                if(serverEventChangeListener != null) {
                    serverEventChangeListener.sdkControlChangedOnServer();
                }
            }
            break;

            case USER_CONSUMPTION_STARTED:{
                if(serverEventChangeListener != null) {
                    serverEventChangeListener.onUserConsumptionStarted();
                }
            }
            break;

            // Event types with no handler here are ignored rather than reported.
            default:
                break;
        }
    }

    /**
     * The listener is notified once per matching event, so duplicate events in one list trigger
     * duplicate calls.
     */
    public interface ServerEventChange{
        public void sdkControlChangedOnServer();
        public void onUserConsumptionStarted();
        public void pushDeviceLogs();

    }

}
