/*
 * Gson model of a response whose actions sit under "results"; the constructor also lets an
 * existing list be wrapped without parsing.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.Action;

import java.util.List;

/**
 * A list of actions: {"results": [...]}.
 */
public class ActionListResponse {

    @SerializedName("results")
    private List<Action> actionList;

    public ActionListResponse(List<Action> actionList) {
        this.actionList = actionList;
    }

    /**
     * Null when the JSON had no "results" key.
     */
    public List<Action> getActionList() {
        return actionList;
    }
}
