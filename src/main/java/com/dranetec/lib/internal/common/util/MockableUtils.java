/*
 * Reports device, battery, network, app and location facts, mostly as the Constants strings the
 * SDK sends, and holds small JSON, text, time and display-unit conversions. Each method queries
 * Android services or settings afresh, and nothing is cached between calls. Battery methods read
 * the last battery broadcast through getBatteryStatus. Network methods share getActiveNetworkInfo,
 * so getNetworkType can hand mobile connections on to getMobileNetworkType.
 */
package com.dranetec.lib.internal.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.BuildConfig;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.DraneTecLocation;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Device and app facts behind Utils; tests may replace it through Utils.inject.
 */
public class MockableUtils {

    public boolean checkIfPowerSaverModeEnabled(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service reads as power saving off.
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    public String getDeviceId(Context context) {
        // The per-device ANDROID_ID setting, as a string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSDKVersion() {
        return BuildConfig.SDK_VERSION_NAME;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getTimezone() {
        // The default zone's ID, for example "UTC".
        return TimeZone.getDefault().getID();
    }

    public HashMap<String, String> getBatteryHeader(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        // The percentage is truncated to an int, so 45.7 is sent as "45". Each of the three values
        // reads the battery broadcast separately.
        headers.put("battery", String.valueOf((int) getBatteryPercentage(context)));
        headers.put("charging_status", getBatteryChargingStatus(context));
        headers.put("power_source", getBatteryPowerSource(context));
        return headers;
    }

    private Intent getBatteryStatus(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED intent returns its
        // last broadcast without listening for later ones; the result is null when none has been
        // sent.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Charge in percent, or Constants.INVALID_BATTERY_PERCENTAGE when the battery is not reported.
     */
    public double getBatteryPercentage(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        int level = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra reads as -1, and a zero scale would divide by zero, so both fall back to
        // the invalid marker.
        if (level < 0 || scale <= 0)
            return Constants.INVALID_BATTERY_PERCENTAGE;
        // Level 45 on scale 100 gives 45.0; level 3 on scale 4 gives 75.0.
        return level * 100.0 / scale;
    }

    public String getBatteryChargingStatus(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        // No broadcast gives -1, which falls to unknown.
        int status = batteryStatus == null ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return Constants.BATTERY_STATUS_CHARGING;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return Constants.BATTERY_STATUS_DISCHARGING;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return Constants.BATTERY_STATUS_NOT_CHARGING;
            case BatteryManager.BATTERY_STATUS_FULL:
                return Constants.BATTERY_STATUS_FULL;
            default:
                return Constants.BATTERY_STATUS_UNKNOWN;
        }
    }

    public String getBatteryPowerSource(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        if (batteryStatus == null)
            return Constants.BATTERY_POWER_SOURCE_UNKNOWN;
        // A plugged value of 0 means running on battery and takes the default branch; only a
        // missing broadcast gives unknown.
        switch (batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return Constants.BATTERY_POWER_SOURCE_AC;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return Constants.BATTERY_POWER_SOURCE_USB;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return Constants.BATTERY_POWER_SOURCE_WIRELESS;
            default:
                return Constants.BATTERY_POWER_SOURCE_BATTERY;
        }
    }

    public Boolean isPowerSaverModeEnabled(Context context) {
        // Same answer as checkIfPowerSaverModeEnabled, boxed.
        return checkIfPowerSaverModeEnabled(context);
    }

    /**
     * "high" with gps and network location, "medium" with gps alone, "low" with network alone,
     * null with location off.
     */
    public String getLocationAccuracy(Context context) {
        switch (DraneTecUtils.getLocationAccuracy(context)) {
            case DraneTecUtils.LOCATION_MODE_HIGH_ACCURACY:
                return Constants.LOCATION_ACCURACY_HIGH;
            case DraneTecUtils.LOCATION_MODE_SENSORS_ONLY:
                return Constants.LOCATION_ACCURACY_MEDIUM;
            case DraneTecUtils.LOCATION_MODE_BATTERY_SAVING:
                return Constants.LOCATION_ACCURACY_LOW;
            default:
                // Any other mode, including off, gives null.
                return null;
        }
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no active network.
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public String getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A network that is not connected yet, for instance one still connecting, counts as none.
        if (networkInfo == null || !networkInfo.isConnected())
            return Constants.NETWORK_TYPE_NONE;
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return Constants.NETWORK_TYPE_WIFI;
        // Other connected types, such as ethernet, reach getMobileNetworkType and come back as
        // none because they are not mobile.
        return getMobileNetworkType(context);
    }

    /**
     * The generation of the active mobile network: "2g", "3g", "4g", else "none".
     */
    public String getMobileNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
            return Constants.NETWORK_TYPE_NONE;
        // Only LTE maps to 4g. The listed older subtypes give 2g, and every other subtype, unknown
        // included, gives 3g.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constants.NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constants.NETWORK_TYPE_4G;
            default:
                return Constants.NETWORK_TYPE_3G;
        }
    }

    public String getNetworkState(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                ? Constants.NETWORK_STATE_CONNECTED : Constants.NETWORK_STATE_DISCONNECTED;
    }

    public String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when there is no telephony service.
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }

    public boolean isLatLngEqual(LatLng latLng1, LatLng latLng2) {
        // Exact double comparison: points differing in the last bit are not equal.
        return latLng1.latitude == latLng2.latitude && latLng1.longitude == latLng2.longitude;
    }

    /**
     * Writes the list as JSON to a new temporary file and returns its path, or null on failure.
     */
    public String writeDataToFile(List<?> data) {
        try {
            File file = File.createTempFile("dranetec", ".json");
            // The finally closes the stream even when writing fails; an IOException from creating,
            // writing or closing gives null.
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // The list is serialised with the SDK's Gson setup and encoded as UTF-8.
                outputStream.write(HTGson.gson().toJson(data).getBytes("UTF-8"));
            } finally {
                outputStream.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The list as a JSON array, or null when it cannot be converted.
     */
    public JSONArray getJSONArray(List<?> data) {
        try {
            // A failure in either step, serialising with Gson or parsing the text back as an
            // array, gives null.
            return new JSONArray(HTGson.gson().toJson(data));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "on_foot" gives "onFoot".
     */
    public String toCamelCase(String rawString) {
        StringBuilder builder = new StringBuilder();
        boolean upper = false;
        for (char c : rawString.toCharArray()) {
            // A separator raises the next letter only once something has been written. So
            // "IN_VEHICLE" gives "inVehicle", "_walk" gives "walk", and doubled separators act as
            // one.
            if (c == '_' || c == ' ') {
                upper = builder.length() > 0;
            } else {
                // Every other character is lowercased, so capitals in the input survive only when
                // they follow a separator.
                builder.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                upper = false;
            }
        }
        return builder.toString();
    }

    /**
     * "on_foot" gives "On foot".
     */
    public String toProperCase(String rawString) {
        String text = rawString.replace('_', ' ').toLowerCase();
        // "IN_VEHICLE" gives "In vehicle"; empty text is returned unchanged because charAt(0)
        // would throw on it.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public String getAppVersion(Context context) {
        try {
            // Reads the host app's own version name; null only if its package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; matching is by fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * True when the location was recorded more than the given time ago, or its time is unknown.
     */
    public boolean isLocationSignificantlyOlder(DraneTecLocation currentLocation, long timeDiffMillis) {
        Date recordedAt = DateTimeUtility.getFormattedDate(currentLocation.getRecordedAt());
        // Example: a location recorded ten minutes ago with a five-minute limit gives true.
        // Exactly at the limit gives false, since the test is strict.
        return recordedAt == null || System.currentTimeMillis() - recordedAt.getTime() > timeDiffMillis;
    }

    public float convertDpToPixel(float dp, Context context) {
        // densityDpi over the 160 dpi baseline: 10 dp at 480 dpi gives 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public float convertPixelsToDp(float px, Context context) {
        // The inverse: 30 px at 480 dpi gives 10 dp.
        return px * DisplayMetrics.DENSITY_DEFAULT / context.getResources().getDisplayMetrics().densityDpi;
    }
}
