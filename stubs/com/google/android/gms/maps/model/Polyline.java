// Stand-in for Google Maps Android API's Polyline (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of connected points on a map.
 */
public final class Polyline {

    /**
     * The map's side of a polyline: taking it off.
     */
    public interface Host {
        void removePolyline(Polyline polyline);
    }

    private final Host mHost;
    private final List<LatLng> mPoints;
    private int mColor;
    private float mWidth;
    private List<PatternItem> mPattern;

    public Polyline(Host host, PolylineOptions options) {
        mHost = host;
        mPoints = new ArrayList<>(options.points);
        mColor = options.color;
        mWidth = options.width;
        mPattern = options.pattern;
    }

    public void remove() {
        mHost.removePolyline(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }
}
