/*
 * Static facade for device, battery, network, formatting and file helpers. Most methods first
 * ensure a shared MockableUtils delegate exists and then forward their arguments to it unchanged,
 * so tests can swap that behavior by calling inject. The delegate is created lazily on first use
 * and kept in a volatile static field shared by all callers. A smaller group works without the
 * delegate: reading a JSON asset, resolving drawable and string resource ids by name, and
 * formatting distances, durations and times for display.
 */
package com.dranetec.lib.internal.common.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.models.DraneTecLocation;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Read by every delegating method; volatile so a value set by inject or by lazy creation on
     * one thread is visible to the others.
     */
    private static volatile MockableUtils mockableUtils;

    /**
     * Replaces the delegate at any time, including after lazy creation; passing null makes the
     * next delegating call build a fresh MockableUtils.
     */
    public static void inject(MockableUtils mockableUtils) {
        Utils.mockableUtils = mockableUtils;
    }

    /**
     * Double-checked locking: the outer check skips the lock once a delegate exists, and the inner
     * check stops two threads that both saw null from each creating one. An injected delegate is
     * never overwritten here.
     */
    private static void initializeUtils() {
        if (mockableUtils == null) {
            synchronized (Utils.class) {
                if(mockableUtils == null) {
                    mockableUtils = new MockableUtils();
                }
            }
        }
    }

    public static boolean checkIfPowerSaverModeEnabled(Context context) {
        initializeUtils();
        return mockableUtils.checkIfPowerSaverModeEnabled(context);
    }

    public static String getDeviceId(Context context) {
        initializeUtils();
        return mockableUtils.getDeviceId(context);
    }

    public static String getOSVersion() {
        initializeUtils();
        return mockableUtils.getOSVersion();
    }

    public static String getSDKVersion() {
        initializeUtils();
        return mockableUtils.getSDKVersion();
    }

    public static String getDeviceModel() {
        initializeUtils();
        return mockableUtils.getDeviceModel();
    }

    public static String getDeviceManufacturer() {
        initializeUtils();
        return mockableUtils.getDeviceManufacturer();
    }

    public static String getTimezone() {
        initializeUtils();
        return mockableUtils.getTimezone();
    }

    public static HashMap<String, String> getBatteryHeader(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryHeader(context);
    }

    public static double getBatteryPercentage(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryPercentage(context);
    }

    public static String getBatteryChargingStatus(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryChargingStatus(context);
    }

    public static String getBatteryPowerSource(Context context) {
        initializeUtils();
        return mockableUtils.getBatteryPowerSource(context);
    }

    public static Boolean isPowerSaverModeEnabled(Context context) {
        initializeUtils();
        return mockableUtils.isPowerSaverModeEnabled(context);
    }

    public static String getLocationAccuracy(Context context) {
        initializeUtils();
        return mockableUtils.getLocationAccuracy(context);
    }


    public static String getNetworkType(Context context) {
        initializeUtils();
        return mockableUtils.getNetworkType(context);
    }


    public static String getMobileNetworkType(Context context) {
        initializeUtils();
        return mockableUtils.getMobileNetworkType(context);
    }

    public static String getNetworkState(Context context) {
        initializeUtils();
        return mockableUtils.getNetworkState(context);
    }

    public static String getNetworkOperatorName(Context context) {
        initializeUtils();
        return mockableUtils.getNetworkOperatorName(context);
    }

    public static boolean isLatLngEqual(LatLng latLng1, LatLng latLng2) {
        initializeUtils();
        return mockableUtils.isLatLngEqual(latLng1, latLng2);
    }

    public static String writeDataToFile(List<?> data) {
        initializeUtils();
        return mockableUtils.writeDataToFile(data);
    }

    public static JSONArray getJSONArray(List<?> data) {
        initializeUtils();
        return mockableUtils.getJSONArray(data);
    }

    public static String toCamelCase(String rawString) {
        initializeUtils();
        return mockableUtils.toCamelCase(rawString);
    }

    public static String toProperCase(String rawString) {
        initializeUtils();
        return mockableUtils.toProperCase(rawString);
    }


    public static String getAppVersion(Context context) {
        initializeUtils();
        return mockableUtils.getAppVersion(context);
    }


    public static String getPackageName(Context context) {
        initializeUtils();
        return mockableUtils.getPackageName(context);
    }


    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        initializeUtils();
        return mockableUtils.isMyServiceRunning(context, serviceClass);
    }


    public static boolean isLocationSignificantlyOlder(DraneTecLocation currentLocation, long timeDiffMillis) {
        initializeUtils();
        return mockableUtils.isLocationSignificantlyOlder(currentLocation, timeDiffMillis);
    }


    public static float convertDpToPixel(float dp, Context context){
        initializeUtils();
        return mockableUtils.convertDpToPixel(dp, context);
    }


    public static float convertPixelsToDp(float px, Context context){
        initializeUtils();
        return mockableUtils.convertPixelsToDp(px, context);
    }


    /**
     * Appends ".json" to the name, so "config" opens config.json at the assets root. The buffer is
     * sized from available() and filled by one read call, then decoded as UTF-8. Any IOException,
     * including a missing asset, is printed and yields null.
     */
    public static String loadJSONFromAsset(String assetFileName, Context callerContext) {
        String json = null;
        try {
            InputStream is = callerContext.getAssets().open(assetFileName+".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Searches drawables of the context's own package. Resources.getIdentifier returns 0 when no
     * such name exists, so callers should treat 0 as not found.
     */
    public static int getDrawableResource(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }


    public static int getStringResource(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
    }


    /**
     * Null or non-positive input returns "0 km" or "0 miles" before units is examined. Only exact
     * lowercase "km" and "mi" convert, and null units count as "km"; any other unit string,
     * including "MI", leaves the value at 0.
     */
    public static String getFormattedDistanceString(Integer totalDistanceInMeters, String units) {
        // The label uses a case-insensitive match, so "MI" still gets the "miles" label even
        // though the switch below does not convert it.
        String unitsTitle = "km";
        if (!HTTextUtils.isEmpty(units) && units.equalsIgnoreCase("mi"))
            unitsTitle = "miles";

        if (totalDistanceInMeters == null || totalDistanceInMeters <= 0.0d)
            return "0 " + unitsTitle;

        float totalDistance = 0;
        switch (units == null ? "km" : units) {
            case "km":
                totalDistance = getDistanceInKm(totalDistanceInMeters);
                break;
            case "mi":
                totalDistance = getDistanceInMiles(totalDistanceInMeters);
                break;
            default:
                break;
        }
        DecimalFormat df;
        // The one-decimal pattern is chosen from the raw meter count, not the converted value.
        // Both conversions return whole numbers, so the optional decimal digit never appears.
        if (totalDistanceInMeters < 10)
            df = new DecimalFormat("#.#");
        else
            df = new DecimalFormat("#");
        return df.format(totalDistance) + " " + unitsTitle;
    }

    public static float getDistanceInKm(int totalDistance) {
        // Truncates toward zero to whole kilometers: 1999 meters gives 1999 / 1000.0 = 1.999,
        // which the int cast makes 1 and which is returned as 1.0.
        float distanceInKm = (int) (totalDistance / 1000.0);
        return distanceInKm;
    }

    public static float getDistanceInMiles(int totalDistance) {
        // Multiplying and dividing by 10.0 leaves the miles value unchanged before the int cast
        // truncates it: 5000 meters gives about 3.107 miles, which is returned as 3.0.
        float distanceInMiles = (int) (totalDistance * 0.000621371 * 10.0 / 10.0);
        return distanceInMiles;
    }


    public static String getFormattedDurationString(int totalSecondsOnJourney) {
        String stringDuration;
        // totalSecondsOnJourney / 60 is integer division, so Math.floor has no fraction left to
        // drop, and the modulo keeps minutes within the hour. For 3725 seconds: 3725 / 60 = 62, 62
        // % 60 = 2 minutes and 3725 / 3600 = 1 hour, giving "1 hr 2 min".
        int durationMinutes = (int) (Math.floor(totalSecondsOnJourney / 60) % 60);
        int durationHours = totalSecondsOnJourney / 3600;

        // Any input under 60 seconds lands here and returns "0 min".
        if (durationMinutes == 0 && durationHours == 0) {
            stringDuration = "0 min";
        } else {
            // A whole number of hours leaves a trailing space: 7200 seconds gives "2 hr ".
            // Negative input can reach this branch with no positive part, so it returns an empty
            // string. For example, -120 gives minutes of -2, and -3600 gives hours of -1.
            stringDuration = (durationHours > 0 ? durationHours + " hr " : "") +
                    (durationMinutes > 0 ? durationMinutes + " min" : "");
        }

        return stringDuration;
    }

    public static String getTimeInReadableString(Date date) {
        if(date == null)
            return null;
        try {
            // The pattern gives a 12-hour time with an AM/PM marker, followed by the abbreviated
            // month and day, in the default locale. A new formatter is built on each call, so no
            // SimpleDateFormat instance is shared across threads.
            SimpleDateFormat readableTimeFormat = new SimpleDateFormat("h:mm a, MMM d");
            return readableTimeFormat.format(date);
        }
        catch (Exception e) {
            HyperLog.e(TAG, "getTimeInReadableString: ", e);
            return null;
        }
    }
}
