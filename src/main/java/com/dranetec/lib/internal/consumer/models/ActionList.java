/*
 * Holds the tracked actions in a LinkedHashMap keyed by id, plus a derived unique id and a
 * caller-set collection id. Every add or replace goes through processAction, which then recomputes
 * the shared unique id, so that value stays in step with the map. The collection id changes only
 * through its setter and remover. All list getters return fresh copies.
 */
package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.Action;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions being tracked, by id in the order they were first added, with the collection id or
 * unique id they are tracked by. The unique id is the one all tracked actions share, if any.
 */
class ActionList {

    /**
     * Re-putting an existing id replaces the action but keeps its original position.
     */
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private String uniqueId;
    private String collectionId;

    List<String> getTrackingActionIDList() {
        return new ArrayList<>(actions.keySet());
    }

    List<String> getAllActionIDList() {
        return new ArrayList<>(actions.keySet());
    }

    List<Action> getTrackingActionList() {
        return new ArrayList<>(actions.values());
    }

    ArrayList<Action> getAllActions() {
        return new ArrayList<>(actions.values());
    }

    ArrayList<Action> getTrackingActionList(List<String> ids) {
        ArrayList<Action> list = new ArrayList<>();
        // The result follows the order of ids; unknown ids are skipped.
        for (String id : ids) {
            Action action = actions.get(id);
            if (action != null)
                list.add(action);
        }
        return list;
    }

    /**
     * Ids of the tracked actions that have not finished.
     */
    List<String> getActiveActionIDList() {
        List<String> ids = new ArrayList<>();
        for (Action action : actions.values()) {
            if (!action.hasFinished())
                ids.add(action.getId());
        }
        return ids;
    }

    Action getAction(String actionId) {
        return actions.get(actionId);
    }

    Action removeAction(String actionId) {
        return actions.remove(actionId);
    }

    /**
     * Adds the actions to those tracked, replacing any with the same id.
     */
    void processAction(List<Action> actionList) {
        if (actionList != null) {
            for (Action action : actionList) {
                // Null entries and actions without an id are skipped.
                if (action != null && action.getId() != null)
                    actions.put(action.getId(), action);
            }
        }
        processAction();
    }

    /**
     * Sets the unique id to the one every tracked action shares, or null.
     */
    void processAction() {
        String sharedUniqueId = null;
        for (Action action : actions.values()) {
            String actionUniqueId = action.getUniqueId();
            // One empty unique id or one mismatch clears the result. ["u1","u1"] gives "u1",
            // ["u1","u2"] gives null, and an empty map also gives null.
            if (HTTextUtils.isEmpty(actionUniqueId) || (sharedUniqueId != null && !sharedUniqueId.equals(actionUniqueId))) {
                sharedUniqueId = null;
                break;
            }
            sharedUniqueId = actionUniqueId;
        }
        uniqueId = sharedUniqueId;
    }

    /**
     * Replaces the tracked actions with a fresh fetch of them; a null list keeps them.
     */
    void updateTrackingActions(List<Action> actionList) {
        if (actionList == null)
            return;
        // Clearing first drops any action missing from the new fetch and reorders the rest to
        // follow the new list; an empty list empties the map.
        actions.clear();
        processAction(actionList);
    }

    boolean areAllActionsCompleted() {
        // An empty list counts as all completed.
        for (Action action : actions.values()) {
            if (!action.hasFinished())
                return false;
        }
        return true;
    }

    String getUniqueId() {
        return uniqueId;
    }

    void removeUniqueId() {
        // The unique id stays cleared only until the next processAction, which derives it again
        // from the actions.
        uniqueId = null;
    }

    String getCollectionId() {
        return collectionId;
    }

    void setCollectionId(String collectionId) {
        // Never changed by processAction or updateTrackingActions.
        this.collectionId = collectionId;
    }

    void removeCollectionId() {
        collectionId = null;
    }
}
