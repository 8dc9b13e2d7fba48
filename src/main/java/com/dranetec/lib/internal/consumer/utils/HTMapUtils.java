package com.dranetec.lib.internal.consumer.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for all common stuff to be handled for MAPS
 */
public class HTMapUtils {
    private static final String TAG = "HTMapUtils";

    /**
     * Utility method to decode polyline from string
     * @param encodedString
     * @return
     */
    public static List<LatLng> decode(final String encodedString) {
        // Null or empty input gives null, not an empty list.
        if (HTTextUtils.isEmpty(encodedString))
            return null;
        int len = encodedString.length();
        List<LatLng> decoded = new ArrayList<>();
        int index = 0;
        int lat = 0, lng = 0;

        // Every point reads two complete values, latitude then longitude. Input must hold whole
        // pairs, or charAt runs past the end.
        while (index < len) {
            // Subtracting 64 and starting result at 1 cancel each other. Each continuation bit
            // left in a chunk is offset by the -1 of the next chunk, so the sum equals the plain
            // 5-bit concatenation.
            int b, shift = 0, result = 1;
            do {
                b = encodedString.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // An odd low bit marks a negative delta, for example result 3 gives -2. The deltas
            // accumulate into absolute values.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            shift = 0;
            result = 1;
            do {
                b = encodedString.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            // Values are stored scaled by 1e5, so 3850000 becomes 38.5.
            decoded.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return decoded;
    }

    /**
     * Utility to find bearing between
     * @param start
     * @param end
     * @return
     */
    public static float bearingBetweenLatLngs(LatLng start, LatLng end) {
        if (start == null) {
            // -1000 marks a missing start, since real bearings lie in -180..180.
            return -1000;
        }
        Location begin = convertLatLngToLocation(start);
        Location endL = convertLatLngToLocation(end);
        return begin.bearingTo(endL);
    }

    /**
     * Utility function to convevrt latlng location to location object
     * @param latLng
     * @return
     */
    public static Location convertLatLngToLocation(LatLng latLng) {
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }


    /**
     * Utility function to calculate anchor position based on current screen position
     * @param projection
     * @param marker
     * @param screen_width
     * @param screen_height
     * @return
     */
    public static float[] calculateAnchorPoints(Projection projection, Marker marker, int screen_width, int screen_height) {
        if (marker == null || projection == null)
            return null;
        float[] anchor = {0.5f, 0.5f};
        Point point = projection.toScreenLocation(marker.getPosition());
        // For width 1000, x below 375 gives 0 and x above 625 gives 1. Between these bounds, and
        // likewise for y with the quarter bands, the anchor stays centered at 0.5.
        if (point.x < 0.375 * screen_width) {
            anchor[0] = 0.0f;
        } else if (point.x > 0.625 * screen_width) {
            anchor[0] = 1.0f;
        }
        if (point.y < 0.25 * screen_height) {
            anchor[1] = 0.0f;
        } else if (point.y > 0.75 * screen_height) {
            anchor[1] = 1.0f;
        }
        return anchor;
    }

    public static Bitmap createBitmapFromView(Activity activity, View view) {
        // Returns null for a missing or finishing activity, or when any step throws.
        if (activity == null || activity.isFinishing()) return null;
        Bitmap bitmap = null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {

            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            // Layout must follow measure so the view has bounds before draw.
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            view.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            HyperLog.e(TAG, "Exception occurred while createBitmapFromView: " + e);
        }
        return bitmap;
    }

    public static Bitmap createBitmapFromDrawable(Activity activity, int rid) {
        // The drawable needs a positive intrinsic width and height, since the bitmap takes that
        // size.
        Drawable d = activity.getResources().getDrawable(rid);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Utility method to create ViewForMarker
     * @param activity
     * @param customView
     * @param customInfoWindowLayout
     * @return
     */
    public static Bitmap createViewForMarker(Activity activity, View customView, int customInfoWindowLayout) {
        // A custom view wins over the layout id; id 0 means no resource.
        if (customView != null) {
            return createBitmapFromView(activity, customView);
        } else if (customInfoWindowLayout != 0) {
            return createBitmapFromDrawable(activity, customInfoWindowLayout);
        }
        return null;
    }


    /**
     * This method finds two rectangles are overlapping are not.
     * @param aTopLeft - topleft point of on rectangle
     * @param aBottomRight - bottom right point of on rectangle
     * @param bTopLeft - topleft point of other rectangle
     * @param bBottomRight - bottom right point of other rectangle
     * @return true if they overlap
     */
    public static boolean isInfoWindowOverLapping(Point aTopLeft, Point aBottomRight, Point bTopLeft, Point bBottomRight) {

        // Edges are inclusive, so rectangles that only touch count as overlapping. Screen
        // coordinates are assumed, with y growing downward.
        if ((aTopLeft.x <= bBottomRight.x) && (aBottomRight.x >= bTopLeft.x)) {
            if ((aTopLeft.y <= bBottomRight.y) && (aBottomRight.y >= bTopLeft.y))
                return true;
        }
        return false;


    }
}
