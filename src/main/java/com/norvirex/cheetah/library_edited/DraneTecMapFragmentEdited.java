/*
 * Hosts a Google map together with one use case fragment in its bottom container and goes between
 * them. setUseCaseType builds the chosen use case, detaches the previous one and remembers its
 * type for the back button, and hands the new one the shared adapter and callback. The use case
 * then drives the map through MapFragmentView calls that add markers, routes and camera moves.
 * Marker and pulse state live in an HTMapModel keyed by KeyPair, and route points are kept so
 * bindMapBound can fit the camera to everything drawn. Style, adapter and the loaded notice wait
 * for onMapReady.
 */
package com.norvirex.cheetah.library_edited;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.HTMapModel;
import com.dranetec.lib.internal.consumer.models.HTMarker;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.internal.consumer.view.PlaceSelector.PlaceSelector;
import com.dranetec.lib.internal.consumer.view.TouchableWrapper;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.placeline.Placeline;
import com.dranetec.lib.placeline.PlacelineActivitySummaryView;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.UseCase.LocationSharing.LocationSharingView;
import com.dranetec.lib.tracking.UseCase.OrderTracking.OrderTrackingView;
import com.dranetec.lib.tracking.UseCase.Transport.TransportTrackingView;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.model.DirectionsResult;
import com.norvirex.cheetah.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The map screen that hosts one use case (a {@link BaseView}) in its bottom panel. It draws the
 * markers and routes the use case asks for, routes map events back to it, and reports to the
 * caller's {@link MapFragmentCallback}.
 */
public class DraneTecMapFragmentEdited extends Fragment implements MapFragmentView, OnMapReadyCallback,
        PlaceSelector.ButtonListener, PlaceSelector.PlaceSelectorViewListener {

    /**
     * Route line width in dp, converted by dp() when drawn.
     */
    private static final int ROUTE_WIDTH_DP = 4;
    /**
     * Gap kept between fitted points and the map edge; 48dp is 144 px on a density-3 screen.
     */
    private static final int BOUNDS_PADDING_DP = 48;
    /**
     * Zoom used when the camera centres on one point instead of fitting bounds.
     */
    private static final float SINGLE_POINT_ZOOM = 16f;
    /**
     * Ground width of the pulse circle in metres; the animation grows it from 0 to this.
     */
    private static final float PULSE_SIZE_METERS = 120f;

    /**
     * Null until onMapReady; map calls check it because use cases can call in before the map
     * exists.
     */
    private GoogleMap mGoogleMap;
    /**
     * Holds the drawn markers by KeyPair, the automatic camera fitting flag and whether the first
     * camera placement is done.
     */
    private final HTMapModel mMapModel = new HTMapModel();
    private DraneTecMapAdapter mMapAdapter;
    private MapFragmentCallback mMapCallback;
    /**
     * The use case now shown; mCustomView keeps the caller's own view for the CUSTOM type even
     * while another type is shown.
     */
    private BaseView mBaseView;
    private BaseView mCustomView;
    /**
     * Type of the use case replaced last, for the back button; -1 means none.
     */
    private int mPreviousType = -1;
    /**
     * Raw resource id of a map style; 0 means none set.
     */
    private int mMapStyleRes;
    /**
     * Remembers a my-location request so applyMapAdapter can apply it once the map is ready.
     */
    private boolean mMyLocationWanted;
    /**
     * Keeps onMapLoadedCallback to one call, whichever of onMapReady and setMapCallback completes
     * the pair first.
     */
    private boolean mMapLoadedSent;

    private Polyline mRoutePolyline, mExpectedPolyline;
    /**
     * Copies of the drawn route points, since bindMapBound fits to them and each redraw starts
     * from them.
     */
    private final List<LatLng> mRoutePoints = new ArrayList<>();
    private final List<LatLng> mExpectedPoints = new ArrayList<>();
    /**
     * Last icon source per marker key, a View or a resource id, used to skip rebuilding an
     * unchanged resource icon.
     */
    private final HashMap<KeyPair, Object> mIconSources = new HashMap<>();

    private ImageButton mBackButton, mResetBoundsButton;
    private ImageView mChooseOnMapMarker;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dranetec_map_fragment, container, false);
        ((TouchableWrapper) view.findViewById(R.id.map_touch_wrapper)).setTouchAction(this);
        mBackButton = view.findViewById(R.id.map_back_button);
        mResetBoundsButton = view.findViewById(R.id.reset_bounds_button);
        mChooseOnMapMarker = view.findViewById(R.id.choose_on_map_marker);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMapBackButtonClicked();
            }
        });
        mResetBoundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResetBoundsButton.setVisibility(View.GONE);
                // Forcing a fit also turns automatic fitting back on.
                bindMapBound(true);
            }
        });

        // A map fragment the child manager already restored is reused; a new one is added only on
        // first creation.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        }
        // onMapReady arrives later, after this view has been returned.
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Style and adapter set before the map existed are applied now.
        applyMapStyle();
        applyMapAdapter();
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Untagged markers return false and keep the map's default click handling; tagged
                // ones are consumed even with no use case attached.
                if (!(marker.getTag() instanceof KeyPair)) {
                    return false;
                }
                if (mBaseView != null) {
                    mBaseView.onMarkerClick((KeyPair) marker.getTag(), marker);
                }
                return true;
            }
        });
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (mBaseView != null && marker.getTag() instanceof KeyPair) {
                    mBaseView.onMarkerInfoWindowClick((KeyPair) marker.getTag());
                    // Showing it again makes the map render the window anew, so changes the use
                    // case made appear.
                    marker.showInfoWindow();
                }
            }
        });
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The adapter's view comes first, the use case's model view only when the adapter
                // gives null; null from both falls through to getInfoContents, which also gives
                // null, so the map draws its default window.
                View view = getMapAdapter().getInfoWindowOfMarker(marker);
                if (view == null && mBaseView != null && marker.getTag() instanceof KeyPair) {
                    MarkerModel model = mBaseView.getInfoWindowModel((KeyPair) marker.getTag());
                    view = model == null ? null : model.getView();
                }
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mBaseView != null && mGoogleMap != null) {
                    // Reports the camera's centre each time movement stops.
                    mBaseView.onCameraIdle(mGoogleMap.getCameraPosition().target);
                }
            }
        });
        // The adapter may give a starting camera; null leaves the map's default.
        CameraUpdate initialState = getMapAdapter().getMapFragmentInitialState(getContext());
        if (initialState != null) {
            googleMap.moveCamera(initialState);
        }
        // Sent here and from setMapCallback, since either may come last.
        sendMapLoaded();
    }

    // region Members the app calls

    public void setMapStyle(int rawRes) {
        // Stored so a style set before the map exists is applied in onMapReady.
        mMapStyleRes = rawRes;
        applyMapStyle();
    }

    public void setMapAdapter(DraneTecMapAdapter mapAdapter) {
        mMapAdapter = mapAdapter;
        if (mBaseView != null) {
            // The current use case gets the new adapter too, then the map applies it if it exists.
            mBaseView.setMapAdapter(mapAdapter);
        }
        applyMapAdapter();
    }

    @Override
    public void setMapCallback(MapFragmentCallback mapCallback) {
        mMapCallback = mapCallback;
        if (mBaseView != null) {
            mBaseView.setMapCallback(mapCallback);
        }
        // The loaded notice goes out now if the map was already ready.
        sendMapLoaded();
    }

    /**
     * Makes the caller's view the CUSTOM use case and shows it.
     */
    public BaseView setUseCase(BaseView baseView) {
        // Kept so the CUSTOM type and the back button can return to this view.
        mCustomView = baseView;
        return setUseCaseType(Type.CUSTOM);
    }

    /**
     * Builds a new view for each built-in type on every call, so choosing the same built-in type
     * again replaces the one shown; only CUSTOM can return the view already shown, which is then
     * left as is. Returns null with no change when CUSTOM has no view, and an unknown type throws.
     */
    @Override
    public BaseView setUseCaseType(int type) {
        BaseView view;
        switch (type) {
            case Type.ORDER_TRACKING:
                view = OrderTrackingView.getInstance();
                break;
            case Type.TRANSPORT:
                view = TransportTrackingView.getInstance();
                break;
            case Type.LIVE_LOCATION_SHARING:
                view = LocationSharingView.getInstance();
                break;
            case Type.PLACELINE:
                view = Placeline.newInstance();
                break;
            case Type.PLACELINE_SUMMARY:
                view = PlacelineActivitySummaryView.newInstance();
                break;
            case Type.PLACE_SELECTOR:
                // The selector starts at the camera's centre, or with null while the map is not
                // ready.
                view = PlaceSelectorEdited.newInstance(mGoogleMap == null ? null : mGoogleMap.getCameraPosition().target);
                break;
            case Type.CUSTOM:
                view = mCustomView;
                break;
            default:
                throw new IllegalArgumentException("Unknown use case type " + type);
        }
        if (view == null) {
            return null;
        }
        if (view != mBaseView) {
            if (mBaseView != null) {
                // The outgoing type is saved before the view is detached so the back button can
                // restore it.
                mPreviousType = mBaseView.getType();
                mBaseView.detachView();
            }
            // Type, adapter and callback are set before the fragment is added, so they are in
            // place when its view is created.
            view.setType(type);
            view.setMapAdapter(getMapAdapter());
            view.setMapCallback(getMapCallback());
            mBaseView = view;
            // A new use case turns automatic camera fitting back on even if the user had moved the
            // map.
            mMapModel.setShouldBindView(true);
            addBottomFragment(view);
        }
        return view;
    }

    public void setMyLocationEnabled() {
        // The request is kept so applyMapAdapter repeats it once the map exists; without the
        // location permission nothing happens now.
        mMyLocationWanted = true;
        if (mGoogleMap != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
            // The map comes to the rider's position, the last one that the SDK has fixed.
            DraneTecLocation location = DraneTec.getSavedCurrentLocation();
            // Null when the SDK has no saved location; the camera then stays where it is.
            if (location != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location.getLatLng(), SINGLE_POINT_ZOOM));
            }
        }
    }

    /**
     * Draws the first route of a Directions API result and fits the camera to it.
     */
    public void addDirectionResult(DirectionsResult result) {
        List<LatLng> points = new ArrayList<>();
        // The result must hold at least one route; only the first route's overview polyline is
        // decoded and its points turned into Android map LatLngs.
        for (com.google.maps.model.LatLng point : result.routes[0].overviewPolyline.decodePath()) {
            points.add(new LatLng(point.lat, point.lng));
        }
        // True fits the camera to the whole drawing at once.
        addRoutePolyline(points, true);
    }

    // endregion

    // region MapFragmentView

    @Override
    public void addBottomFragment(Fragment fragment) {
        // commitAllowingStateLoss does not throw when the swap happens after state is saved,
        // though such a swap can be lost when the fragment is restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bottom_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@Type int viewType) {
        if (mMapCallback != null) {
            mMapCallback.onBottomBaseViewCreated(viewType);
        }
    }

    @Override
    public void onViewDestroyed(@Type int viewType) {
        // Leaving the place selector hides its centre pin.
        if (viewType == Type.PLACE_SELECTOR) {
            hideChooseOnMapMarkerImage();
        }
    }

    @Override
    public Marker addOrUpdateMarker(MarkerModel model) {
        // Returns null and draws nothing while the map is not ready or the model has no position.
        if (mGoogleMap == null || model == null || model.getLatLng() == null) {
            return null;
        }
        KeyPair key = model.getPair();
        // The default anchor is bottom centre, so the tip of the icon sits on the point.
        float[] anchor = model.getAnchor() != null ? model.getAnchor() : new float[]{0.5f, 1f};
        BitmapDescriptor icon = null;
        // The source is the model's View when it has one, else its boxed resource id, and serves
        // to detect icon changes.
        Object source = model.getView() != null ? model.getView() : Integer.valueOf(model.getResource());
        Marker marker = mMapModel.getMarker(key);
        // The icon is rebuilt for a new marker, always for a View source, and for a resource id
        // that differs from last time; updating a marker with the same resource only moves it.
        if (marker == null || model.getView() != null || !source.equals(mIconSources.get(key))) {
            Bitmap bitmap = HTMapUtils.createViewForMarker(getActivity(), model.getView(), model.getResource());
            // A null bitmap leaves icon null, so a new marker gets the map's default pin and an
            // existing one keeps its icon.
            icon = bitmap == null ? null : BitmapDescriptorFactory.fromBitmap(bitmap);
            mIconSources.put(key, source);
        }
        if (marker == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(model.getLatLng())
                    .anchor(anchor[0], anchor[1])
                    .rotation(model.getRotation())
                    .zIndex(model.getZIndex());
            if (icon != null) {
                options.icon(icon);
            }
            marker = mGoogleMap.addMarker(options);
            // The KeyPair tag lets the listeners set in onMapReady route clicks and info windows
            // back to the use case.
            marker.setTag(key);
            mMapModel.addMarker(key, marker, anchor);
            // Opens the info window at once when the use case has a model for this key; this
            // happens on creation only, not on updates.
            if (mBaseView != null && mBaseView.getInfoWindowModel(key) != null) {
                marker.showInfoWindow();
            }
        } else {
            marker.setPosition(model.getLatLng());
            marker.setRotation(model.getRotation());
            marker.setZIndex(model.getZIndex());
            marker.setAnchor(anchor[0], anchor[1]);
            if (icon != null) {
                marker.setIcon(icon);
            }
        }
        // The pulse follows every update and is added, moved or removed according to
        // model.isAnimate().
        updatePulse(mMapModel.getHTMarker(key), model);
        return marker;
    }

    @Override
    public Marker addCustomMarker(MarkerModel model) {
        // Custom markers share the key space and update path of all other markers.
        return addOrUpdateMarker(model);
    }

    @Override
    public void removeMarker(MarkerModel model) {
        if (model == null) {
            return;
        }
        KeyPair key = model.getPair();
        // The icon cache entry goes too, so a later marker with this key rebuilds its icon.
        mIconSources.remove(key);
        HTMarker htMarker = mMapModel.removeHTMarker(key);
        if (htMarker != null) {
            // The pulse animation is stopped and its overlay removed before the marker itself.
            stopPulse(htMarker);
            if (htMarker.getMarker() != null) {
                htMarker.getMarker().remove();
            }
        }
    }

    @Override
    public void clearMap() {
        // Pulses are stopped first, while the model still lists the markers that own them.
        for (HTMarker htMarker : mMapModel.getHTMarkers()) {
            stopPulse(htMarker);
        }
        mMapModel.clearAllHTMarker();
        mIconSources.clear();
        // Null lists clear both routes and their stored points; false leaves the camera where it
        // is.
        addRoutePolyline(null, false);
        addExpectedRoutePolyline(null);
    }

    @Override
    public void clearView() {
        clearMap();
    }

    @Override
    public void moveCamera(LatLng location) {
        if (mGoogleMap == null || location == null) {
            return;
        }
        // Only the first placement zooms to SINGLE_POINT_ZOOM; later moves keep the zoom the user
        // chose.
        if (mMapModel.isInitialLocationPlaced()) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, SINGLE_POINT_ZOOM));
            mMapModel.setInitialLocationPlaced(true);
        }
    }

    /**
     * Draws the route (a null or empty list removes it), solid in the adapter's route colour.
     */
    @Override
    public void addRoutePolyline(List<LatLng> points, boolean fit) {
        // Stored points are replaced, not added to, so each call draws the whole route.
        mRoutePoints.clear();
        if (points != null) {
            mRoutePoints.addAll(points);
        }
        // The old line is removed and drawn again from the stored points on every call.
        mRoutePolyline = drawPolyline(mRoutePolyline, mRoutePoints, false);
        if (fit) {
            bindMapBound(true);
        }
    }

    /**
     * Draws the route still ahead (a null or empty list removes it) in the adapter's pattern.
     */
    @Override
    public void addExpectedRoutePolyline(List<LatLng> pointsList) {
        mExpectedPoints.clear();
        if (pointsList != null) {
            mExpectedPoints.addAll(pointsList);
        }
        mExpectedPolyline = drawPolyline(mExpectedPolyline, mExpectedPoints, true);
    }

    /**
     * Fits the camera to every marker and route on the map. Without {@code fit} it does so only
     * while the user has not moved the map by hand.
     */
    @Override
    public void bindMapBound(boolean fit) {
        // For example, after a touch clears the flag, bindMapBound() does nothing while
        // bindMapBound(true) fits and sets the flag again.
        if (!fit && !mMapModel.isShouldBindView()) {
            return;
        }
        mMapModel.setShouldBindView(true);
        // Points come from the route, the expected route and every marker position.
        List<LatLng> points = new ArrayList<>(mRoutePoints);
        points.addAll(mExpectedPoints);
        for (HTMarker htMarker : mMapModel.getHTMarkers()) {
            if (htMarker.getMarker() != null) {
                points.add(htMarker.getMarker().getPosition());
            }
        }
        setMapBoundsLatLng(points);
    }

    @Override
    public void bindMapBound() {
        bindMapBound(false);
    }

    @Override
    public void setMapBoundsLatLng(List<LatLng> points) {
        if (mGoogleMap == null || points == null || points.isEmpty()) {
            return;
        }
        // One point gives bounds of zero size, so the camera centres on it at the fixed zoom
        // instead.
        if (points.size() == 1) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), SINGLE_POINT_ZOOM));
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Padding is converted from dp: 48dp at density 2.0 is 96 px on each side.
        final CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(builder.build(), dp(BOUNDS_PADDING_DP));
        try {
            mGoogleMap.moveCamera(bounds);
        } catch (IllegalStateException notLaidOut) {
            // The map has no size before its first layout; it fits once it has one.
            mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mGoogleMap.moveCamera(bounds);
                }
            });
        }
        // Marks the first placement done so moveCamera keeps the zoom from here on, even when the
        // fit was put off until the map loads.
        mMapModel.setInitialLocationPlaced(true);
    }

    @Override
    public void showBackButton() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackButton() {
        mBackButton.setVisibility(View.GONE);
    }

    @Override
    public void showChooseOnMapMarkerImage() {
        mChooseOnMapMarker.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideChooseOnMapMarkerImage() {
        // Null-checked, unlike the other show and hide calls, so it does nothing before
        // onCreateView has run.
        if (mChooseOnMapMarker != null) {
            mChooseOnMapMarker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorButtonClicked() {
        if (mBaseView != null) {
            // The error button asks the current use case to reload its views.
            mBaseView.refreshViews();
        }
    }

    // endregion

    // region TouchableWrapper.TouchAction

    /**
     * A hand on the map stops the automatic fitting of the camera until the reset button is used.
     */
    @Override
    public void onTouchDown() {
        mMapModel.setShouldBindView(false);
        // The reset button appears only when the adapter allows it, and on every touch it takes
        // the adapter's icon and tint.
        if (getMapAdapter().showResetBoundButton()) {
            mResetBoundsButton.setImageResource(getMapAdapter().getResetBoundsButtonIcon(getContext()));
            ImageViewCompat.setImageTintList(mResetBoundsButton, ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), getMapAdapter().getBoundButtonTintColor())));
            mResetBoundsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTouchUp() {
    }

    // endregion

    // region Place selector listeners

    @Override
    public void onItemClicked(Place place) {
        hideChooseOnMapMarkerImage();
        hideBackButton();
        if (mMapCallback != null) {
            // The chosen place goes to the caller as the expected place.
            mMapCallback.onExpectedPlaceSelected(place);
        }
    }

    @Override
    public void onMyLocationClicked(Place place) {
        // Picking the current location is handled exactly like picking a listed place.
        onItemClicked(place);
    }

    @Override
    public void OnBackButtonClicked() {
        hideChooseOnMapMarkerImage();
        hideBackButton();
    }

    @Override
    public void onChooseOnMapClicked() {
    }

    @Override
    public void onPlaceSelectorViewShown() {
    }

    @Override
    public void onPlaceSelectorViewClosed() {
        hideChooseOnMapMarkerImage();
    }

    // endregion

    /**
     * The map's back button: the use case handles it first (the place selector leaves
     * choose-on-map); otherwise the use case shown before this one comes back.
     */
    private void onMapBackButtonClicked() {
        hideBackButton();
        // A use case that returns true has handled the press itself, and no earlier use case is
        // restored.
        if (mBaseView != null && mBaseView.onBackButtonClicked()) {
            return;
        }
        // With no earlier use case (-1) the press only hides the button; for example,
        // PLACE_SELECTOR shown after ORDER_TRACKING goes back to ORDER_TRACKING and saves
        // PLACE_SELECTOR, so a second back switches again.
        if (mPreviousType >= 0 && mPreviousType != Type.CUSTOM) {
            setUseCaseType(mPreviousType);
        } else if (mPreviousType == Type.CUSTOM) {
            setUseCase(mCustomView);
        }
    }

    private DraneTecMapAdapter getMapAdapter() {
        // Creates a default adapter once and keeps it until setMapAdapter replaces it.
        if (mMapAdapter == null) {
            mMapAdapter = new DraneTecMapAdapter(getContext());
        }
        return mMapAdapter;
    }

    private MapFragmentCallback getMapCallback() {
        // The default is stored in mMapCallback, so afterwards a callback counts as set for
        // onViewCreated and sendMapLoaded.
        if (mMapCallback == null) {
            mMapCallback = new MapFragmentCallback();
        }
        return mMapCallback;
    }

    private void sendMapLoaded() {
        // Needs both the map and a callback; the flag keeps it to once per fragment instance.
        if (!mMapLoadedSent && mGoogleMap != null && mMapCallback != null) {
            mMapLoadedSent = true;
            mMapCallback.onMapLoadedCallback(getContext(), mGoogleMap);
        }
    }

    private void applyMapStyle() {
        // 0 means no style; the style is loaded from the raw resource on each call.
        if (mGoogleMap != null && mMapStyleRes != 0) {
            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), mMapStyleRes));
        }
    }

    private void applyMapAdapter() {
        if (mGoogleMap == null || getContext() == null) {
            return;
        }
        DraneTecMapAdapter adapter = getMapAdapter();
        int[] padding = adapter.getMapPadding(getContext());
        // Padding comes as left, top, right, bottom, the order GoogleMap.setPadding takes, so the
        // array needs four entries.
        mGoogleMap.setPadding(padding[0], padding[1], padding[2], padding[3]);
        mGoogleMap.setTrafficEnabled(adapter.showTrafficLayer());
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(adapter.setMyLocationButtonEnabled(getContext()));
        // An earlier request or the adapter can turn on my-location; MyDraneTecMapAdapter, for
        // one, always answers true.
        if (mMyLocationWanted || adapter.setMyLocationEnabled(getContext())) {
            setMyLocationEnabled();
        }
    }

    private Polyline drawPolyline(Polyline polyline, List<LatLng> points, boolean patterned) {
        if (polyline != null) {
            // The previous line is always removed, so an empty list just erases it and returns
            // null.
            polyline.remove();
        }
        if (mGoogleMap == null || points.isEmpty()) {
            return null;
        }
        PolylineOptions options = new PolylineOptions()
                .addAll(points)
                .color(ContextCompat.getColor(getContext(), getMapAdapter().getRoutePolylineColor()))
                .width(dp(ROUTE_WIDTH_DP));
        // Only the expected route is patterned; the travelled route stays solid.
        if (patterned) {
            options.pattern(getMapAdapter().getRoutePolylinePattern());
        }
        return mGoogleMap.addPolyline(options);
    }

    /**
     * An animated marker gets a pulsing circle under it in the adapter's pulse colour.
     */
    private void updatePulse(HTMarker htMarker, MarkerModel model) {
        if (htMarker == null) {
            return;
        }
        // A model that stops animating loses its pulse.
        if (!model.isAnimate()) {
            stopPulse(htMarker);
            return;
        }
        GroundOverlay pulse = htMarker.getHeroMarkerPulse();
        // An existing pulse only moves with the marker; its animation keeps running.
        if (pulse != null) {
            pulse.setPosition(model.getLatLng());
            return;
        }
        final GroundOverlay overlay = mGoogleMap.addGroundOverlay(new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(pulseCircle()))
                .position(model.getLatLng(), PULSE_SIZE_METERS));
        // Over each 2000 ms cycle the circle grows from 0 to 120 m while its transparency rises
        // from 0 to 1; halfway it is 60 m wide and half transparent, then it starts again at zero.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                overlay.setDimensions(PULSE_SIZE_METERS * fraction);
                overlay.setTransparency(fraction);
            }
        });
        animator.start();
        // Overlay and animator are stored on the marker so stopPulse can cancel and remove them.
        htMarker.setHeroMarkerPulse(overlay);
        htMarker.setValueAnimator(animator);
        htMarker.setAnimate(true);
    }

    private void stopPulse(HTMarker htMarker) {
        // Each part is checked for null, so on a marker with no pulse this only clears the animate
        // flag.
        if (htMarker.getValueAnimator() != null) {
            htMarker.getValueAnimator().cancel();
            htMarker.setValueAnimator(null);
        }
        if (htMarker.getHeroMarkerPulse() != null) {
            htMarker.getHeroMarkerPulse().remove();
            htMarker.setHeroMarkerPulse(null);
        }
        htMarker.setAnimate(false);
    }

    private Bitmap pulseCircle() {
        // A 48dp square bitmap with a filled circle touching its edges, which the overlay scales
        // to its ground width.
        int size = dp(48);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), getMapAdapter().getPulseColor()));
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 4dp at density 1.5 gives 6 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
