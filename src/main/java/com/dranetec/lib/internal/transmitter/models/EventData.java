/*
 * Groups small payload objects as static nested classes, each naming its JSON keys for Gson. None
 * of them has getters; they are built to be serialized. PowerStateData turns a boolean into the
 * strings "on" or "off" for its state key.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;

public class EventData {
  public static class ActionData {
    @SerializedName("action_id")
    private String actionId;
    @SerializedName("unique_id")
    private String uniqueId;

    public ActionData(String actionId) {
      this.actionId = actionId;
    }

    /**
     * The one-argument constructor leaves uniqueId null; this one chains to it and then sets
     * uniqueId.
     */
    public ActionData(String actionId, String uniqueId) {
      this(actionId);
      this.uniqueId = uniqueId;
    }
  }

  public static class ActivityData {
    @SerializedName("activity_id")
    private String activityId;

    public ActivityData(String activityId) {
      this.activityId = activityId;
    }
  }

  public static class TrackingData {
    @SerializedName("auto")
    private boolean auto;
    @SerializedName("last_session_id")
    private String lastSessionId;

    public TrackingData(boolean auto, String lastSessionId) {
      this.auto = auto;
      this.lastSessionId = lastSessionId;
    }
  }

  public static class MockTrackingData {
    @SerializedName("is_mock")
    private boolean isMock;

    public MockTrackingData(boolean isMock) {
      this.isMock = isMock;
    }
  }

  public static class StopData {
    @SerializedName("stop_id")
    private String stopId;

    public StopData(String stopId) {
      this.stopId = stopId;
    }
  }

  public static class PowerStateData {
    @SerializedName("state")
    private String state;

    @SerializedName("is_restart")
    private boolean isRestart;

    public PowerStateData(boolean isOn, boolean isRestart) {
      if (isOn) {
        this.state = "on";
      } else {
        this.state = "off";
      }
      this.isRestart = isRestart;
    }

    /**
     * Defaults isRestart to false, so new PowerStateData(true) yields state "on" and is_restart
     * false.
     */
    public PowerStateData(boolean isOn) {
      this(isOn, false);
    }

  }
}
