/*
 * Gson-mapped holder pairing an expanded user with that user's action list, read from the "user"
 * and "actions" JSON keys, with helpers to list action ids and remove one action.
 */
package com.dranetec.lib.internal.consumer.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ExpandedUser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * Holds a user and the actions tracked for that user
 * </p>
 */
public class TrackedUser implements Serializable {
    @SerializedName("user")
    private ExpandedUser user;

    @SerializedName("actions")
    private ArrayList<Action> actionsList;

    public ExpandedUser getUser() {
        return user;
    }

    public ArrayList<Action> getActionsList() {
        return actionsList;
    }

    /**
     * Returns null, not an empty list, when there are no actions. Otherwise it returns the ids in
     * list order.
     */
    public ArrayList<String> getActionIds(){
        if(actionsList == null || actionsList.size() == 0){
            return null;
        }
        ArrayList<String> actionIds = new ArrayList<>();
        for(Action action : actionsList){
            actionIds.add(action.getId());
        }
        return actionIds;
    }

    /**
     * Removes the first element equal to the argument under Action's equals. Does nothing for a
     * null action or an empty list.
     */
    public void removeAction(Action actionToBeRemoved) {
        if(actionToBeRemoved != null){
            if(actionsList != null && !actionsList.isEmpty()){
                actionsList.remove(actionToBeRemoved);
            }
        }
    }

    @Override
    public String toString() {
        return "TrackedUser{" +
                "user=" + user +
                ", actionsList=" + actionsList +
                '}';
    }
}
