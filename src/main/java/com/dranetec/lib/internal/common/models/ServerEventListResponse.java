/*
 * Gson model for the heartbeat reply; nothing here fills the list.
 */
package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the heartbeat: {"server_events": [{"event_type": ..., "meta_data": ...}]}; the list
 * may be absent.
 */
public class ServerEventListResponse {

    @SerializedName("server_events")
    private List<ServerEvents> serverEvents;

    /**
     * Returns null when the reply has no server_events key, so callers must check before
     * iterating.
     */
    public List<ServerEvents> getServerEvents() {
        return serverEvents;
    }

    @Override
    public String toString() {
        return "ServerEventListResponse{" +
                "serverEvents=" + serverEvents +
                '}';
    }
}
