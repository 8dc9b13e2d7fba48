package com.dranetec.lib.callbacks;

/**
 * Receiver of the polylines fetched for tracked actions.
 */
public interface PolylineFetchCallback {
}
