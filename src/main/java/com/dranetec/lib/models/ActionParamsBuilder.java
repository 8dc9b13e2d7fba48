/*
 * Collects action-creation values through chained setters and passes them to the ActionParams
 * constructor in build. It converts inputs on the way in: a Play Services place becomes a Place
 * with a GeoJSON location, a Date becomes formatted text, and an org.json object becomes a Gson
 * JsonObject. Each setter overwrites the previous value, and build can be called repeatedly, each
 * call producing a new ActionParams from the current values.
 */
package com.dranetec.lib.models;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranetec.lib.internal.common.util.DateTimeUtility;

import java.util.Date;

import org.json.JSONObject;

/**
 * Builder for ActionParams object
 */
public class ActionParamsBuilder {
    private String userId;
    private String expectedPlaceId;
    private Place expectedPlace;
    private String type;
    private String uniqueId;
    private String collectionId;
    private String expectedAt;
    private JsonObject metadata;
    private JsonObject autocompleteRule;
    private int autoCancelAfter;

    public ActionParamsBuilder() {

    }

    public ActionParamsBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ActionParamsBuilder setExpectedPlaceId(String expectedPlaceId) {
        this.expectedPlaceId = expectedPlaceId;
        return this;
    }

    /**
     * A place without coordinates is ignored and any earlier expectedPlace is kept. Otherwise
     * latitude and longitude go into the GeoJSON location in that order. Address and name are
     * converted from CharSequence to String, and null stays null.
     */
    public ActionParamsBuilder setExpectedPlace(@NonNull com.google.android.gms.location.places.Place expectedPlace) {
        if (expectedPlace.getLatLng() == null) {
            return this;
        }
        Place place = new Place();
        place.setLocation(new GeoJSONLocation(expectedPlace.getLatLng().latitude, expectedPlace.getLatLng().longitude));
        place.setAddress(expectedPlace.getAddress() != null ? expectedPlace.getAddress().toString() : null);
        place.setName(expectedPlace.getName() != null ? expectedPlace.getName().toString() : null);
        this.expectedPlace = place;
        return this;
    }

    public ActionParamsBuilder setExpectedPlace(Place expectedPlace) {
        this.expectedPlace = expectedPlace;
        return this;
    }

    public ActionParamsBuilder setType(@NonNull String type) {
        this.type = type;
        return this;
    }

    public ActionParamsBuilder setUniqueId(@NonNull String uniqueId){
        this.uniqueId = uniqueId;
        return this;
    }

    public ActionParamsBuilder setCollectionId(String collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    /**
     * Stores whatever string DateTimeUtility.getFormattedTime returns, which is why ActionParams
     * keeps expectedAt as text.
     */
    public ActionParamsBuilder setExpectedAt(@NonNull Date expectedAt) {
        this.expectedAt = DateTimeUtility.getFormattedTime(expectedAt);
        return this;
    }
    /**
     * An empty object leaves any earlier metadata in place. Otherwise the object is serialized to
     * JSON text and parsed back as a Gson tree, and the cast assumes the parse yields an object.
     */
    public ActionParamsBuilder setMetadata (@NonNull JSONObject jsonObject){
        if(jsonObject.length()<=0){
            return this;
        }
        JsonParser jsonParser = new JsonParser();
        metadata = (JsonObject)jsonParser.parse(jsonObject.toString());
        return this;
    }
    public ActionParamsBuilder setAutoCompleteRule (JsonObject jsonObject){
        this.autocompleteRule = jsonObject;
        return this;
    }

    public ActionParamsBuilder setAutoCancelAfter (int minutes){
        this.autoCancelAfter = minutes;
        return this;
    }

    /**
     * Performs no validation, so fields never set are passed as null or 0.
     */
    public ActionParams build() {
        return new ActionParams(userId, expectedPlaceId, expectedPlace,
                type, uniqueId, collectionId, expectedAt, autocompleteRule, autoCancelAfter, metadata);
    }
}
