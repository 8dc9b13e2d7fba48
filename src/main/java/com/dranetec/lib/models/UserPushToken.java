/*
 * Compares tokens by user, device, registration type and token, with null matching null in each;
 * hashCode mixes the same four fields, so equal tokens land together as HashSet members or map
 * keys.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * A device's push token, posted to the server and kept in preferences. Two tokens are equal when
 * user, device, type and token match; isRegistered is left out so that a stored, registered token
 * equals the same token built afresh.
 */
public class UserPushToken {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("push_registration_type")
    public String pushRegistrationType;

    @SerializedName("push_token")
    public String pushToken;

    /**
     * Changing this flag on a token already in a HashSet does not move it, because neither
     * hashCode nor equals reads it.
     */
    @SerializedName("is_registered")
    public boolean isRegistered;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserPushToken that = (UserPushToken) o;

        // Each check treats two nulls as equal and one null as different: userId null against "u1"
        // is unequal.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) return false;
        if (pushRegistrationType != null ? !pushRegistrationType.equals(that.pushRegistrationType) : that.pushRegistrationType != null)
            return false;
        return pushToken != null ? pushToken.equals(that.pushToken) : that.pushToken == null;
    }

    @Override
    public int hashCode() {
        // The usual multiply-by-31 mix in field order, with null counting as 0; it must cover the
        // same fields as equals, or equal tokens could hash apart.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (pushRegistrationType != null ? pushRegistrationType.hashCode() : 0);
        result = 31 * result + (pushToken != null ? pushToken.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserPushToken{" +
                "userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", pushRegistrationType='" + pushRegistrationType + '\'' +
                ", pushToken='" + pushToken + '\'' +
                ", isRegistered=" + isRegistered +
                '}';
    }
}
