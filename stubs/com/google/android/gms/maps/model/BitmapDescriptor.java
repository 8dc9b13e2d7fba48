// Stand-in for Google Maps Android API's BitmapDescriptor (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image for a marker or overlay: a bitmap, or an image resource decoded when it is needed.
 */
public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /**
     * @throws IllegalArgumentException when the resource is not a decodable bitmap
     */
    public Bitmap getBitmap(Resources resources) {
        if (mBitmap != null) {
            return mBitmap;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(resources, mResourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("Failed to decode image resource " + mResourceId);
        }
        return bitmap;
    }
}
