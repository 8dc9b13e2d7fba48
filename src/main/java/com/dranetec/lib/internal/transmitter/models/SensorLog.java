/*
 * Describes one sensor reading for upload: the user, a timestamp, the event type and an arbitrary
 * data payload, with a Gson key set on each field. Every constructor stamps recordedAt with
 * DateTimeUtility.getCurrentTime at creation. The two constructors that take an int turn an
 * Android sensor constant into a Type through getSensorLogType. The nested Type enum holds the
 * event-type strings used both in JSON and by getTypeString.
 */
package com.dranetec.lib.internal.transmitter.models;

import android.hardware.Sensor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

public class SensorLog {
  @Expose(serialize = false, deserialize = false)
  private int id;
  @SerializedName("user_id")
  private String userID;
  @SerializedName("recorded_at")
  private String recordedAt;
  @SerializedName("type")
  private Type type;
  @SerializedName("data")
  private Object data;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public String getUserID() {
    return userID;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public String getRecordedAt() {
    return recordedAt;
  }

  public void setRecordedAt(String recordedAt) {
    this.recordedAt = recordedAt;
  }

  public Type getType() {
    return type;
  }

  /**
   * Throws NullPointerException when type is null. That happens when an int constructor received a
   * sensor code that getSensorLogType does not map.
   */
  public String getTypeString() {
    return type.toString();
  }

  public void setType(Type type) {
    this.type = type;
  }

  public enum Type {
    @SerializedName("sensor.accelerometer.event")
    ACCELEROMETER_SENSOR_LOG("sensor.accelerometer.event"),
    @SerializedName("sensor.gyroscope.event")
    GYROSCOPE_SENSOR_LOG("sensor.gyroscope.event"),
    @SerializedName("sensor.activity.event")
    ACTIVITY_SENSOR_LOG("sensor.activity.event"),
    @SerializedName("sensor.pedometer.event")
    STEP_COUNTER_SENSOR_LOG("sensor.pedometer.event"),
    @SerializedName("sensor.step_detector.event")
    STEP_DETECTOR_SENSOR_LOG("sensor.step_detector.event");
    private String type;

    Type(String t) {
      this.type = t;
    }

    @Override
    public String toString() {
      return type;
    }

    /**
     * Maps four Android sensor constants. ACTIVITY_SENSOR_LOG has no case and can only be set by
     * passing the enum to a Type-taking constructor. Any other code, such as Sensor.TYPE_LIGHT,
     * yields null.
     */
    public static Type getSensorLogType(int sensorEventType) {
      switch (sensorEventType) {
        case Sensor.TYPE_ACCELEROMETER:
          return ACCELEROMETER_SENSOR_LOG;
        case Sensor.TYPE_GYROSCOPE:
          return GYROSCOPE_SENSOR_LOG;
        case Sensor.TYPE_STEP_DETECTOR:
          return STEP_DETECTOR_SENSOR_LOG;
        case Sensor.TYPE_STEP_COUNTER:
          return STEP_COUNTER_SENSOR_LOG;
      }
      return null;
    }
  }

  public SensorLog(String userID, int sensorEventType) {
    this.userID = userID;
    this.type = Type.getSensorLogType(sensorEventType);
    this.recordedAt = DateTimeUtility.getCurrentTime();
  }

  public SensorLog(String userID, Type type) {
    this.userID = userID;
    this.type = type;
    this.recordedAt = DateTimeUtility.getCurrentTime();
  }

  public SensorLog(String userID, Type type, Object data) {
    this.userID = userID;
    this.type = type;
    this.data = data;
    this.recordedAt = DateTimeUtility.getCurrentTime();
  }

  public SensorLog(String userID, int sensorEventType, Object data) {
    this.userID = userID;
    this.data = data;
    this.type = Type.getSensorLogType(sensorEventType);
    this.recordedAt = DateTimeUtility.getCurrentTime();
  }

  @Override
  public String toString() {
    return "SensorLog{" +
        "id=" + id +
        ", userID='" + userID +
        ", recordedAt='" + recordedAt +
        ", type=" + type +
        ", data=" + data +
        '}';
  }
}
