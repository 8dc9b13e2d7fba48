/*
 * Holds the transmission rule set as read by Gson: "predicates" stays a raw JsonArray, not bound
 * to a class, while "default_rule" is parsed into a TransmissionControl.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransmissionControlRules implements Serializable {
    @SerializedName("predicates")
    JsonArray mPredicates;

    @SerializedName("default_rule")
    TransmissionControl mDefaultControl;

    public JsonArray getPredicates() {
        return mPredicates;
    }

    public TransmissionControl getDefaultControl() {
        return mDefaultControl;
    }

    /**
     * Prints the raw predicate JSON and the default control's own toString, for logs.
     */
    @Override
    public String toString() {
        return "TransmissionControlRules{" +
                "mPredicates=" + mPredicates +
                ", mDefaultControl=" + mDefaultControl +
                '}';
    }
}
