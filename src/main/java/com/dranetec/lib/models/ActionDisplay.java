/*
 * Carries the display hints read from an action's "display" JSON object: a distance unit, a status
 * text, a lateness flag and a logo URL. Action.getDistanceUnit reads the unit from here, and all
 * four are exposed read-only.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActionDisplay implements Serializable {

    @SerializedName("distance_unit")
    private String distanceUnit;

    @SerializedName("status_text")
    private String statusText;

    @SerializedName("is_late")
    private boolean isLate;

    @SerializedName("account_logo")
    private String accountLogoUrl;

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isLate() {
        return isLate;
    }

    public String getAccountLogoUrl() {
        return accountLogoUrl;
    }
}
