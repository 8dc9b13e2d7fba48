/*
 * Checks how NetworkErrorUtil classifies Volley errors. For an error carrying a server response,
 * it reads the status and JSON body, telling a per-event 400 apart from a 403 whose detail names
 * an invalid tracking session. Errors without a response get NetworkErrorUtil's own codes and
 * messages. A third test covers HTGson: the fields it skips, and the ISO-8601 dates it reads and
 * writes.
 */
package com.dranetec.lib.internal.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorUtilTest {

    /**
     * Wraps a status and a UTF-8 body in a NetworkResponse with no headers, the form in which a
     * server answer arrives.
     */
    private static VolleyError answer(int status, String body) {
        return new VolleyError(new NetworkResponse(status, body.getBytes(Charset.forName("UTF-8")),
                false, 0, Collections.<com.android.volley.Header>emptyList()));
    }

    @Test
    public void answersMapOntoTheirStatusAndDetail() {
        // A 400 whose body is an array with one entry per event counts as an invalid request, even
        // though only the second entry carries an error.
        VolleyError perEvent = answer(400, "[{}, {\"user_id\": [\"User does not exist\"]}]");
        assertEquals(400, NetworkErrorUtil.getErrorCode(perEvent));
        assertTrue(NetworkErrorUtil.isInvalidRequest(perEvent));
        assertFalse(NetworkErrorUtil.isInvalidTrackingSessionError(perEvent));

        // A 403 is an invalid session only when its detail text matches. An "Invalid token" detail
        // with the same status is not.
        VolleyError session = answer(403, "{\"detail\": \"Invalid tracking session\"}");
        assertEquals("Invalid tracking session", NetworkErrorUtil.getMessage(session));
        assertTrue(NetworkErrorUtil.isInvalidTrackingSessionError(session));
        assertFalse(NetworkErrorUtil.isInvalidRequest(session));

        VolleyError forbidden = answer(403, "{\"detail\": \"Invalid token\"}");
        assertFalse(NetworkErrorUtil.isInvalidTrackingSessionError(forbidden));
        // A body that is not JSON is returned unchanged as the message. An empty 400 body does not
        // count as an invalid request.
        assertEquals("not json", NetworkErrorUtil.getMessage(answer(500, "not json")));
        assertFalse(NetworkErrorUtil.isInvalidRequest(answer(400, "")));
    }

    @Test
    public void failuresWithoutAnAnswerAreNetworkErrors() {
        // Connection and timeout failures have no response, so their codes come from
        // NetworkErrorUtil itself rather than from an HTTP status.
        assertEquals(107, NetworkErrorUtil.getErrorCode(new NoConnectionError()));
        assertEquals(108, NetworkErrorUtil.getErrorCode(new TimeoutError()));
        assertTrue(NetworkErrorUtil.getMessage(new TimeoutError()).startsWith("Network Connection unstable"));
        assertFalse(NetworkErrorUtil.isInvalidRequest(new TimeoutError()));
    }

    @Test
    public void htGsonHonoursExposeAndReadsIsoDates() {
        ActionParams params = HTGson.gson().fromJson("{\"type\": \"visit\", \"locationTimeoutInSeconds\": 5}",
                ActionParams.class);
        // The incoming locationTimeoutInSeconds is ignored on read and left out on write even
        // after being set, while type passes through both ways.
        assertNull(params.getLocationTimeoutInSeconds());
        params.setLocationTimeoutInSeconds(20);
        String json = HTGson.gson().toJson(params);
        assertTrue(json.contains("\"type\":\"visit\""));
        assertFalse(json.contains("locationTimeoutInSeconds"));

        Action action = HTGson.gson().fromJson("{\"id\": \"a1\", \"created_at\": \"2018-06-01T10:15:30.000Z\","
                + " \"updated_at\": \"2018-06-01T12:15:30+02:00\"}", Action.class);
        // One timestamp is in UTC and the other at +02:00 two hours later, so both denote the same
        // instant and compare equal. Writing gives back the UTC form with milliseconds.
        assertEquals(1527848130000L, action.getCreatedAt().getTime());
        assertEquals(action.getCreatedAt(), action.getUpdatedAt());
        assertTrue(HTGson.gson().toJson(action).contains("\"created_at\":\"2018-06-01T10:15:30.000Z\""));
        // A missing created_at leaves the date null.
        assertNull(HTGson.gson().fromJson("{}", Action.class).getCreatedAt());
    }
}
