/*
 * Gson matches the annotated strings, not the constant names, when it reads or writes these
 * values.
 */
package com.dranetec.lib.internal.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Server event kinds, named as the matching push actions. An unknown name reads as null.
 */
public enum ServerEventType {
    @SerializedName("user.push_logs")
    USER_PUSH_LOGS,
    @SerializedName("sdk_config.changed")
    SDK_CONFIG_CHANGED,
    @SerializedName("user.consumption_started")
    USER_CONSUMPTION_STARTED
}
