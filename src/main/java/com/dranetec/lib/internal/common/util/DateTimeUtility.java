/*
 * Formats and parses UTC millisecond timestamps. Every method goes through getFormat, which builds
 * a fresh formatter per call because SimpleDateFormat holds mutable state between calls.
 */
package com.dranetec.lib.internal.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timestamps as the SDK stores and sends them: ISO-8601 in UTC with milliseconds,
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (e.g. "2018-06-01T10:15:30.000Z"). Being fixed-width, they sort as
 * text in time order.
 */
public class DateTimeUtility {

    /**
     * The Z is a quoted literal, so the zone comes from getFormat's UTC setting, not from the
     * text.
     */
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat getFormat() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getCurrentTime() {
        return getFormattedTime(new Date());
    }

    public static String getFormattedTime(Date date) {
        return getFormat().format(date);
    }

    public static String getFormattedTime(long timeMillis) {
        return getFormattedTime(new Date(timeMillis));
    }

    /**
     * The time the given number of milliseconds before now.
     */
    public static String getFormattedTimeInPast(long millisInPast) {
        // An input of 60000 gives the time one minute ago.
        return getFormattedTime(System.currentTimeMillis() - millisInPast);
    }

    /**
     * Parses a timestamp in the format above; null for null or unparsable text.
     */
    public static Date getFormattedDate(String time) {
        if (time == null)
            return null;
        try {
            return getFormat().parse(time);
        } catch (ParseException e) {
            // Text lacking the millisecond part, for example, does not match the pattern and ends
            // up here.
            return null;
        }
    }
}
