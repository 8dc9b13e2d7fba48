package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the get-or-create and update user calls; unset fields are left out.
 */
public class UserParams {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
