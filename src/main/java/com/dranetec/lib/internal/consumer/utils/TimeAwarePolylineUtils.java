/*
 * Turns an encoded time-aware polyline string into timed points and, from those, into plain map
 * coordinates. Decoding reads characters in order through a shared cursor, three values per point.
 * Each value is added to a running total, because the text stores differences. A string that stops
 * in the middle of a value throws IllegalArgumentException, which ActionUtils.getSpeed catches.
 */
package com.dranetec.lib.internal.consumer.utils;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.internal.consumer.models.GPXLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decodes a time-aware polyline: Google's encoded-polyline format with a third value per point.
 * Each point is three signed integers, in the order latitude, longitude, time, where latitude and
 * longitude are degrees x 1e5 (rounded) and time is whole seconds since 1970-01-01T00:00:00Z (UTC).
 * The first point is encoded as-is and every later value as its difference from the same value of
 * the point before. Each integer v is written as in the standard format: v << 1, inverted when v is
 * negative, split into 5-bit groups from the lowest, each group but the last OR-ed with 0x20, and
 * 63 added to every group to make one ASCII character.
 */
public class TimeAwarePolylineUtils {

    /**
     * The points of the polyline in order; empty for null or empty text.
     */
    public static List<GPXLog> getDecodedPolyline(String encoded) {
        List<GPXLog> logs = new ArrayList<>();
        if (encoded == null)
            return logs;
        // A one-element array serves as a cursor that decodeValue advances, so each call picks up
        // where the last one stopped.
        int[] index = {0};
        // These are running totals, since each decoded value is a difference from the previous
        // point's value.
        long lat = 0;
        long lng = 0;
        long seconds = 0;
        while (index[0] < encoded.length()) {
            lat += decodeValue(encoded, index);
            lng += decodeValue(encoded, index);
            seconds += decodeValue(encoded, index);
            // A latitude total of 4071234, for example, becomes 40.71234 degrees, and seconds are
            // scaled to milliseconds for the Date.
            logs.add(new GPXLog(lat / 1e5, lng / 1e5, new Date(seconds * 1000L)));
        }
        return logs;
    }

    public static List<LatLng> getLatLngList(List<GPXLog> logs) {
        List<LatLng> latLngs = new ArrayList<>();
        for (GPXLog log : logs) {
            latLngs.add(new LatLng(log.getLat(), log.getLng()));
        }
        return latLngs;
    }

    public static List<LatLng> getLatLngList(String encoded) {
        return getLatLngList(getDecodedPolyline(encoded));
    }

    private static long decodeValue(String encoded, int[] index) {
        long result = 0;
        int shift = 0;
        int chunk;
        do {
            if (index[0] >= encoded.length())
                throw new IllegalArgumentException("Truncated time-aware polyline");
            // Each character minus 63 gives a 6-bit chunk: its low 5 bits go above the bits read
            // so far, and bit 0x20 means another chunk follows.
            chunk = encoded.charAt(index[0]++) - 63;
            result |= (long) (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        // Bit 0 holds the sign, so a result of 6 decodes to 3 and a result of 1 decodes to ~0,
        // which is -1.
        return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
    }
}
