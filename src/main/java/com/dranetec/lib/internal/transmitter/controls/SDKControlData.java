/*
 * Top-level container for an SDK control configuration as read by Gson. It pairs the rule set
 * under "sdk_config" with the configuration's identifier under "id", and exposes both through
 * getters.
 */
package com.dranetec.lib.internal.transmitter.controls;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SDKControlData implements Serializable {

    @SerializedName("sdk_config")
    private SDKControlRules sdkControlRules;

    @SerializedName("id")
    private String sdkControlConfigId;

    public SDKControlRules getSdkControlRules() {
        return sdkControlRules;
    }

    public String getSdkControlConfigId() {
        return sdkControlConfigId;
    }

    @Override
    public String toString() {
        return "SDKControlData{" +
                "sdkControlRules=" + sdkControlRules +
                ", sdkControlConfigId='" + sdkControlConfigId + '\'' +
                '}';
    }
}
