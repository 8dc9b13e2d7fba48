/*
 * Holds one auto-start flag that Gson reads and writes under the key "auto"; getDefault builds an
 * instance with it off, and setAutoStart can change it after construction or deserialization.
 */
package com.dranetec.lib.internal.transmitter.controls.tracking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackingControl implements Serializable {
  @SerializedName("auto")
  boolean mAutoStart;

  public TrackingControl(boolean autoStart) {
    this.mAutoStart = autoStart;
  }

  public boolean isAutoStart() {
    return mAutoStart;
  }

  public void setAutoStart(boolean autoStart) {
    this.mAutoStart = autoStart;
  }

  @Override public String toString() {
    return "TrackingControl{" +
      "mAutoStart=" + mAutoStart +
      '}';
  }

  public static TrackingControl getDefault() {
    return new TrackingControl(false);
  }
}
