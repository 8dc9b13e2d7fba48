// Stand-in for the maker's HyperLog library (com.dranetec.hyperlog), written from its callers: how a device log line reads.
package com.dranetec.hyperlog;

import android.content.Context;

/**
 * Formats one device log line. Subclasses override {@link #getFormattedLogMessage}.
 */
public class LogFormat {

    public LogFormat(Context context) {
    }

    public String getFormattedLogMessage(String priority, String tag, String message, String timestamp,
                                         String memoryUsage, String fileLocation, String codeLocation) {
        return timestamp + " | " + priority + "/" + tag + " | " + fileLocation + " | " + codeLocation
                + " | mem " + memoryUsage + " | " + message;
    }
}
