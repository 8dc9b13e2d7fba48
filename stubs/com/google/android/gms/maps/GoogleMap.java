// Stand-in for Google Maps Android API's GoogleMap (com.google.android.gms.maps).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A map shown in a {@link SupportMapFragment}'s view. It keeps its markers, polylines, ground
 * overlays, camera, style, padding and my-location layer, and draws no tiles. Gestures on the view
 * act on it: a drag pans the camera, a tap hits the info window shown or the topmost marker under
 * it. Listeners are called on the main looper.
 */
public final class GoogleMap implements Marker.Host, Polyline.Host, GroundOverlay.Host {
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    private static final float DEFAULT_MARKER_DP = 48;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /**
         * @return true to consume the click; false to let the map show the marker's info window and
         * centre on it
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final int[] mPadding = new int[4];
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private MapStyleOptions mMapStyle;
    private boolean mMyLocationEnabled;
    private boolean mTrafficEnabled;
    private boolean mLoaded;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private final Runnable mCameraIdle = new Runnable() {
        @Override
        public void run() {
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        if (marker.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        if (overlay.getPosition() == null) {
            throw new IllegalArgumentException("Position must be specified");
        }
        mGroundOverlays.add(overlay);
        return overlay;
    }

    /**
     * Unlike the public map, which offers no marker or polyline getters, this stub hands out
     * copies of its lists, so changing a returned list leaves the map unchanged.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(this);
        cameraMoved();
    }

    /**
     * Moves the camera at once: there are no frames to animate through.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(mCamera, mPadding[0] + (getViewWidth() - mPadding[0] - mPadding[2]) / 2f,
                mPadding[1] + (getViewHeight() - mPadding[1] - mPadding[3]) / 2f, getDensity());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    /**
     * @return false when the style isn't a JSON array of rules, and the old style is kept
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        mMapStyle = style;
        return true;
    }

    /**
     * @throws SecurityException when turning the layer on without a location permission
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mView.getContext();
        if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * The flag is only stored, and no traffic layer is drawn, unlike the public map.
     */
    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The callback runs once the map's view has been laid out, or soon if it already has.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded && callback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    @Override
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        mMarkers.remove(marker);
    }

    @Override
    public void removePolyline(Polyline polyline) {
        mPolylines.remove(polyline);
    }

    @Override
    public void removeGroundOverlay(GroundOverlay overlay) {
        mGroundOverlays.remove(overlay);
    }

    /**
     * Shows the adapter's window or contents for the marker, else its title; a marker with none
     * of these shows no window.
     */
    @Override
    public void showInfoWindow(Marker marker) {
        if (!mMarkers.contains(marker) || !marker.isVisible()) {
            return;
        }
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents view is used as the whole window here, while the public map puts it
                // inside its default frame, so the measured size lacks that frame.
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // The default window here holds only the title, while the public map also shows the
        // marker's snippet under it.
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(mView.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        if (window == null) {
            return;
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mInfoWindowMarker = marker;
        mInfoWindowView = window;
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == mInfoWindowMarker) {
            mInfoWindowMarker = null;
            mInfoWindowView = null;
        }
    }

    int getViewWidth() {
        return mView.getWidth();
    }

    int getViewHeight() {
        return mView.getHeight();
    }

    int[] getPadding() {
        return mPadding.clone();
    }

    float getDensity() {
        return mView.getResources().getDisplayMetrics().density;
    }

    float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Called by the view once it has a size: the map is loaded, and the camera comes to rest.
     */
    void onLaidOut() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnMapLoadedCallback != null) {
                    mOnMapLoadedCallback.onMapLoaded();
                }
            }
        });
        cameraMoved();
    }

    /**
     * Only one-finger drags and taps are handled, so the pinch, double-tap, rotate and tilt
     * gestures of the public map do nothing here.
     */
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(mView.getContext()).getScaledTouchSlop();
                if (mDragging || Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                    pan(mDownX - event.getX(), mDownY - event.getY());
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mDragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    cameraMoved();
                } else {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void pan(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(mCamera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x + dx), Math.round(center.y + dy)));
        mCamera = new CameraPosition(target, mCamera.zoom);
    }

    private void onTap(float x, float y) {
        Projection projection = getProjection();
        if (mInfoWindowMarker != null) {
            RectF icon = iconBounds(projection, mInfoWindowMarker);
            float left = icon.centerX() - mInfoWindowView.getMeasuredWidth() / 2f;
            RectF window = new RectF(left, icon.top - mInfoWindowView.getMeasuredHeight(), left + mInfoWindowView.getMeasuredWidth(), icon.top);
            if (window.contains(x, y)) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
                }
                return;
            }
        }
        List<Marker> topFirst = new ArrayList<>(mMarkers);
        Collections.reverse(topFirst);
        Collections.sort(topFirst, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(b.getZIndex(), a.getZIndex());
            }
        });
        for (Marker marker : topFirst) {
            if (marker.isVisible() && iconBounds(projection, marker).contains(x, y)) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        hideInfoWindow(mInfoWindowMarker);
    }

    private RectF iconBounds(Projection projection, Marker marker) {
        Point point = projection.toScreenLocation(marker.getPosition());
        float width = DEFAULT_MARKER_DP * getDensity();
        float height = width;
        if (marker.getIcon() != null) {
            Bitmap bitmap = marker.getIcon().getBitmap();
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        float left = point.x - marker.getAnchorU() * width;
        float top = point.y - marker.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    private void cameraMoved() {
        if (mLoaded) {
            mHandler.removeCallbacks(mCameraIdle);
            mHandler.post(mCameraIdle);
        }
    }
}
