/*
 * ConsumerClient implements this: onUpdateActions merges the list into its store first, while
 * onFetchActions only forwards it.
 */
package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.models.Action;

import java.util.List;

/**
 * Told of the tracked actions: a changed set, a refresh of the same set, or a failed fetch.
 */
public interface ActionFetchCallback {
    void onUpdateActions(List<Action> actions);

    void onFetchActions(List<Action> actions);

    void onErrorOccured();
}
