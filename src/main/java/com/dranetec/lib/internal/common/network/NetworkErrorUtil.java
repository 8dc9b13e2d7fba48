/*
 * Turns a Volley failure into the SDK's error code and message, and recognises two server answers.
 * Each public method checks for an HTTP response first. Only then is the body read, as trimmed
 * UTF-8 text, through getBody, which assumes that response exists.
 */
package com.dranetec.lib.internal.common.network;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.ErrorResponse;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Maps a Volley error onto the SDK's error code and message.
 * <ul>
 * <li>With an HTTP answer: the code is its status, the message the "detail" of a JSON object body,
 * else the body itself.</li>
 * <li>Without one: 107 when there is no connection, 108 for any other network failure.</li>
 * <li>Invalid request (POST sdk_data/bulk): status 400 whose body is a JSON array with one object
 * per posted event, in order: {} for an accepted event, a non-empty object for a rejected one.</li>
 * <li>Invalid tracking session: status 403 with body {"detail": "Invalid tracking session"}.</li>
 * </ul>
 */
public class NetworkErrorUtil {

    /**
     * Matched exactly, case included, against the message getMessage extracts.
     */
    static final String INVALID_TRACKING_SESSION = "Invalid tracking session";

    /**
     * A null error has no response and is not a NoConnectionError, so it gets the code
     * ErrorResponse gives NETWORK_UNAVAILABLE.
     */
    public static int getErrorCode(VolleyError error) {
        if (error != null && error.networkResponse != null)
            return error.networkResponse.statusCode;
        return new ErrorResponse(getNetworkErrorType(error)).getErrorCode();
    }

    public static String getMessage(VolleyError error) {
        if (error == null || error.networkResponse == null)
            return new ErrorResponse(getNetworkErrorType(error)).getErrorMessage();
        String body = getBody(error);
        try {
            // A body like {"detail":"Bad key"} gives "Bad key"; an object without detail, such as
            // {"code":1}, gives the whole body.
            return new JSONObject(body).optString("detail", body);
        } catch (Exception e) {
            // Bodies that are not JSON objects land here: a JSON array or plain text is returned
            // as is, and an empty body becomes, for example, "HTTP 500".
            return body.isEmpty() ? "HTTP " + error.networkResponse.statusCode : body;
        }
    }

    public static boolean isInvalidTrackingSessionError(VolleyError error) {
        // A plain-text 403 body reading exactly the tracking-session text also matches, since
        // getMessage falls back to the body.
        return error != null && error.networkResponse != null && error.networkResponse.statusCode == 403
                && INVALID_TRACKING_SESSION.equals(getMessage(error));
    }

    public static boolean isInvalidRequest(VolleyError error) {
        return error != null && error.networkResponse != null && error.networkResponse.statusCode == 400
                && !getBody(error).isEmpty();
    }

    private static DraneTecError.Type getNetworkErrorType(VolleyError error) {
        return error instanceof NoConnectionError ? DraneTecError.Type.NETWORK_CONNECTIVITY_ERROR
                : DraneTecError.Type.NETWORK_UNAVAILABLE;
    }

    private static String getBody(VolleyError error) {
        byte[] data = error.networkResponse.data;
        return data == null ? "" : new String(data, Charset.forName("UTF-8")).trim();
    }
}
