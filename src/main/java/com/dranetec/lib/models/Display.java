/*
 * Holds display text supplied in a JSON response for a status view: a status line, a last-updated
 * line and, when isWarning is set, the text for when the warning began. Gson fills the fields from
 * the snake_case keys, and the class only exposes getters.
 */
package com.dranetec.lib.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Display implements Serializable {

    /**
     * Read from the warning_since_text key; the value is a ready-made string, not a parsed time.
     */
    @SerializedName("warning_since_text")
    private String warningSinceTime;

    @SerializedName("status_text")
    private String statusText;

    @SerializedName("is_warning")
    boolean isWarning;

    @SerializedName("last_updated_text")
    String lastUpdatedText;

    public String getStatusText() {
        return statusText;
    }

    public boolean isWarning() {
        return isWarning;
    }

    public String getWarningSinceTime() {
        return warningSinceTime;
    }

    public String getLastUpdatedText() {
        return lastUpdatedText;
    }

    @Override
    public String toString() {
        return "Display{" +
                "warningSinceTime='" + warningSinceTime + '\'' +
                ", statusText='" + statusText + '\'' +
                ", isWarning=" + isWarning +
                ", lastUpdatedText='" + lastUpdatedText + '\'' +
                '}';
    }
}
