/*
 * Supplies the place selector's suggestions from two sources: stored recent places, read
 * synchronously, and a network search answered through a callback. Both wrap each Place in a
 * PlaceResult so the adapter can show them the same way. The search builds a GET URL from the
 * query and optional bias coordinates and sends it through the consumer client's network manager.
 * It then turns the Gson-parsed response into a list.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.network.DraneTecGetRequest;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.HTNetworkResponse;
import com.dranetec.lib.internal.consumer.models.RecentPlaceWithExpiryTime;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.Place;
import com.dranetec.lib.models.SuccessResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the place selector's suggestions come from: the recent places kept in UserPreferences,
 * and the DraneTec place search, nearest to the bias location first.
 */
public class PlaceResultHelper {

    private static final String TAG = "PlaceResultHelper";
    private static final String SEARCH_URL = "https://api.dranetec.com/api/v1/places/search/";

    /**
     * Up to max recent places, most recent first.
     */
    public static List<PlaceResult> getHistory(int max) {
        // A new list is built on each call, and a max of zero or less gives an empty list.
        List<PlaceResult> history = new ArrayList<>();
        List<RecentPlaceWithExpiryTime> recentPlaces = DraneTec.getConsumerClient().getUserPreferences().getRecentPlaces();
        // When nothing is stored, the result is an empty list, not null.
        if (recentPlaces == null)
            return history;
        for (RecentPlaceWithExpiryTime recentPlace : recentPlaces) {
            if (history.size() >= max)
                break;
            // Entries without a place are skipped and do not count toward max.
            if (recentPlace.getPlace() != null)
                history.add(new PlaceResult(recentPlace.getPlace()));
        }
        return history;
    }

    /**
     * Answers the matches of the query as a List of PlaceResult. A null bias leaves them unsorted.
     */
    public static void find(Context context, String query, final DraneTecCallback callback, LatLng bias) {
        // appendQueryParameter encodes the query, so spaces and symbols in typed text reach the
        // server intact.
        Uri.Builder url = Uri.parse(SEARCH_URL).buildUpon().appendQueryParameter("q", query);
        if (bias != null) {
            url.appendQueryParameter("lat", String.valueOf(bias.latitude))
                    .appendQueryParameter("lng", String.valueOf(bias.longitude));
        }
        DraneTecGetRequest<SearchResponse> request = new DraneTecGetRequest<>(TAG, context, url.toString(),
                DraneTecNetworkRequest.HTNetworkClient.HT_NETWORK_CLIENT_HTTP, SearchResponse.class,
                new HTNetworkResponse.Listener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        List<PlaceResult> results = new ArrayList<>();
                        for (Place place : response.results)
                            results.add(new PlaceResult(place));
                        // The success payload is the list of PlaceResult, in the order the server
                        // sent.
                        callback.onSuccess(new SuccessResponse(results));
                    }
                },
                new HTNetworkResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures reach the caller wrapped in an ErrorResponse.
                        callback.onError(new ErrorResponse(error));
                    }
                });
        // The request is queued here and find returns at once; the callback runs later, when the
        // network layer delivers the response.
        DraneTec.getConsumerClient().getNetworkManager().execute(context, request);
    }

    /**
     * Shape of the search response that Gson fills; only the results array is read.
     */
    static class SearchResponse {
        @SerializedName("results")
        List<Place> results;
    }
}
