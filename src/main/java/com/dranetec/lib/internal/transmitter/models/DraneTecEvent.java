/*
 * Builds one event record: every constructor chains down to the no-argument one, so each event
 * gets recordedAt first and then its type, location and data. setUserSessionData stamps user,
 * session and device afterwards and returns the event for chaining. Equality and hashing rest on
 * the id passed to setId, which Gson never writes.
 */
package com.dranetec.lib.internal.transmitter.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.DraneTecLocation;

/**
 * One event as stored locally and posted in bulk:
 * {"event_type", "user_id", "session_id", "device_id", "recorded_at", "location", "data",
 * "device_health"}. "data" holds the activity segment of activity.* events and the payload of
 * action.* and tracking.* events; "device_health" the changed section of health.* events.
 * recorded_at is stamped when the event is created. The local row id is never serialized; two
 * events with the same row id are equal.
 */
public class DraneTecEvent {

    /**
     * Null until setId is called; while it is null, equals matches only the same instance.
     */
    private transient Integer id;

    @SerializedName("event_type")
    private String eventType;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("recorded_at")
    private String recordedAt;

    @SerializedName("location")
    private DraneTecLocation location;

    /**
     * Typed Object, so Gson writes it using the value's runtime class, such as ActivitySegment or
     * any other payload.
     */
    @SerializedName("data")
    private Object data;

    @SerializedName("device_health")
    private Object deviceHealth;

    public DraneTecEvent() {
        // The time is taken at construction, not when the event is saved or sent, so a delayed
        // post keeps the moment the event was made.
        recordedAt = DateTimeUtility.getCurrentTime();
    }

    public DraneTecEvent(String eventType) {
        this();
        this.eventType = eventType;
    }

    public DraneTecEvent(String eventType, DraneTecLocation location) {
        this(eventType);
        this.location = location;
    }

    /**
     * A bare null second argument does not compile, since it matches both this overload and the
     * location one; cast the null to pick one.
     */
    public DraneTecEvent(String eventType, ActivitySegment activitySegment) {
        this(eventType);
        this.data = activitySegment;
    }

    public DraneTecEvent(String eventType, Object data, DraneTecLocation location) {
        // Chains through the location constructor, so data is set after recordedAt, type and
        // location.
        this(eventType, location);
        this.data = data;
    }

    /**
     * Stamps the event with the stored user, the current session and this device.
     */
    public DraneTecEvent setUserSessionData(UserPreferences userPreferences, String deviceId) {
        // Reads the values current at call time; a later session change does not update events
        // already stamped.
        this.userId = userPreferences.getUserId();
        this.sessionId = userPreferences.getSessionId();
        this.deviceId = deviceId;
        return this;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public DraneTecLocation getLocation() {
        return location;
    }

    public void setLocation(DraneTecLocation location) {
        this.location = location;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getDeviceHealth() {
        return deviceHealth;
    }

    public void setDeviceHealth(Object deviceHealth) {
        this.deviceHealth = deviceHealth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DraneTecEvent that = (DraneTecEvent) o;
        // Equal only when both ids are set and match: ids 5 and 5 are equal, while null and null
        // are not unless both sides are the same object.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // The identity hash keeps an unsaved event consistent with equals; because the hash
        // changes when setId is called, set the id before using the event as a HashSet member or
        // HashMap key.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "DraneTecEvent{" +
                "id=" + id +
                ", eventType='" + eventType + '\'' +
                ", userId='" + userId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                ", location=" + location +
                ", data=" + data +
                ", deviceHealth=" + deviceHealth +
                '}';
    }
}
