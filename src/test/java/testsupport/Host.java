package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.dranetec.lib.MapFragmentCallback;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;

import standin.StandInServer;

/**
 * The host's part in tests: the stand-in server, the main looper, the process, permissions and the
 * device's location.
 */
public final class Host {

    /** Classes holding a process-wide instance of themselves (or of another of these). */
    private static final String[] SINGLETONS = {
            "com.dranetec.lib.DraneTec",
            "com.dranetec.lib.DraneTecImpl",
            "com.dranetec.lib.DraneTecService",
            "com.dranetec.lib.internal.common.util.UserPreferencesImpl",
            "com.dranetec.lib.databases.SDKDatabaseHelper",
            "io.dranetec.smart_scheduler.SmartScheduler",
    };

    private Host() {
    }

    /** Starts the stand-in server on the port of R.string.dranetec_api_base. */
    public static StandInServer startServer() {
        String base = app().getString(com.norvirex.cheetah.R.string.dranetec_api_base);
        return StandInServer.start(URI.create(base).getPort());
    }

    /**
     * Starts the app's process afresh, as after it was killed: the SDK's singletons are dropped
     * (Robolectric keeps static fields from one test to the next).
     */
    public static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && isSingletonType(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static boolean isSingletonType(Class<?> type) {
        for (String name : SINGLETONS) {
            if (type.getName().equals(name))
                return true;
        }
        return false;
    }

    /** Runs the main looper's due work until the condition holds; false when the timeout passes first. */
    public static boolean waitFor(Condition condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void grantPermissions(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Turns location on and makes the fix the GPS provider's last and newest one. */
    public static Location setDeviceLocation(double latitude, double longitude) {
        return setDeviceLocation(latitude, longitude, false);
    }

    /** As {@link #setDeviceLocation(double, double)}, the fix marked as a mock location or not. */
    public static Location setDeviceLocation(double latitude, double longitude, boolean mock) {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf(locationManager).simulateLocation(location);
        return location;
    }

    /** Shows the app's map fragment in an activity, with the callback set, and lets its map load. */
    public static DraneTecMapFragmentEdited showMapFragment(MapFragmentCallback callback) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DraneTecMapFragmentEdited fragment = new DraneTecMapFragmentEdited();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setMapCallback(callback);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
