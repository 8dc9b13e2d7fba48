/*
 * Front for consumer-side tracking. Track and remove calls go straight to one TrackedActionStore,
 * built in the constructor with this client handed in, and fetch results come back through the
 * three callback methods. Those methods refresh the store where needed, then notify the optional
 * actions and polyline listeners, each skipped while unset. The preferences and network manager
 * are kept for their getters.
 */
package com.dranetec.lib.internal.consumer;

import android.content.Context;

import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.callbacks.ActionsUpdateCallback;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.callbacks.PolylineFetchCallback;
import com.dranetec.lib.callbacks.PolylineUpdateCallback;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.consumer.models.ActionFetchCallback;
import com.dranetec.lib.internal.consumer.models.TrackedActionStore;
import com.dranetec.lib.models.Action;

import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Collections;
import java.util.List;

/**
 * Tracks actions for a consumer through its {@link TrackedActionStore}, and hands each fetch on to
 * the registered callbacks: a changed set of actions to onActionsCountChange, a refresh of the
 * same set to onActionsRefresh, and each action's trail to the polyline callback.
 */
public class ConsumerClient implements ActionFetchCallback, PolylineFetchCallback {

    private UserPreferences userPreferences;
    private NetworkManager networkManager;
    /**
     * Owns the tracked actions and polling jobs; created once in the constructor and never
     * replaced.
     */
    private TrackedActionStore actionStore;
    /**
     * Optional; null until set, and every notification checks for null first.
     */
    private ActionsUpdateCallback actionsUpdateCallback;
    private PolylineUpdateCallback polylineUpdateCallback;
    private MapFragmentCallback mapFragmentCallback;

    public ConsumerClient(Context context, UserPreferences userPreferences, SmartScheduler smartScheduler,
                          NetworkManager networkManager) {
        this.userPreferences = userPreferences;
        this.networkManager = networkManager;
        this.actionStore = new TrackedActionStore(context, this, smartScheduler, networkManager);
    }

    public void trackAction(List<String> actionIds, DraneTecCallback callback) {
        actionStore.addActions(actionIds, callback);
    }

    public void trackActionByUniqueId(String uniqueId, DraneTecCallback callback) {
        actionStore.addActionByUniqueId(uniqueId, callback);
    }

    public void trackActionByCollectionId(String collectionId, DraneTecCallback callback) {
        actionStore.addActionByCollectionId(collectionId, callback);
    }

    /**
     * Stops tracking the given actions; polling stops once none is left.
     */
    public void removeActions(List<String> actionIds) {
        // A null list removes nothing but still runs the emptiness check below.
        if (actionIds != null) {
            for (String actionId : actionIds)
                actionStore.removeAction(actionId);
        }
        // Clearing both ids and the store's jobs together means a later track starts with no
        // leftover unique or collection id.
        if (actionStore.getActionIDList().isEmpty()) {
            actionStore.removeUniqueId();
            actionStore.removeCollectionId();
            actionStore.invalidateActionStoreJobs();
        }
    }

    /**
     * Stops tracking one action by id; null drops every tracked action, before a new set is added.
     */
    public void removeActionID(String actionId) {
        // Unlike removeActions, this never clears the unique id, the collection id or the store's
        // jobs, even when nothing is left.
        List<String> actionIds = actionId == null ? actionStore.getActionIDList()
                : Collections.singletonList(actionId);
        for (String id : actionIds)
            actionStore.removeAction(id);
    }

    public Action getAction(String actionId) {
        return actionStore.getAction(actionId);
    }

    public List<Action> getTrackingActionList() {
        return actionStore.getTrackingActionList();
    }

    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public void setActionsUpdateCallback(ActionsUpdateCallback actionsUpdateCallback) {
        this.actionsUpdateCallback = actionsUpdateCallback;
    }

    public void setPolylineUpdateCallback(PolylineUpdateCallback polylineUpdateCallback) {
        this.polylineUpdateCallback = polylineUpdateCallback;
    }

    public void setMapFragmentCallback(MapFragmentCallback mapFragmentCallback) {
        this.mapFragmentCallback = mapFragmentCallback;
    }

    @Override
    public void onUpdateActions(List<Action> actions) {
        // The store is updated first so the listener and the polylines below see the merged
        // tracking list, not just the actions passed in.
        actionStore.processActions(actions);
        if (actionsUpdateCallback != null)
            actionsUpdateCallback.onActionsCountChange(actionStore.getTrackingActionList());
        updatePolylines();
    }

    @Override
    public void onFetchActions(List<Action> actions) {
        // Passes the fetched list as given; unlike onUpdateActions, it does not feed it into the
        // store.
        if (actionsUpdateCallback != null)
            actionsUpdateCallback.onActionsRefresh(actions);
        updatePolylines();
    }

    @Override
    public void onErrorOccured() {
        // Errors reach only the actions listener; polylines are left as they were.
        if (actionsUpdateCallback != null)
            actionsUpdateCallback.onErrorOccurred();
    }

    private void updatePolylines() {
        // Each tracked action gets its own callback with its id, location time series and current
        // location, in the store's list order.
        if (polylineUpdateCallback == null)
            return;
        for (Action action : actionStore.getTrackingActionList())
            polylineUpdateCallback.onTrailingPolylineUpdate(action.getId(), action.getLocationTimeSeries(), action.getLocation());
    }
}
