/*
 * Groups the three rule sets of an SDK control configuration: collection, transmission and
 * tracking, each read by Gson from its own JSON key. The getters hand back the parsed objects
 * directly, and a key missing from the JSON leaves the matching getter returning null. toString
 * lists all three for logging.
 */
package com.dranetec.lib.internal.transmitter.controls;

import com.google.gson.annotations.SerializedName;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControlRules;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControlRules;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControlRules;

import java.io.Serializable;

public class SDKControlRules implements Serializable {

    @SerializedName("collection_rules")
    private CollectionControlRules collectionRules;

    @SerializedName("transmission_rules")
    private TransmissionControlRules transmissionRules;

    @SerializedName("tracking_rules")
    private TrackingControlRules mTrackingControlRules;

    /**
     * Returns the rules read from "tracking_rules". The getter name differs from the field name.
     */
    public TrackingControlRules getTrackingRules() {
        return mTrackingControlRules;
    }

    public CollectionControlRules getCollectionRules() {
        return collectionRules;
    }

    public TransmissionControlRules getTransmissionRules() {
        return transmissionRules;
    }

    @Override
    public String toString() {
        return "SDKControlRules{" +
                "collectionRules=" + collectionRules +
                ", transmissionRules=" + transmissionRules +
                ", mTrackingControlRules=" + mTrackingControlRules +
                '}';
    }
}
