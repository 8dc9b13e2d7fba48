// Stand-in for Google Maps Android API's CameraPosition (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the point at the centre of the map's padded area and the zoom level.
 */
public final class CameraPosition {
    /**
     * No equals override, unlike the public class, so equal positions compare unequal.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
