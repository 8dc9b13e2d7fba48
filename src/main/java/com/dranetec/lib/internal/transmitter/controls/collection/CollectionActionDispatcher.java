/*
 * Wraps one collection control so that a rule can return it: fire() hands back the same instance
 * every time, typed only as Object.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.ActionDispatcher;

/**
 * Fires the collection control that its rule selects.
 */
public class CollectionActionDispatcher implements ActionDispatcher {
    private final CollectionControl collectionControl;

    public CollectionActionDispatcher(CollectionControl collectionControl) {
        this.collectionControl = collectionControl;
    }

    @Override
    public Object fire() {
        return collectionControl;
    }
}
