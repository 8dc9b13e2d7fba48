/*
 * Contract for order tracking in which neither the view nor the presenter declares any methods.
 */
package com.dranetec.lib.tracking.UseCase.OrderTracking;

/**
 * Contract of the order tracking use case.
 */
public interface OrderTrackingMvp {

    interface View {
    }

    interface Presenter {
    }
}
