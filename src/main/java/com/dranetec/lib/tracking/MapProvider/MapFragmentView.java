/*
 * Declares the operations a map fragment view exposes to drive the map: camera moves, route
 * polylines, adding, updating and removing markers, and map bounds. It also covers back-button and
 * choose-on-map marker visibility, a bottom fragment slot, and lifecycle hooks tagged with a Type
 * constant.
 */
package com.dranetec.lib.tracking.MapProvider;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.view.TouchableWrapper;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Extending TouchableWrapper.TouchAction makes every implementation also receive the touch
 * callbacks that interface declares.
 */
public interface MapFragmentView extends TouchableWrapper.TouchAction {

    void showBackButton();

    void showChooseOnMapMarkerImage();

    void clearMap();

    void moveCamera(LatLng location);

    void addRoutePolyline(List<LatLng> points, boolean fit);

    void addExpectedRoutePolyline(List<LatLng> pointsList);

    void bindMapBound(boolean fit);

    void bindMapBound();

    void addBottomFragment(Fragment fragment);

    Marker addOrUpdateMarker(MarkerModel markerModel);

    Marker addCustomMarker(MarkerModel model);

    void removeMarker(MarkerModel removeModel);

    void hideBackButton();

    void hideChooseOnMapMarkerImage();

    void clearView();

    void setMapBoundsLatLng(List<LatLng> markerMapBoundLatLng);

    void onViewDestroyed(@Type int viewType);

    void setMapCallback(MapFragmentCallback mapCallback);

    void onViewCreated(@Type int viewType);

    BaseView setUseCaseType(int type);

    /**
     * SOURCE retention means this annotation is dropped at compile time; the int constants 0 to 6
     * are what onViewCreated and onViewDestroyed actually receive.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
        int ORDER_TRACKING = 0;
        int TRANSPORT = 1;
        int LIVE_LOCATION_SHARING = 2;
        int PLACELINE = 3;
        int PLACELINE_SUMMARY = 4;
        int PLACE_SELECTOR = 5;
        int CUSTOM = 6;
    }

    void onErrorButtonClicked();
}
