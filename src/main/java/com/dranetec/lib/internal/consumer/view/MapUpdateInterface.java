package com.dranetec.lib.internal.consumer.view;

/**
 * Type of DraneTecMapAdapter's map-update hook. No member is called on it.
 */
public interface MapUpdateInterface {
}
