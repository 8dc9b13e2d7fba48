/*
 * Exercises the map fragment under Robolectric with no server behind it. setUp shows the fragment
 * through Host.showMapFragment and records two things: the GoogleMap handed to
 * onMapLoadedCallback, and every use-case type reported by onBottomBaseViewCreated. Both tests
 * then act on the fragment and check the result on that recorded map. The first test hosts a
 * BaseView subclass as the custom use case and drives markers, a directions polyline and camera
 * bounds through it. The second checks how markers are matched, replaced and removed, and how
 * route polylines are added and cleared.
 */
package com.dranetec.lib.tracking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.EncodedPolyline;
import com.norvirex.cheetah.R;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The map fragment as the app uses it, with no server: a custom use case and the marker rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private DraneTecMapFragmentEdited mFragment;
    private GoogleMap mMap;
    /**
     * Collects each use-case type the fragment reports as created, in order; the custom test
     * expects exactly one entry, so a second creation would fail it.
     */
    private final List<Integer> mCreatedTypes = new ArrayList<>();

    /**
     * Minimal custom use case: after the base setup it adds one TextView to the bottom area, which
     * the test later reads back as the first child of mBottomView.
     */
    public static class PanelView extends BaseView {
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView text = new TextView(getContext());
            text.setText("ride panel");
            addBottomView(text);
        }
    }

    @Before
    public void setUp() {
        mFragment = Host.showMapFragment(new MapFragmentCallback() {
            @Override
            public void onMapLoadedCallback(android.content.Context context, GoogleMap map) {
                mMap = map;
            }

            @Override
            public void onBottomBaseViewCreated(int useCaseType) {
                mCreatedTypes.add(useCaseType);
            }
        });
        // Fails early if the map was not delivered by the time showMapFragment returns, since
        // every test reads markers and polylines from mMap.
        assertNotNull(mMap);
    }

    @Test
    public void customUseCaseIsHostedAndItsCallsReachTheMap() {
        PanelView panel = new PanelView();
        // setUseCase comes before setUseCaseType(CUSTOM), and the next line checks that the CUSTOM
        // type hands back this very panel rather than a view of its own.
        mFragment.setUseCase(panel);
        assertSame(panel, mFragment.setUseCaseType(MapFragmentView.Type.CUSTOM));
        // Drains queued main-thread work so the panel's view creation and the
        // onBottomBaseViewCreated callback have run before the checks.
        ShadowLooper.idleMainLooper();
        // The custom type must be reported through the callback as 6, exactly once.
        assertEquals(Arrays.asList(6), mCreatedTypes);
        assertEquals("ride panel", ((TextView) panel.mBottomView.getChildAt(0)).getText().toString());

        mFragment.setMapStyle(R.raw.mapstyle_uberx);
        // A CUSTOM model with no id; the returned Marker is the live map object, so setting its
        // title changes the marker on the map.
        Marker pickUp = mFragment.addOrUpdateMarker(new MarkerModel(new LatLng(12.97, 77.59), R.drawable.iconsource_marker, MarkerModel.Type.CUSTOM));
        pickUp.setTitle("You");
        mFragment.addOrUpdateMarker(new MarkerModel(new LatLng(12.93, 77.62), R.drawable.icondestination_marker, MarkerModel.Type.CUSTOM));
        DirectionsResult result = new DirectionsResult();
        DirectionsRoute route = new DirectionsRoute();
        // A two-point encoded overview polyline; the check below expects the drawn polyline to
        // keep both points.
        route.overviewPolyline = new EncodedPolyline(Arrays.asList(
                new com.google.maps.model.LatLng(12.97, 77.59), new com.google.maps.model.LatLng(12.93, 77.62)));
        result.routes = new DirectionsRoute[]{route};
        mFragment.addDirectionResult(result);
        // Fits the camera to what is on the map; with pins at latitudes 12.97 and 12.93, the
        // target must fall strictly between them.
        mFragment.bindMapBound();

        assertEquals(2, mMap.getMarkers().size());
        assertEquals(1, mMap.getPolylines().size());
        assertEquals(2, mMap.getPolylines().get(0).getPoints().size());
        LatLng target = mMap.getCameraPosition().target;
        assertTrue(target.latitude > 12.93 && target.latitude < 12.97);
    }

    @Test
    public void markersAreUpdatedByIdAndTypeAndRemovedWithTheirModel() {
        float[] anchor = {0.5f, 0.5f};
        // Markers are keyed by id and type, so this one's tag becomes KeyPair(a1, HERO), as
        // checked below.
        MarkerModel hero = new MarkerModel(new LatLng(1, 1), anchor, null, R.drawable.ic_marker_drive, "a1", MarkerModel.Type.HERO, "");
        Marker first = mFragment.addOrUpdateMarker(hero);
        MarkerModel moved = new MarkerModel(new LatLng(2, 2), anchor, null, R.drawable.ic_marker_stop, "a1", MarkerModel.Type.HERO, "");
        moved.setAnimate(true);
        // Same id and type, so the existing Marker is moved to (2,2) instead of a second one being
        // added, with animation on.
        assertSame(first, mFragment.addOrUpdateMarker(moved));
        assertEquals(new LatLng(2, 2), first.getPosition());
        assertEquals(new KeyPair("a1", MarkerModel.Type.HERO), first.getTag());

        // Same id but type EXPECTED gives a different key, so a separate marker is added, making
        // two.
        Marker expected = mFragment.addOrUpdateMarker(new MarkerModel(new LatLng(3, 3), anchor, null, R.drawable.ic_destination_marker, "a1", MarkerModel.Type.EXPECTED, ""));
        assertNotSame(first, expected);
        assertEquals(2, mMap.getMarkers().size());

        // A null model is accepted and removes nothing.
        mFragment.removeMarker(null);
        // Removing by the original model still finds the marker after its move, because the match
        // is by id and type, not by position or icon.
        mFragment.removeMarker(hero);
        assertEquals(Arrays.asList(expected), mMap.getMarkers());

        mFragment.addExpectedRoutePolyline(Arrays.asList(new LatLng(2, 2), new LatLng(3, 3)));
        assertEquals(1, mMap.getPolylines().size());
        // Passing null removes the expected route polyline drawn just above.
        mFragment.addExpectedRoutePolyline(null);
        assertEquals(0, mMap.getPolylines().size());

        mFragment.addRoutePolyline(Arrays.asList(new LatLng(1, 1), new LatLng(2, 2)), false);
        // clearMap drops both markers and polylines, including the route just added.
        mFragment.clearMap();
        assertEquals(0, mMap.getMarkers().size());
        assertEquals(0, mMap.getPolylines().size());
    }
}
