/*
 * Answers device questions about location providers, permission, mock locations, connectivity,
 * Play services and the publishable key. Each answer is read fresh from Android system services or
 * settings on every call. The location mode is derived in one place, getLocationAccuracy, from
 * which providers are enabled. isLocationEnabled, isLocationAccuracyHigh and the settings check
 * all build on it. No state is kept beyond one distance constant.
 */
package com.dranetec.lib.internal.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecUtils;
import com.dranetec.lib.models.GeoJSONLocation;

/**
 * Device checks behind DraneTecUtils; tests may replace it through DraneTecUtils.inject.
 */
public class MockableDraneTecUtils {

    /**
     * Kilometres, because areLocationsNearby asks distance for unit "K"; the comparison is
     * inclusive, so exactly 50 m counts as nearby.
     */
    private static final double NEARBY_DISTANCE_KM = 0.05;

    public boolean isLocationEnabled(Context context) {
        // On whenever at least one of gps or network is enabled.
        return getLocationAccuracy(context) != DraneTecUtils.LOCATION_MODE_OFF;
    }

    /**
     * The best enabled provider: gps, else network, else null.
     */
    public String getLocationProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // gps is tried first, so with both enabled gps is returned.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return LocationManager.GPS_PROVIDER;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return LocationManager.NETWORK_PROVIDER;
        return null;
    }

    public boolean isLocationAccuracyHigh(Context context) {
        // Needs both gps and network; gps alone is sensors-only and fails this test.
        return getLocationAccuracy(context) == DraneTecUtils.LOCATION_MODE_HIGH_ACCURACY;
    }

    /**
     * The location mode from the enabled providers: gps and network give high accuracy, gps alone
     * sensors only, network alone battery saving, neither off.
     */
    public int getLocationAccuracy(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps && network)
            return DraneTecUtils.LOCATION_MODE_HIGH_ACCURACY;
        if (gps)
            return DraneTecUtils.LOCATION_MODE_SENSORS_ONLY;
        if (network)
            return DraneTecUtils.LOCATION_MODE_BATTERY_SAVING;
        return DraneTecUtils.LOCATION_MODE_OFF;
    }

    public boolean isLocationPermissionAvailable(Context context) {
        // Only fine location is checked, so an app granted coarse location alone gets false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers at once whether the device's settings meet the request: success when location is on
     * (in high-accuracy mode if the request asks for high accuracy), otherwise resolution required.
     */
    public void checkIfLocationIsEnabled(GoogleApiClient apiClient, LocationRequest locationRequest,
                                         ResultCallback<LocationSettingsResult> resultCallback) {
        Context context = apiClient.getContext();
        // Example: a balanced-power request with only network enabled succeeds, while a
        // high-accuracy request with only gps enabled gets RESOLUTION_REQUIRED.
        boolean satisfied = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? isLocationAccuracyHigh(context) : isLocationEnabled(context);
        // The callback runs synchronously on the calling thread before this method returns; no
        // settings request is sent anywhere.
        resultCallback.onResult(new LocationSettingsResult(
                new Status(satisfied ? CommonStatusCodes.SUCCESS : CommonStatusCodes.RESOLUTION_REQUIRED)));
    }

    public boolean isMockLocation(Location location) {
        // A null location counts as not mocked.
        return location != null && location.isFromMockProvider();
    }

    public Boolean isMockLocationEnabled(Context context) {
        // Any value other than "0", including a missing setting read as null, reports mock
        // locations as enabled.
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    /**
     * True when the two points are within 50 m of each other.
     */
    public boolean areLocationsNearby(GeoJSONLocation first, GeoJSONLocation second) {
        return distance(first.getLongitude(), first.getLatitude(), second.getLongitude(), second.getLatitude(), "K")
                <= NEARBY_DISTANCE_KM;
    }

    public boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing wifi service reads as disabled.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * The location and activity services here are the in-process stand-ins, so they are always
     * available.
     */
    public boolean isPlayServicesAvailable(Context context) {
        // Always true, matching getPlayServicesError, which always reports SUCCESS.
        return true;
    }

    public int getPlayServicesError(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Version name of the installed Play services app, or null when it is not installed.
     */
    public String getPlayServicesVersion(Context context) {
        try {
            // Reads the installed package directly, independent of isPlayServicesAvailable.
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isPublishableKeyConfigured(Context context) {
        // A null key and an empty key both count as not configured.
        return !HTTextUtils.isEmpty(DraneTec.getPublishableKey(context));
    }

    /**
     * Great-circle distance between two points, in kilometres for unit "K", nautical miles for
     * "N" and statute miles otherwise.
     */
    public double distance(double lon1, double lat1, double lon2, double lat2, String unit) {
        double theta = lon1 - lon2;
        // Spherical law of cosines: this is the cosine of the central angle between the two
        // points.
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
        // Clamping to [-1, 1] keeps acos from returning NaN when rounding pushes the cosine just
        // past 1, as for two identical points. The angle in degrees times 60 gives nautical miles,
        // and times 1.1515 statute miles. For one degree of latitude that is 60 × 1.1515 ≈ 69.09
        // miles.
        dist = Math.toDegrees(Math.acos(Math.min(1.0, Math.max(-1.0, dist)))) * 60 * 1.1515;
        // 69.09 miles × 1.609344 ≈ 111.19 km per degree of latitude.
        if ("K".equals(unit))
            return dist * 1.609344;
        if ("N".equals(unit))
            return dist * 0.8684;
        return dist;
    }
}
