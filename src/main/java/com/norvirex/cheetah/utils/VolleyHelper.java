/*
 * Builds JSON bodies from values kept in SharedValues and from the signed-in Firebase user, then
 * posts them to server paths. Every public call ends in post, which appends the path to the base
 * URL, turns off retries and caching, and routes either the reply or a described error to the
 * callback. One Volley queue is held in a static field, bound to the application context, and
 * rebuilt only if that context changes. A body that fails to build calls onError at once and sends
 * nothing, except in tripBody, which throws instead.
 */
package com.norvirex.cheetah.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dranetec.lib.models.Place;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.norvirex.cheetah.R;
import com.norvirex.cheetah.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the Cheetah server at {@code R.string.cheetah_server_base}. Each method sends what
 * its caller stored in {@link SharedValues} just before the call. The constructor only keeps the
 * context, since activities build this in field initialisers, before they have a base context.
 */
public class VolleyHelper {

    /**
     * Shared by all instances. sQueueContext records which application context built the queue, so
     * getRequestQueue can tell when to rebuild it.
     */
    private static RequestQueue sRequestQueue;
    private static Context sQueueContext;

    private final Context mContext;

    public VolleyHelper(Context context) {
        mContext = context;
    }

    /**
     * Looks the signed-in user up by uid, then by the stored "phone_number".
     */
    public void searchUser(VolleyCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // The uid is read from Firebase Auth at call time, so a signed-in user is required.
            // The stored phone may be null, and JSONObject.put with a null value removes the key
            // rather than sending a null.
            body.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
            body.put("phone_number", SharedValues.getValue(mContext, "phone_number"));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        post("users/search/", body, callback);
    }

    /**
     * Registers the stored "user" with the stored "fcm" token.
     */
    public void regUser(VolleyCallback callback) {
        // The user is read back from the Gson JSON saved under "user". The token sent is the
        // separate "fcm" value, not the User's own fcmToken field.
        User user = SharedValues.getUserObject(mContext, "user");
        JSONObject body = new JSONObject();
        try {
            body.put("id", user.getId());
            body.put("name", user.getName());
            body.put("phone_number", user.getPhone());
            body.put("rating", user.getRating());
            body.put("fcm_token", SharedValues.getValue(mContext, "fcm"));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        post("users/register/", body, callback);
    }

    /**
     * Cabs near the stored "pickup_place", keyed "0", "1", … nearest first.
     */
    public void getNearbyCabs(VolleyCallback callback) {
        // The pickup place is the Gson JSON the caller saved as a Place. Only its coordinates go
        // into the body.
        Place pickUp = getPlace("pickup_place");
        JSONObject body = new JSONObject();
        try {
            body.put("latitude", pickUp.getLocation().getLatitude());
            body.put("longitude", pickUp.getLocation().getLongitude());
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        post("cabs/nearby/", body, callback);
    }

    /**
     * Books a trip for "cheetah_id" from "pickup_place" to "dropoff_place".
     */
    public void bookRide(VolleyCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("cheetah_id", SharedValues.getValue(mContext, "cheetah_id"));
            // Each key gets the prefix, giving pickup_latitude, pickup_longitude and
            // pickup_address, then the same three keys with dropoff_.
            putPlace(body, "pickup_", getPlace("pickup_place"));
            putPlace(body, "dropoff_", getPlace("dropoff_place"));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        post("trips/book/", body, callback);
    }

    /**
     * The status of the stored "trip_id".
     */
    public void getTripStatus(VolleyCallback callback) {
        post("trips/status/", tripBody(), callback);
    }

    /**
     * Cancels the stored "trip_id".
     */
    public void cancelTrip(VolleyCallback callback) {
        post("trips/cancel/", tripBody(), callback);
    }

    /**
     * Shared body for the status and cancel calls. Putting a String under a non-null fixed key
     * cannot raise JSONException, so the catch only wraps it unchecked instead of calling onError.
     */
    private JSONObject tripBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("trip_id", SharedValues.getValue(mContext, "trip_id"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    private Place getPlace(String key) {
        // Reads a Place that the caller stored as Gson JSON. A missing key gives null.
        return new Gson().fromJson(SharedValues.getValue(mContext, key), Place.class);
    }

    private static void putPlace(JSONObject body, String prefix, Place place) throws JSONException {
        body.put(prefix + "latitude", place.getLocation().getLatitude());
        body.put(prefix + "longitude", place.getLocation().getLongitude());
        body.put(prefix + "address", place.getAddress());
    }

    private void post(String path, JSONObject body, final VolleyCallback callback) {
        String url = mContext.getString(R.string.cheetah_server_base) + path;
        // The path is appended to the base URL resource as it is, with no separator added. With a
        // 10000 ms timeout and no retries, a stalled request reaches onError after about ten
        // seconds.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(describe(error));
                    }
                });
        // Bookings and registrations must not be sent twice by a retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turning off caching keeps Volley from storing the reply or answering a later request
        // from its cache.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * When the server replied, this reports its status, for example "HTTP 500". A timeout or a
     * lost connection has no network response, so the error's message is used, or its class name
     * such as TimeoutError when the message is null.
     */
    private static String describe(VolleyError error) {
        if (error.networkResponse != null) {
            return "HTTP " + error.networkResponse.statusCode;
        }
        return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
    }

    /**
     * The queue is rebuilt only when the application context differs from the one it was built
     * with. The old queue is stopped first so its threads end. Within one process the application
     * context stays the same, so one queue is reused.
     */
    private RequestQueue getRequestQueue() {
        Context appContext = mContext.getApplicationContext();
        if (sRequestQueue == null || sQueueContext != appContext) {
            if (sRequestQueue != null) {
                sRequestQueue.stop();
            }
            sRequestQueue = Volley.newRequestQueue(appContext);
            sQueueContext = appContext;
        }
        return sRequestQueue;
    }
}
