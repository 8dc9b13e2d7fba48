/*
 * Declares what a map tracking view must handle: marker clicks, info window clicks and camera idle
 * events keyed by KeyPair. It also covers refreshing, checking attach state and detaching, plus
 * setters that give it a map callback and adapter.
 */
package com.dranetec.lib.tracking.MapProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.model.MarkerModel;

public interface BaseMapTrackingView {

    void onMarkerInfoWindowClick(KeyPair keyPair);

    void onMarkerClick(KeyPair keyPair, Marker marker);

    MarkerModel getInfoWindowModel(KeyPair keyPair);

    void onCameraIdle(LatLng latLng);

    void refreshViews();

    boolean isViewAttached();

    void detachView();

    void setMapCallback(MapFragmentCallback mapCallback);

    void setMapAdapter(DraneTecMapAdapter mapAdapter);
}
