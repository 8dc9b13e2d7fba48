/*
 * Gson-mapped server event that holds a type and untyped metadata. isEmpty reports a missing type,
 * so callers can skip such events before dispatching on the type.
 */
package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerEvents implements Serializable {

    /**
     * Gson fills this with whatever JSON structure arrives, such as maps or lists, since no type
     * is fixed.
     */
    @SerializedName("meta_data")
    Object metaData;

    /**
     * Gson leaves this null when the field is absent or the name matches no constant.
     */
    @SerializedName("event_type")
    ServerEventType eventType;

    public Object getMetaData() {
        return metaData;
    }

    public ServerEventType getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return "ServerEvents{" +
                "metaData=" + metaData +
                ", eventType=" + eventType +
                '}';
    }

    /**
     * A true result means no usable type, which is why dispatchers skip the event.
     */
    public boolean isEmpty(){
        return (eventType == null);
    }
}
