// Stand-in for the maker's HyperLog library (com.dranetec.hyperlog), written from its callers: logging that also keeps device logs for upload.
package com.dranetec.hyperlog;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dranetec.hyperlog.error.HLErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Every call at or above the log level (WARN until {@link #setLogLevel} says otherwise) goes to
 * {@link Log}; once {@link #initialize} has run it is also kept, formatted, as a device log in
 * SQLite until {@link #pushLogs} uploads it.
 */
public class HyperLog {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    /** Logs per upload batch, as counted by {@link #getDeviceLogBatchCount()}. */
    private static final int BATCH_SIZE = 5000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static int sLogLevel = WARN;
    private static LogFormat sLogFormat;
    private static DeviceLogDatabase sDatabase;
    private static RequestQueue sRequestQueue;
    private static String sUrl;
    private static Context sContext;

    /**
     * Opens the device log store of the application, and formats device logs with
     * {@code logFormat} from now on.
     */
    public static synchronized void initialize(Context context, LogFormat logFormat) {
        Context appContext = context.getApplicationContext();
        sLogFormat = logFormat;
        if (appContext != sContext) {
            sContext = appContext;
            sDatabase = new DeviceLogDatabase(appContext);
            sRequestQueue = Volley.newRequestQueue(appContext);
        }
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setURL(String url) {
        sUrl = url;
    }

    public static void d(String tag, String message) {
        log(DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(WARN, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(ERROR, tag, message, throwable);
    }

    public static void exception(String tag, String message) {
        log(ERROR, tag, message, null);
    }

    public static void exception(String tag, Throwable throwable) {
        log(ERROR, tag, String.valueOf(throwable), throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        log(ERROR, tag, message, throwable);
    }

    public static boolean hasPendingDeviceLogs() {
        DeviceLogDatabase database = sDatabase;
        return database != null && database.count() > 0;
    }

    /**
     * @return how many batches of {@value #BATCH_SIZE} logs are waiting, counting a part batch
     */
    public static int getDeviceLogBatchCount() {
        DeviceLogDatabase database = sDatabase;
        return database == null ? 0 : (int) ((database.count() + BATCH_SIZE - 1) / BATCH_SIZE);
    }

    /**
     * Uploads every waiting device log, one line each, in one POST to the URL set by
     * {@link #setURL}, with the given headers; gzipped when {@code compress}. On a 2xx reply the
     * uploaded logs are deleted and {@code callback} gets the reply body; otherwise they stay and
     * it gets the error.
     */
    public static void pushLogs(Context context, HashMap<String, String> headers, boolean compress, final HLCallback callback) {
        final DeviceLogDatabase database = sDatabase;
        final RequestQueue requestQueue = sRequestQueue;
        if (database == null || sUrl == null) {
            callback.onError(new HLErrorResponse(-1, database == null ? "HyperLog is not initialized" : "No URL set"));
            return;
        }
        List<String> lines = new ArrayList<>();
        final long lastId = database.readAll(lines);
        if (lines.isEmpty()) {
            callback.onError(new HLErrorResponse(-1, "No pending device logs"));
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        final byte[] body;
        try {
            body = compress ? gzip(text.toString().getBytes(UTF_8)) : text.toString().getBytes(UTF_8);
        } catch (IOException e) {
            callback.onError(new HLErrorResponse(-1, "Could not compress logs: " + e));
            return;
        }
        final Map<String, String> requestHeaders = new HashMap<>(headers);
        if (compress) {
            requestHeaders.put("Content-Encoding", "gzip");
        }
        Request<String> request = new StringRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                database.deleteUpTo(lastId);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                callback.onError(new HLErrorResponse(response != null ? response.statusCode : -1,
                        response != null && response.data != null ? new String(response.data, UTF_8) : String.valueOf(error)));
            }
        }) {
            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "text/plain; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return requestHeaders;
            }
        };
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private static void log(int priority, String tag, String message, Throwable throwable) {
        if (priority < sLogLevel) {
            return;
        }
        String text = throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(priority, tag, text);
        DeviceLogDatabase database = sDatabase;
        LogFormat format = sLogFormat;
        if (database == null) {
            return;
        }
        StackTraceElement caller = caller();
        Runtime runtime = Runtime.getRuntime();
        String memory = ((runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)) + " MB";
        SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        timestamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            database.add(format.getFormattedLogMessage(priorityName(priority), tag, text,
                    timestamp.format(new Date()), memory,
                    caller == null ? "" : caller.getFileName() + ":" + caller.getLineNumber(),
                    caller == null ? "" : caller.getClassName() + "." + caller.getMethodName()));
        } catch (RuntimeException e) {
            // A log call never fails its caller; the line then reaches only android.util.Log.
            Log.e("HyperLog", "Could not keep a device log", e);
        }
    }

    /** The first stack frame outside this class: where the log call was made. */
    private static StackTraceElement caller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(HyperLog.class.getName())) {
                return element;
            }
        }
        return null;
    }

    private static String priorityName(int priority) {
        switch (priority) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case INFO:
                return "INFO";
            case WARN:
                return "WARN";
            case ERROR:
                return "ERROR";
            default:
                return "ASSERT";
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }
}
