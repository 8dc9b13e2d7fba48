/*
 * Checks the display text that ActionUtils derives from an Action: status, ETA, distance, duration
 * and warning reason. Actions are parsed from lenient JSON by a Gson that reads every Date as
 * epoch milliseconds, so the test can build times from System.currentTimeMillis().
 */
package com.dranetec.lib.internal.consumer.utils;

import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.models.Action;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionUtilsTest {

    private static Action action(String json) {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
                .create().fromJson(json, Action.class);
    }

    @Test
    public void statusTextPrefersTheServersTextThenTheStatus() {
        // The server's display.status_text wins over any status. Without it, autocompleted shows
        // as "Completed", and a created action shows its arrival status or an empty string.
        assertEquals("on the way", ActionUtils.getActionDisplayStatus(
                action("{status:'created',arrival_status:'on_the_way',display:{status_text:'on the way'}}")));
        assertEquals("Completed", ActionUtils.getActionDisplayStatus(action("{status:'autocompleted'}")));
        assertEquals("Canceled", ActionUtils.getActionDisplayStatus(action("{status:'canceled'}")));
        assertEquals("Arriving", ActionUtils.getActionDisplayStatus(action("{status:'created',arrival_status:'arriving'}")));
        assertEquals("", ActionUtils.getActionDisplayStatus(action("{status:'created'}")));
    }

    @Test
    public void etaIsTheTimeLeftAndNoneOnceFinishedOrPassed() {
        long now = System.currentTimeMillis();
        // An ETA 12 min 30 s ahead shows as "12 min", while one only 5 s ahead still shows as "1
        // min".
        assertEquals("12 min", ActionUtils.getETAString(action("{status:'created',eta:" + (now + 12 * 60000 + 30000) + "}")));
        assertEquals("1 min", ActionUtils.getETAString(action("{status:'created',eta:" + (now + 5000) + "}")));
        // An ETA that has already passed, or one on a completed action, gives null.
        assertNull(ActionUtils.getETAString(action("{status:'created',eta:" + (now - 60000) + "}")));
        assertNull(ActionUtils.getETAString(action("{status:'completed',eta:" + (now + 600000) + "}")));
    }

    @Test
    public void distanceDurationAndWarningTexts() {
        Action done = action("{status:'completed',distance:2500,duration:3725}");
        // A distance of 2500 with no unit shows as "2 km", and Utils gives the same text.
        assertEquals("2 km", ActionUtils.getActionDistanceString(done));
        // As the trip summaries show it, with no unit from the server.
        assertEquals("2 km", Utils.getFormattedDistanceString(done.getDistance(), done.getDistanceUnit()));
        // A duration of 3725 s, which is 1 h 2 min 5 s, shows as "1 hr 2 min", so the seconds are
        // dropped.
        assertEquals("1 hr 2 min", ActionUtils.getActionDurationString(done));

        assertEquals("Network offline", ActionUtils.getWarningReason(action("{health:{network_status:'network_offline'}}")));
        assertFalse(action("{health:{network_status:'network_offline'}}").isConnected());
        assertTrue(action("{health:{network_status:'network_online'}}").isConnected());
        // location_not_available maps to "Location disabled" even when a battery level is present.
        assertEquals("Location disabled", ActionUtils.getWarningReason(action("{health:{location_status:'location_not_available',battery_percentage:80}}")));
        // With no health data at all, the reason is "No data received".
        assertEquals("No data received", ActionUtils.getWarningReason(action("{}")));
    }
}
