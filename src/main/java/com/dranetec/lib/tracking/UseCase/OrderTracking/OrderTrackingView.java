/*
 * Map fragment for order tracking that creates its own presenter on attach and reacts to marker
 * taps. A tap toggles the tapped marker's info box between expanded and collapsed and re-submits
 * the marker, then fits the camera. For a hero marker, the first tap also pulls its action's
 * expected place into the bounds and asks the presenter to update that expected place.
 * mapBoundLatLng remembers the hero position last used for bounds, so repeat taps on an unmoved
 * hero zoom to it alone.
 */
package com.dranetec.lib.tracking.UseCase.OrderTracking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseTrackingView;
import com.dranetec.lib.tracking.infoBox.ActivityInfoBoxView;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Visualization view for order tracking.
 */

public class OrderTrackingView extends BaseTrackingView<OrderTrackingPresenter> implements OrderTrackingMvp.View {

    /**
     * Hero position used for the last bounds fit. A tap on a marker at any other position resets
     * it to null.
     */
    private LatLng mapBoundLatLng;

    /**
     * Factory that tags the fragment arguments with the order tracking map type.
     */
    public static OrderTrackingView getInstance() {
        OrderTrackingView orderTrackingView = new OrderTrackingView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", MapFragmentView.Type.ORDER_TRACKING);
        orderTrackingView.setArguments(bundle);
        return orderTrackingView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A new presenter is created on every attach and bound to this view.
        presenter = new OrderTrackingPresenter();
        presenter.attach(this);
    }


    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {
        MarkerModel model = mMarkerModelHashMap.get(keyPair);
        List<LatLng> latLngs = new ArrayList<>();
        if (model == null) {
            return;
        }
        // Any marker view here must be an ActivityInfoBoxView or an InfoBoxView, because every
        // other view goes through the InfoBoxView cast.
        View view = model.getView();
        if (view != null) {
            if (view instanceof ActivityInfoBoxView) {
                ((ActivityInfoBoxView) view).toggleExpandCollapse();
            } else {
                ((InfoBoxView) view).toggleExpandCollapse();
            }
        }

        if (!model.getLatLng().equals(mapBoundLatLng)) {
            mapBoundLatLng = null;
        }

        // The model is re-submitted after the toggle so the map marker reflects the changed view.
        mMapFragmentView.addOrUpdateMarker(model);

        if (keyPair.getType() == MarkerModel.Type.HERO) {
            KeyPair actionEndPlaceMarkerKey = new KeyPair(model.getId(), MarkerModel.Type.EXPECTED);
            MarkerModel endModel = mMarkerModelHashMap.get(actionEndPlaceMarkerKey);
            // The expected place joins the bounds only when the hero was not the last bounds
            // target. For example, a second tap on the same unmoved hero fits the hero alone.
            if (endModel != null && mapBoundLatLng == null) {
                latLngs.add(endModel.getLatLng());
            }
            mapBoundLatLng = model.getLatLng();
            this.presenter.updateExpectedPlaceModel(model.getId());
        }
        latLngs.add(model.getLatLng());
        mMapFragmentView.setMapBoundsLatLng(latLngs);
    }


    @Override
    public void clearView() {
        // Only the marker model map is emptied here.
        if (mMarkerModelHashMap != null) {
            mMarkerModelHashMap.clear();
        }
    }

}
