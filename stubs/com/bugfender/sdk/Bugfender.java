// Stand-in for the Bugfender remote log service (com.bugfender.sdk): its calls go to android.util.Log.
package com.bugfender.sdk;

import android.util.Log;

/**
 * Writes each line to the device log at once, so there is never a queue to send.
 */
public class Bugfender {
    private static boolean sForceEnabled;

    public static void i(String tag, String text) {
        Log.i(tag, text);
    }

    public static void e(String tag, String text) {
        Log.e(tag, text);
    }

    public static void setForceEnabled(boolean enabled) {
        sForceEnabled = enabled;
        Log.d("Bugfender", "force enabled: " + enabled);
    }

    /**
     * Uploads nothing, unlike Bugfender's forceSendOnce, which sends the logs it has queued.
     */
    public static void forceSendOnce() {
        Log.d("Bugfender", "send requested (force enabled: " + sForceEnabled + "); every line is already in the device log");
    }
}
