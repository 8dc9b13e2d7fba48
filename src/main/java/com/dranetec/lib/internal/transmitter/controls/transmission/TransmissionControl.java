/*
 * Holds transmission settings that Gson maps from snake_case keys: batch duration, batch size,
 * preferred channel, ttl and flush. The constructor is private, so inside this class instances
 * come from getDefault, while Gson can fill them from JSON. getBatchSize is the one getter that
 * substitutes a default for a missing value, and it stores that default back, so the object can
 * change when read. equals and hashCode cover all five fields and handle nulls.
 */
package com.dranetec.lib.internal.transmitter.controls.transmission;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransmissionControl implements Serializable {
  /**
   * 5 * 60 = 300, the batchDuration that getDefault passes.
   */
  private static final Integer DEFAULT_BATCH_DURATION = 5 * 60;
  private static final Integer DEFAULT_BATCH_SIZE = 50;
  private static final String DEFAULT_PREFERRED_CHANNEL = "http";
  private static final boolean DEFAULT_FLUSH = false;
  private static final Integer DEFAULT_TTL = -1;

  @SerializedName("batch_duration")
  private Integer batchDuration;
  @SerializedName("batch_size")
  private Integer batchSize;
  @SerializedName("preferred_channel")
  private String preferredChannel;
  @SerializedName("ttl")
  private Integer ttl;
  @SerializedName("flush")
  private boolean flush;

  private TransmissionControl(Integer batchDuration, Integer batchSize,
                              String preferredChannel, Integer ttl, boolean flush) {
    this.batchDuration = batchDuration;
    this.batchSize = batchSize;
    this.preferredChannel = preferredChannel;
    this.ttl = ttl;
    this.flush = flush;
  }

  /**
   * There is no fallback here, so a control parsed without "batch_duration" returns null, unlike
   * getBatchSize.
   */
  public Integer getBatchDuration() {
    return batchDuration;
  }

  public Integer getBatchSize() {
    // A missing "batch_size" is replaced by 50 and written to the field. After this first call,
    // equals against an otherwise identical control whose batchSize is still null returns false,
    // and hashCode changes.
    if (batchSize == null) {
      batchSize = DEFAULT_BATCH_SIZE;
    }
    return batchSize;
  }

  public String getPreferredChannel() {
    return preferredChannel;
  }

  public Integer getTtl() {
    return ttl;
  }

  public boolean isFlush() {
    return flush;
  }

  public static TransmissionControl getDefault() {
    return new TransmissionControl(DEFAULT_BATCH_DURATION, DEFAULT_BATCH_SIZE, DEFAULT_PREFERRED_CHANNEL, DEFAULT_TTL, DEFAULT_FLUSH);
  }

  @Override public String toString() {
    return "TransmissionControl{" +
      "batchDuration=" + batchDuration +
      ", batchSize=" + batchSize +
      ", preferredChannel='" + preferredChannel + '\'' +
      ", ttl=" + ttl +
      ", flush=" + flush +
      '}';
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TransmissionControl that = (TransmissionControl) o;

    if (flush != that.flush) return false;
    if (batchDuration != null ? !batchDuration.equals(that.batchDuration) : that.batchDuration != null)
      return false;
    if (batchSize != null ? !batchSize.equals(that.batchSize) : that.batchSize != null)
      return false;
    if (preferredChannel != null ? !preferredChannel.equals(that.preferredChannel) : that.preferredChannel != null)
      return false;
    return ttl != null ? ttl.equals(that.ttl) : that.ttl == null;

  }

  /**
   * Folds each field in with multiplier 31, using 0 for null fields and 1 or 0 for flush, so equal
   * objects give equal hashes.
   */
  @Override public int hashCode() {
    int result = batchDuration != null ? batchDuration.hashCode() : 0;
    result = 31 * result + (batchSize != null ? batchSize.hashCode() : 0);
    result = 31 * result + (preferredChannel != null ? preferredChannel.hashCode() : 0);
    result = 31 * result + (ttl != null ? ttl.hashCode() : 0);
    result = 31 * result + (flush ? 1 : 0);
    return result;
  }
}
