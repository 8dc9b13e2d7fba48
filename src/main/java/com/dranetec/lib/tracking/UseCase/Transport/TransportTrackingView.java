/*
 * Reuses the order tracking screen for a ride by putting the TRANSPORT type in its arguments and
 * swapping in a transport presenter when it attaches.
 */
package com.dranetec.lib.tracking.UseCase.Transport;

import android.content.Context;
import android.os.Bundle;

import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingView;

/**
 * Order tracking labelled for a ride, driven by TransportTrackingPresenter.
 */
public class TransportTrackingView extends OrderTrackingView {

    public static TransportTrackingView getInstance() {
        TransportTrackingView view = new TransportTrackingView();
        Bundle bundle = new Bundle();
        // The type rides in the fragment arguments under "type", so it survives the fragment being
        // recreated.
        bundle.putInt("type", MapFragmentView.Type.TRANSPORT);
        view.setArguments(bundle);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter already set on the view is detached before the replacement is attached, so
        // only one presenter drives this view.
        presenter.detach();
        presenter = new TransportTrackingPresenter();
        presenter.attach(this);
    }
}
