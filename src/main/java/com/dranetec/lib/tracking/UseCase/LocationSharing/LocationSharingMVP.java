/*
 * Contract for live location sharing: the view shows who is tracking from a TrackedByModel, and
 * the presenter side declares no methods.
 */
package com.dranetec.lib.tracking.UseCase.LocationSharing;

import com.dranetec.lib.tracking.model.TrackedByModel;

/**
 * Contract of the live location sharing use case.
 */
public interface LocationSharingMVP {

    interface View {
        void addTrackedByView(TrackedByModel model);
    }

    interface Presenter {
    }
}
