/*
 * Holds the collection rule set as read by Gson: "predicates" stays a raw JsonArray, not bound to
 * a class, while "default_rule" is parsed into a CollectionControl.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionControlRules implements Serializable {
    @SerializedName("predicates")
    JsonArray mPredicates;

    @SerializedName("default_rule")
    CollectionControl mDefaultControl;

    public JsonArray getPredicates() {
        return mPredicates;
    }

    public CollectionControl getDefaultControl() {
        return mDefaultControl;
    }

    /**
     * Prints the raw predicate JSON and the default control's own toString, for logs.
     */
    @Override
    public String toString() {
        return "CollectionControlRules{" +
                "mPredicates=" + mPredicates +
                ", mDefaultControl=" + mDefaultControl +
                '}';
    }
}
