// Stand-in for Google Maps Android API's GroundOverlayOptions (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng position;
    float width;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /**
     * @param width the overlay's width in metres; its height follows the image's aspect ratio
     */
    public GroundOverlayOptions position(LatLng location, float width) {
        this.position = location;
        this.width = width;
        return this;
    }
}
