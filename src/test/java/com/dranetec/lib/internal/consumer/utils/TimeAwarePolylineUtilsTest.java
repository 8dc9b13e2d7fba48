/*
 * Checks TimeAwarePolylineUtils, which decodes polyline text whose points each carry a time as
 * well as a latitude and longitude. It turns that text into GPXLog entries or into a plain LatLng
 * list. This is a plain JUnit test with no Robolectric runner.
 */
package com.dranetec.lib.internal.consumer.utils;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.consumer.models.GPXLog;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TimeAwarePolylineUtilsTest {

    /**
     * Google's reference points (38.5,-120.2), (40.7,-120.95), (43.252,-126.453) with the times
     * 1500000000 s, +60 s, then -30 s: longitude and the last time step go negative.
     */
    private static final String ENCODED = "_p~iF~ps|U_ov_lxA_ulLnnqCwB_mqNvxq`@z@";

    @Test
    public void decodesLatLngAndTimePerPoint() {
        List<GPXLog> logs = TimeAwarePolylineUtils.getDecodedPolyline(ENCODED);

        assertEquals(3, logs.size());
        // Times decode to milliseconds: 1500000000 s becomes 1500000000000, then +60 s gives
        // 1500000060000 and -30 s gives 1500000030000.
        assertPoint(logs.get(0), 38.5, -120.2, 1500000000000L);
        assertPoint(logs.get(1), 40.7, -120.95, 1500000060000L);
        assertPoint(logs.get(2), 43.252, -126.453, 1500000030000L);

        List<LatLng> latLngs = TimeAwarePolylineUtils.getLatLngList(ENCODED);
        assertEquals(3, latLngs.size());
        assertEquals(-126.453, latLngs.get(2).longitude, 1e-9);
    }

    @Test
    public void emptyOrMissingTextGivesAnEmptyListAndTruncatedTextFails() {
        assertTrue(TimeAwarePolylineUtils.getDecodedPolyline(null).isEmpty());
        // The cast selects the String overload. The empty list it returns accepts additions.
        List<LatLng> latLngs = TimeAwarePolylineUtils.getLatLngList((String) null);
        assertTrue(latLngs.isEmpty());
        latLngs.add(new LatLng(1, 2));

        try {
            // Text that ends after a point's coordinates but before its time must throw
            // IllegalArgumentException.
            TimeAwarePolylineUtils.getDecodedPolyline("_p~iF~ps|U");
            fail("a point without its time must not decode");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static void assertPoint(GPXLog log, double lat, double lng, long timeMillis) {
        assertEquals(lat, log.getLat(), 1e-9);
        assertEquals(lng, log.getLng(), 1e-9);
        assertEquals(timeMillis, log.getDate().getTime());
    }
}
