/*
 * Gson model of a user list; getResults is null when the JSON lacks "results".
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.models.User;

import java.util.List;

/**
 * A list of users: {"results": [...]}.
 */
public class UserListResponse {

    @SerializedName("results")
    private List<User> results;

    public List<User> getResults() {
        return results;
    }
}
