/*
 * Holds the request fields for creating an action, with Gson SerializedName keys, and is normally
 * filled by ActionParamsBuilder through the full constructor. Only userId, the location timeout,
 * the autocomplete rule and the auto-cancel value can change after construction. Metadata and the
 * autocomplete rule are Gson JsonObjects so they can be serialized as nested objects as-is.
 */
package com.dranetec.lib.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parameters for creating an Action
 */
public class ActionParams {
    @SerializedName("user_id")
    private String userId;//userId to whom the action belongs to
    @SerializedName("expected_place_id")
    private String expectedPlaceId;//expectedPlaceId the destination ID
    @SerializedName("expected_place")
    private Place expectedPlace;//expectedPlace the destination place
    @SerializedName("type")
    private String type;//type of this action
    @SerializedName("unique_id")
    private String uniqueId;//Unique Id to identify an action
    @SerializedName("collection_id")
    private String collectionId;//Group multiple actions together by an identifier
    /**
     * Kept as text already formatted by the builder, so it is serialized unchanged.
     */
    @SerializedName("expected_at")
    private String expectedAt;

    /**
     * Neither constructor sets this field, so it is only filled through its setter. The Expose
     * flags keep it out of JSON in both directions only for a Gson instance that requires Expose
     * annotations.
     */
    @Expose(deserialize = false, serialize = false)
    private Integer locationTimeoutInSeconds;

    @SerializedName("metadata")
    private JsonObject metadata;

    @SerializedName("autocomplete_rule")
    private JsonObject autoCompleteRule;

    /**
     * Primitive, so it is 0 when unset, and Gson writes that 0 rather than omitting the field the
     * way it omits nulls.
     */
    @SerializedName("autocancel_after")
    private int autoCancelAfter;

    public ActionParams() {

    }

    /**
     * The parameter order differs from the field order: the autocomplete rule comes before
     * autoCancelAfter, and metadata comes last. Callers must match it, since the two JsonObject
     * parameters would accept each other's values without a compile error.
     */
    public ActionParams(String userId, String expectedPlaceId, Place expectedPlace,
                 String type, String uniqueId, String collectionId,
                 String expectedAt, JsonObject autoCompleteRule, int autoCancelAfter, JsonObject metadata) {
        this.userId = userId;
        this.expectedPlaceId = expectedPlaceId;
        this.expectedPlace = expectedPlace;
        this.type = type;
        this.uniqueId = uniqueId;
        this.collectionId = collectionId;
        this.expectedAt = expectedAt;
        this.metadata = metadata;
        this.autoCompleteRule = autoCompleteRule;
        this.autoCancelAfter = autoCancelAfter;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpectedPlaceId() {
        return expectedPlaceId;
    }

    public Place getExpectedPlace() {
        return expectedPlace;
    }

    public String getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getExpectedAt() {
        return expectedAt;
    }

    public Integer getLocationTimeoutInSeconds() {
        return locationTimeoutInSeconds;
    }

    public void setLocationTimeoutInSeconds(Integer locationTimeoutInSeconds) {
        this.locationTimeoutInSeconds = locationTimeoutInSeconds;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    public JsonObject getAutoCompleteRule() {
        return autoCompleteRule;
    }

    public void setAutoCompleteRule(JsonObject jsonObject) {
        this.autoCompleteRule = jsonObject;
    }

    public int getAutoCancelAfter() {
        return autoCancelAfter;
    }

    public void setAutoCancelAfter(int mins) {
        this.autoCancelAfter = mins;
    }

    /**
     * Quotes autoCompleteRule as if it were a string, though it is printed through JsonObject's
     * own toString.
     */
    @Override
    public String toString() {
        return "ActionParams{" +
                "userId='" + userId + '\'' +
                ", expectedPlaceId='" + expectedPlaceId + '\'' +
                ", expectedPlace=" + expectedPlace +
                ", type='" + type + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", collectionId='" + collectionId + '\'' +
                ", expectedAt='" + expectedAt + '\'' +
                ", locationTimeoutInSeconds=" + locationTimeoutInSeconds +
                ", metadata=" + metadata +
                ", autoCompleteRule='" + autoCompleteRule + '\'' +
                ", autoCancelAfter=" + autoCancelAfter +
                '}';
    }
}
