/*
 * Holds a time-aware polyline string read from the "time_aware_polyline" key, and the GPXLog
 * points decoded from it once processTimeAwarePolyline is called. Until that call, coordinates
 * stays null.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;

import java.io.Serializable;
import java.util.List;

public class MockLocations implements Serializable {
  @SerializedName("time_aware_polyline")
  public String timeAwarePolyline;
  // Filled by decoding timeAwarePolyline
  public List<GPXLog> coordinates;

  /**
   * Returns this, so a deserialized instance can be decoded in one chained expression.
   */
  public MockLocations processTimeAwarePolyline() {
    coordinates = TimeAwarePolylineUtils.getDecodedPolyline(this.timeAwarePolyline);
    return this;
  }

  /**
   * Compares coordinates as well as the polyline, so two instances with the same polyline are
   * unequal while only one of them has been decoded.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MockLocations that = (MockLocations) o;

    if (timeAwarePolyline != null ? !timeAwarePolyline.equals(that.timeAwarePolyline) : that.timeAwarePolyline != null)
      return false;
    return coordinates != null ? coordinates.equals(that.coordinates) : that.coordinates == null;

  }

  @Override public int hashCode() {
    int result = timeAwarePolyline != null ? timeAwarePolyline.hashCode() : 0;
    result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "MockLocations{" +
      "mLocationTimeSeries='" + timeAwarePolyline + '\'' +
      ", coordinates=" + coordinates +
      '}';
  }
}
