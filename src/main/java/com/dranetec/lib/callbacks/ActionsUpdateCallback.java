/*
 * Listener interface that receives action list changes, refreshes and fetch errors.
 */
package com.dranetec.lib.callbacks;

import com.dranetec.lib.models.Action;

import java.util.List;

/**
 * Updates on the actions being tracked: the set of actions changed, the same actions were
 * refreshed, or fetching them failed.
 */
public interface ActionsUpdateCallback {
    void onActionsCountChange(List<Action> actionList);

    void onActionsRefresh(List<Action> actionList);

    void onErrorOccurred();
}
