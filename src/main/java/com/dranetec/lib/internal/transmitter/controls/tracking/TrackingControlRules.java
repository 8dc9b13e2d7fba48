/*
 * Carries tracking rules as parsed by Gson: the "predicates" array is kept as raw JSON, and
 * "default_rule" becomes a TrackingControl.
 */
package com.dranetec.lib.internal.transmitter.controls.tracking;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor or setters are declared, so both getters return null until something fills the
 * fields, such as Gson.
 */
public class TrackingControlRules implements Serializable {
  @SerializedName("predicates")
  JsonArray mPredicates;

  public JsonArray getPredicates() {
    return mPredicates;
  }

  public TrackingControl getDefaultControl() {
    return mDefaultControl;
  }

  @SerializedName("default_rule")
  TrackingControl mDefaultControl;


  @Override public String toString() {
    return "TrackingControlRules{" +
      "mPredicates=" + mPredicates +
      ", mDefaultControl=" + mDefaultControl +
      '}';
  }
}
