/*
 * Formats each log line for the logging library by putting the SDK version, the publishable key
 * and the current user id ahead of the file location, code location, priority and message.
 */
package com.dranetec.lib.models;

import android.content.Context;

import com.dranetec.hyperlog.LogFormat;
import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.internal.common.util.HTTextUtils;

public class CustomLogFormat extends LogFormat {

    private transient Context context;

    public CustomLogFormat(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getFormattedLogMessage(String priority, String tag, String message, String timestamp, String memoryUsage, String fileLocation, String codeLocation) {
        // The tag is rebuilt on each call rather than cached when the formatter is constructed.
        String customizedTag = BuildConfig.SDK_VERSION_NAME + " " + DraneTec.getPublishableKey(context) + " SDKLog";
        // Placeholder kept when the context is null or no user id is set, so the line keeps the
        // same number of fields.
        String userId = "UserId";
        if (context != null && !HTTextUtils.isEmpty(DraneTec.getUserId())) {
            userId = DraneTec.getUserId();
        }
        return timestamp + " | " + customizedTag + " : " + fileLocation + " | " + codeLocation + " | " + userId + " | " + "[" + priority + "]" + ": " + message;
    }
}
