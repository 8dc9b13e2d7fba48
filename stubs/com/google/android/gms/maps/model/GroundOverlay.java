// Stand-in for Google Maps Android API's GroundOverlay (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

/**
 * An image laid flat on the map at a position, sized in metres.
 */
public final class GroundOverlay {

    /**
     * The map's side of an overlay: taking it off.
     */
    public interface Host {
        void removeGroundOverlay(GroundOverlay overlay);
    }

    private final Host mHost;
    private final BitmapDescriptor mImage;
    private LatLng mPosition;
    private float mWidth;
    private float mTransparency;

    public GroundOverlay(Host host, GroundOverlayOptions options) {
        mHost = host;
        mImage = options.image;
        mPosition = options.position;
        mWidth = options.width;
    }

    public void remove() {
        mHost.removeGroundOverlay(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setDimensions(float width) {
        mWidth = width;
    }

    /**
     * The value is only stored, and nothing on screen changes, unlike the public overlay.
     */
    public void setTransparency(float transparency) {
        mTransparency = transparency;
    }
}
