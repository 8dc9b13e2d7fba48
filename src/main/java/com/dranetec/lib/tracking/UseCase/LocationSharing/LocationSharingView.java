/*
 * Map fragment for live location sharing that creates its own presenter and renders the models it
 * produces as markers. Marker taps fit the camera, and a tap on a hero marker also asks the
 * presenter to update that action's expected place. updateExpectedPlaceModel draws an expected
 * place marker, plus an info window when the adapter allows it. The latLngs field records which
 * action last placed an expected marker at each coordinate, so when another action claims the same
 * spot, the older action's markers are removed first. Markers live in the inherited
 * mMarkerModelHashMap, keyed by action id and marker type.
 */
package com.dranetec.lib.tracking.UseCase.LocationSharing;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseTrackingView;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.dranetec.lib.tracking.model.TrackedByModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationSharingView extends BaseTrackingView<LocationSharingPresenter> implements LocationSharingMVP.View {

    /**
     * Hero position used for the last bounds fit. A tap on any marker at another position resets
     * it.
     */
    private LatLng mapBoundLatLng;
    /**
     * Maps an expected place coordinate to the id of the action whose expected marker sits there.
     * It is created in onCreate, which must run before updateExpectedPlaceModel.
     */
    private HashMap<LatLng, String> latLngs;

    /**
     * Factory that tags the fragment arguments with the live location sharing map type.
     */
    public static LocationSharingView getInstance() {
        LocationSharingView locationSharingView = new LocationSharingView();
        Bundle bundle = new Bundle();
        bundle.putInt("type", MapFragmentView.Type.LIVE_LOCATION_SHARING);
        locationSharingView.setArguments(bundle);
        return locationSharingView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latLngs = new HashMap<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new presenter is created on every attach and bound to this view.
        presenter = new LocationSharingPresenter();
        presenter.attach(this);
    }

    @Override
    public void onMarkerClick(KeyPair keyPair, Marker marker) {
        // This local list shadows the latLngs field and holds only the points for this tap's
        // camera bounds.
        List<LatLng> latLngs = new ArrayList<>();
        MarkerModel model = mMarkerModelHashMap.get(keyPair);
        if (model == null) {
            return;
        }

        // Example: a first tap on a hero fits the hero plus its expected place. A second tap on
        // the same, unmoved hero keeps mapBoundLatLng set, so the fit covers the hero alone.
        if (!model.getLatLng().equals(mapBoundLatLng)) {
            mapBoundLatLng = null;
        }

        if (MarkerModel.Type.HERO.equals(keyPair.getType())) {
            KeyPair actionEndPlaceMarkerKey = new KeyPair(model.getId(), MarkerModel.Type.EXPECTED);
            MarkerModel endModel = mMarkerModelHashMap.get(actionEndPlaceMarkerKey);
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
    public void updateExpectedPlaceModel(InfoBoxModel infoBoxModel) {

        if (!isViewAttached()) {
            return;
        }

        // The lookup uses LatLng equality, so only an identical coordinate finds an earlier
        // action.
        String oldActionId = latLngs.get(infoBoxModel.getLatLng());
        String newActionId = infoBoxModel.getActionId();
        KeyPair expectedKey = new KeyPair(newActionId, MarkerModel.Type.EXPECTED);

        // When a different action already owns an expected marker at this spot, its expected and
        // info markers are removed so that only one set shows there.
        if (!HTTextUtils.isEmpty(oldActionId) && !oldActionId.equalsIgnoreCase(newActionId)) {
            KeyPair oldExpectedKey = new KeyPair(oldActionId, MarkerModel.Type.EXPECTED);
            mMapFragmentView.removeMarker(mMarkerModelHashMap.get(oldExpectedKey));

            KeyPair oldExpectedInfoKey = new KeyPair(oldActionId, MarkerModel.Type.EXPECTED_INFO);
            mMapFragmentView.removeMarker(mMarkerModelHashMap.get(oldExpectedInfoKey));
        }

        // The removal above still happens even when the adapter hides this action's marker.
        if (!mDraneTecMapAdapter.showExpectedPlaceMarkerForActionID(newActionId)) {
            return;
        }

        float[] anchors = {0.5f, 0.5f};

        // Check for custom views for Expected place
        View expectedPlaceMarkerView = mDraneTecMapAdapter.getExpectedPlaceMarkerViewForActionID(mContext, newActionId);
        // A value of 0 means no icon resource. A custom view from the adapter takes precedence,
        // and the icon is only fetched when that view is null.
        int expectedPlaceMarkerIconRes = 0;
        if (expectedPlaceMarkerView == null) {
            // If view is null check for custom markers
            expectedPlaceMarkerIconRes = mDraneTecMapAdapter.getExpectedPlaceMarkerIconForActionID(mContext, newActionId);
        }
        MarkerModel markerModel = new MarkerModel(infoBoxModel.getLatLng(), anchors, expectedPlaceMarkerView, expectedPlaceMarkerIconRes, newActionId, MarkerModel.Type.EXPECTED, "");
        mMarkerModelHashMap.put(expectedKey, markerModel);
        mMapFragmentView.addOrUpdateMarker(markerModel);


        if (mDraneTecMapAdapter.showExpectedPlaceMarkerInfoWindowForActionID(newActionId)) {
            KeyPair expectedInfoKey = new KeyPair(newActionId, MarkerModel.Type.EXPECTED_INFO);
            // An existing info window view is passed back in, so it is updated rather than
            // rebuilt.
            MarkerModel model = mMarkerModelHashMap.get(expectedInfoKey);
            if (model == null) {
                model = createOrUpdateMarkerInfoWindowModel(infoBoxModel, null, expectedInfoKey.getType(), mDraneTecMapAdapter);
            } else {
                model = createOrUpdateMarkerInfoWindowModel(infoBoxModel, (InfoBoxView) model.getView(), expectedInfoKey.getType(), mDraneTecMapAdapter);
            }
            mMarkerModelHashMap.put(expectedInfoKey, model);
            mMapFragmentView.addOrUpdateMarker(model);
        }

        // Recorded last, and only when the adapter shows the marker, because the early return
        // above skips this line.
        latLngs.put(infoBoxModel.getLatLng(), newActionId);
    }


    @Override
    public void clearView() {
        // Only the marker model map is emptied; the latLngs record keeps its entries.
        if (mMarkerModelHashMap != null) {
            mMarkerModelHashMap.clear();
        }
    }


    @Override
    public void addTrackedByView(TrackedByModel model) {
        if (!isViewAttached() || mDraneTecMapAdapter == null) {
            return;
        }
    }
}
