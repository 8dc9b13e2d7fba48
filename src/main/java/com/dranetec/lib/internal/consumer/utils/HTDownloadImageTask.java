package com.dranetec.lib.internal.consumer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.dranetec.lib.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Loads an image from a URL on a background thread and hands it to an optional view. Bitmaps are
 * shared through a static cache keyed by URL.
 */
public class HTDownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so a pending download does not keep the view alive. It stays null when the
     * context-only constructor is used.
     */
    private WeakReference<HTCircleImageView> bmImageWeakReference;
    private Context context;
    /***
     * Image cache, kept in insertion order.
     */
    private static HashMap<String, Bitmap> imageCache = new LinkedHashMap<>();

    public HTDownloadImageTask(HTCircleImageView bmImage, Context context) {
        this.bmImageWeakReference = new WeakReference<HTCircleImageView>(bmImage);
        this.context = context;
    }


    /**
     * setting only context for this image loader.
     * @param context
     */
    public HTDownloadImageTask(Context context) {
        this.context = context;
    }

    /**
     * This function is check a passed imgname is in cache or not.
     * If img is already is cache then get image file from cache
     * and return it or else return null
     * @param imgname
     * @return resource
     */
    public static Bitmap getImage(String imgname){
        // Returns null on a cache miss as well.
        if(imageCache.isEmpty()){
            return null;
        }
        return imageCache.get(imgname);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String url = urls[0];
        // A cache hit returns the scaled copy, not the full downloaded image.
        Bitmap bitmap=getImage(url);
        if(bitmap!=null){
            //img is already cache return it
            return bitmap;
        }
        //else download the image from server

        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
            if(bitmap!=null) {
                //resizing image before saving to cache
                int sizeInPx = (int) context.getResources().getDimension(R.dimen.profile_image);
                int new_width = 0;
                int new_height = 0;

                if ((bitmap.getWidth() > bitmap.getHeight())) {
                    new_width = sizeInPx;
                    float factor = (float) bitmap.getWidth() / (float) new_width;
                    new_height = (int) ((float) bitmap.getHeight() / factor);
                } else if (bitmap.getHeight() > bitmap.getWidth()) {

                    new_height = sizeInPx;
                    float factor = (float) bitmap.getHeight() / (float) new_height;
                    new_width = (int) ((float) bitmap.getWidth() / factor);
                } else {
                    new_height = sizeInPx;
                    new_width = sizeInPx;
                }
                // only the scaled copy goes to the cache, the downloaded image is returned
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, new_width, new_height, false);

                // removing oldest element in the cache
                if (imageCache.size() > 10) {
                    // The map keeps insertion order, so the first key is the oldest entry. The
                    // check runs before put, so the cache holds at most 11 images.
                    imageCache.remove(imageCache.keySet().iterator().next());
                }
                //putting newly downloaded image in cache
                if (imageCache != null) {
                    imageCache.put(urls[0], scaled);
                }
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        // bm is null when decoding or the download failed, and that null is passed to the view.
        if(bmImageWeakReference!=null&&bmImageWeakReference.get()!=null) {
            bmImageWeakReference.get().setImageBitmap(bm);
        }
    }
}
