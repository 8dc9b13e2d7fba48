/*
 * Gson target for one predicate's value; the getter returns null when the JSON has no
 * "collection_control" key.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.google.gson.annotations.SerializedName;

/**
 * Value of one collection predicate: {"collection_control": {...}}.
 */
public class CollectionControlResult {
    @SerializedName("collection_control")
    private CollectionControl collectionControl;

    public CollectionControl getCollectionControl() {
        return collectionControl;
    }
}
