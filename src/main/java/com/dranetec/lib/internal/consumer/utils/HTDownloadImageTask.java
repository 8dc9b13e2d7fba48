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
        String urldisplay = urls[0];
        // A cache hit returns the scaled copy, not the full downloaded image.
        Bitmap mIcon1=getImage(urldisplay);
        if(mIcon1!=null){
            //img is already cache return it
            return mIcon1;
        }
        //else download the image from server

        try (InputStream in = new URL(urldisplay).openStream()) {
            mIcon1 = BitmapFactory.decodeStream(in);
            if(mIcon1!=null) {
                //resizing image before saving to cache
                int size_in_dp = (int) context.getResources().getDimension(R.dimen.profile_image);
                int new_width = 0;
                int new_height = 0;

                if ((mIcon1.getWidth() > mIcon1.getHeight())) {
                    new_width = size_in_dp;
                    float factor = (float) mIcon1.getWidth() / (float) new_width;
                    new_height = (int) ((float) mIcon1.getHeight() / factor);
                } else if (mIcon1.getHeight() > mIcon1.getWidth()) {

                    new_height = size_in_dp;
                    float factor = (float) mIcon1.getHeight() / (float) new_height;
                    new_width = (int) ((float) mIcon1.getWidth() / factor);
                } else {
                    new_height = size_in_dp;
                    new_width = size_in_dp;
                }
                // only the scaled copy goes to the cache, the downloaded image is returned
                Bitmap scaled = Bitmap.createScaledBitmap(mIcon1, new_width, new_height, false);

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
        return mIcon1;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        // bm is null when decoding or the download failed, and that null is passed to the view.
        if(bmImageWeakReference!=null&&bmImageWeakReference.get()!=null) {
            bmImageWeakReference.get().setImageBitmap(bm);
        }
    }
}
