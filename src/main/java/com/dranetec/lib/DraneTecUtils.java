/*
 * Static entry point for location, network, Play services and distance checks. Each public method
 * first makes sure a shared MockableDraneTecUtils instance exists, then forwards its arguments to
 * it and returns its result unchanged. That instance lives in one volatile static field used by
 * every caller. The inject method replaces it, and the default is created lazily only while the
 * field is null. So an instance injected before the first call is the one every later call uses,
 * with no default ever built.
 */
package com.dranetec.lib;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.dranetec.lib.internal.common.util.MockableDraneTecUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.models.GeoJSONLocation;

public class DraneTecUtils {

    /**
     * Volatile so the double-checked creation in initializeDraneTecUtils publishes a fully
     * constructed instance to threads that read the field without taking the lock.
     */
    private static volatile MockableDraneTecUtils mockableDraneTecUtils;
    /**
     * Mode constants count up from zero: off is 0, sensors only 1, battery saving 2, high accuracy
     * 3.
     */
    public static final int LOCATION_MODE_OFF = 0;
    public static final int LOCATION_MODE_SENSORS_ONLY = LOCATION_MODE_OFF + 1;
    public static final int LOCATION_MODE_BATTERY_SAVING = LOCATION_MODE_SENSORS_ONLY + 1;
    public static final int LOCATION_MODE_HIGH_ACCURACY = LOCATION_MODE_BATTERY_SAVING + 1;

    /**
     * Swaps the shared delegate without locking, even after it was first created. Passing null
     * makes the next call build a fresh default instance.
     */
    public static void inject(final MockableDraneTecUtils mockableDraneTecUtils) {
        DraneTecUtils.mockableDraneTecUtils = mockableDraneTecUtils;
    }

    /**
     * Double-checked locking. The outer check skips the lock once the field is set. The inner
     * check stops two threads that both saw null from each creating an instance. The lock object
     * is Utils.class, so any other code synchronizing on that class contends with this.
     */
    private static void initializeDraneTecUtils() {
        if (mockableDraneTecUtils == null) {
            synchronized (Utils.class) {
                if (mockableDraneTecUtils == null) {
                    mockableDraneTecUtils = new MockableDraneTecUtils();
                }
            }
        }
    }

    public static boolean isLocationEnabled(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isLocationEnabled(context);
    }

    public static String getLocationProvider(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.getLocationProvider(context);
    }

    public static boolean isLocationAccuracyHigh(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isLocationAccuracyHigh(context);
    }

    public static int getLocationAccuracy(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.getLocationAccuracy(context);
    }

    public static boolean isLocationPermissionAvailable(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isLocationPermissionAvailable(context);
    }

    /**
     * Returns nothing here; any outcome reaches the caller only through resultCallback as the
     * delegate invokes it.
     */
    public static void checkIfLocationIsEnabled(GoogleApiClient apiClient, LocationRequest locationRequest, ResultCallback<LocationSettingsResult> resultCallback) {
        initializeDraneTecUtils();
        mockableDraneTecUtils.checkIfLocationIsEnabled(apiClient, locationRequest, resultCallback);
    }

    public static boolean isMockLocation(Location location) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isMockLocation(location);
    }

    /**
     * Returns a boxed Boolean, passed through exactly as the delegate gives it.
     */
    public static Boolean isMockLocationEnabled(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isMockLocationEnabled(context);
    }

    public static boolean areLocationsNearby(GeoJSONLocation first, GeoJSONLocation second) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.areLocationsNearby(first, second);
    }

    public static boolean isInternetConnected(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isInternetConnected(context);
    }

    public static boolean isWifiEnabled(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isWifiEnabled(context);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isPlayServicesAvailable(context);
    }

    public static int getPlayServicesError(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.getPlayServicesError(context);
    }

    public static String getPlayServicesVersion(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.getPlayServicesVersion(context);
    }

    public static boolean isPublishableKeyConfigured(Context context) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.isPublishableKeyConfigured(context);
    }

    /**
     * Coordinates are forwarded in longitude-then-latitude order for each point, and unit is
     * passed on without being checked here.
     */
    public static double distance(double lon1, double lat1, double lon2, double lat2, String unit) {
        initializeDraneTecUtils();
        return mockableDraneTecUtils.distance(lon1, lat1, lon2, lat2, unit);
    }
}
