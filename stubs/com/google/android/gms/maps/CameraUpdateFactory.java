// Stand-in for Google Maps Android API's CameraUpdateFactory (com.google.android.gms.maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds only three of the Maps SDK's camera moves; zoomIn, scrollBy, newCameraPosition and the
 * rest are absent.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.getCameraPosition().zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return new CameraPosition(latLng, map.clampZoom(zoom));
            }
        };
    }

    /**
     * Fits the bounds, with {@code padding} pixels on each side, inside the map's padded view.
     *
     * @throws IllegalStateException on apply, when the map's view has not been laid out yet
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                if (map.getViewWidth() <= 0 || map.getViewHeight() <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                }
                return fit(map, bounds, padding);
            }
        };
    }

    private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int padding) {
        int[] mapPadding = map.getPadding();
        double availableWidth = Math.max(1, map.getViewWidth() - mapPadding[0] - mapPadding[2] - 2 * padding);
        double availableHeight = Math.max(1, map.getViewHeight() - mapPadding[1] - mapPadding[3] - 2 * padding);
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double zeroZoomSize = Projection.worldSize(0, map.getDensity());
        // Bounds crossing the 180th meridian leave zoomX unbounded and centre the camera on the
        // world's far side, unlike the Maps SDK, which fits them across the meridian.
        double zoomX = east > west ? log2(availableWidth / ((east - west) * zeroZoomSize)) : Double.MAX_VALUE;
        double zoomY = south > north ? log2(availableHeight / ((south - north) * zeroZoomSize)) : Double.MAX_VALUE;
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition(center, map.clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
