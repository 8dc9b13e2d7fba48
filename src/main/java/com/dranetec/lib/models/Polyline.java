/*
 * Gson holder for one encoded route string; this class gives it no accessor.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * An action's route as the server sends it: {"time_aware_polyline": "..."}.
 */
public class Polyline {

    @SerializedName("time_aware_polyline")
    private String timeAwarePolyline;
}
