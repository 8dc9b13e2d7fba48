/*
 * Adds the last heartbeat time to the base profile; Gson must be able to parse the JSON value into
 * a Date, and toString prints it before the base fields.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class User extends BaseUser {

    @SerializedName("last_heartbeat_at")
    private Date lastHeartbeatAt;

    public Date getLastHeartbeatAt() {
        return lastHeartbeatAt;
    }

    @Override
    public String toString() {
        return "User{" +
                "lastHeartbeatAt=" + lastHeartbeatAt +
                "} " + super.toString();
    }
}
