// Stand-in for Google Maps Android API's Projection (com.google.android.gms.maps).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Turns points on the earth into pixels on the map's view and back, for the camera at the time
 * it was made (Web Mercator; a world 256 dp wide at zoom 0, doubling with each zoom level).
 */
public final class Projection {
    static final double TILE_DP = 256;

    private final double mTargetX;
    private final double mTargetY;
    private final double mWorldSize;
    private final float mCenterX;
    private final float mCenterY;

    Projection(CameraPosition camera, float centerX, float centerY, float density) {
        mWorldSize = worldSize(camera.zoom, density);
        mTargetX = worldX(camera.target.longitude) * mWorldSize;
        mTargetY = worldY(camera.target.latitude) * mWorldSize;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude) * mWorldSize - mTargetX + mCenterX;
        double y = worldY(location.latitude) * mWorldSize - mTargetY + mCenterY;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - mCenterX + mTargetX) / mWorldSize;
        double y = (point.y - mCenterY + mTargetY) / mWorldSize;
        return new LatLng(latitude(y), longitude(x));
    }

    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top; clamped to the Mercator range. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
