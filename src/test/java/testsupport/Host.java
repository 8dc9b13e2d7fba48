/*
 * Reaches into the app and the SDK through reflection to control state that Robolectric keeps
 * between tests. newProcess cancels every request in the known Volley queues, recording each one
 * in sEnded, and then nulls the static singleton fields. inFlight ignores those recorded requests,
 * so settle waits only for requests of the current process. waitFor is the polling loop the rest
 * builds on: it idles the main looper, checks the condition and sleeps between checks. The
 * location and map helpers set up device state through Robolectric shadows.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dranetec.lib.MapFragmentCallback;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import standin.StandInServer;

/**
 * The host's part in tests: the stand-in server, the main looper, the process, permissions and the
 * device's location.
 */
public final class Host {

    /**
     * Classes holding a process-wide instance of themselves (or of another of these). DraneTecImpl's
     * goes before DraneTec's copy of it: a request still being sent reads DraneTec's headers on a
     * network thread, and would otherwise copy the old instance back between the two.
     */
    private static final String[] SINGLETONS = {
            "com.dranetec.lib.DraneTecImpl",
            "com.dranetec.lib.DraneTec",
            "com.dranetec.lib.DraneTecService",
            "com.dranetec.lib.internal.common.util.UserPreferencesImpl",
            "com.dranetec.lib.databases.SDKDatabaseHelper",
            "io.dranetec.smart_scheduler.SmartScheduler",
    };

    /** Where the program keeps its Volley queues: a class, then the fields from its static one to the queue. */
    private static final String[][] QUEUES = {
            {"com.dranetec.lib.DraneTecImpl", "draneTecImpl", "networkManager", "requestQueue"},
            {"com.dranetec.hyperlog.HyperLog", "sRequestQueue"},
            {"com.norvirex.cheetah.utils.VolleyHelper", "sRequestQueue"},
    };

    /** Requests of an ended process: cancelled, they are never answered. */
    private static final Set<Object> sEnded = Collections.newSetFromMap(new WeakHashMap<>());

    private Host() {
    }

    /** Starts the stand-in server on the port of R.string.dranetec_api_base. */
    public static StandInServer startServer() {
        // The port comes from the API base URL in the app's resources, so the app and the server
        // agree; URI.getPort returns -1 when the URL has no explicit port.
        String base = app().getString(com.norvirex.cheetah.R.string.dranetec_api_base);
        return StandInServer.start(URI.create(base).getPort());
    }

    /**
     * Starts the app's process afresh, as after it was killed: its requests are cancelled and the
     * SDK's singletons dropped (Robolectric keeps static fields from one test to the next).
     */
    public static void newProcess() throws Exception {
        for (RequestQueue queue : queues()) {
            // Every request is cancelled, but each is first added to sEnded, because inFlight
            // reads mCurrentRequests, where a cancelled request can stay until Volley finishes it.
            queue.cancelAll((RequestQueue.RequestFilter) request -> {
                sEnded.add(request);
                return true;
            });
        }
        // Fields are cleared in the order of SINGLETONS, which is the order that array's comment
        // relies on.
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only non-final static fields whose type is one of the listed classes are
                // cleared. For example, DraneTec's field of type DraneTecImpl is nulled, while a
                // final constant or a field of any other type is left alone.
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
        // The timeout uses the wall clock; the condition is still checked once after an idle, even
        // with a timeout of zero.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            // The pause lets network threads post their answers, which the next idle delivers.
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until every request that the program sent has been answered and its
     * answer handed on, so that no late answer changes what the next step looks at.
     */
    public static void settle() throws Exception {
        // On timeout the error lists the URLs still waiting, which shows which request never came
        // back.
        if (!waitFor(() -> inFlight().isEmpty(), 10000))
            throw new AssertionError("unanswered: " + inFlight());
    }

    private static List<String> inFlight() throws Exception {
        List<String> urls = new ArrayList<>();
        for (RequestQueue queue : queues()) {
            Set<?> current = (Set<?>) field(RequestQueue.class, queue, "mCurrentRequests");
            // Volley synchronizes on this set when adding and removing requests, so holding the
            // same lock keeps network threads from changing it during the loop.
            synchronized (current) {
                for (Object request : current) {
                    if (!sEnded.contains(request))
                        urls.add(((Request<?>) request).getUrl());
                }
            }
        }
        return urls;
    }

    private static List<RequestQueue> queues() throws Exception {
        List<RequestQueue> queues = new ArrayList<>();
        for (String[] path : QUEUES) {
            Class<?> type = Class.forName(path[0]);
            Object value = field(type, null, path[1]);
            // The fields are followed one by one from the static root, for example
            // DraneTecImpl.draneTecImpl, then networkManager, then requestQueue; a null anywhere
            // along the way skips that queue.
            for (int i = 2; i < path.length && value != null; i++)
                value = field(value.getClass(), value, path[i]);
            if (value != null)
                queues.add((RequestQueue) value);
        }
        return queues;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * holds may throw, so checks that use reflection, such as inFlight, can be passed as a
     * Condition directly.
     */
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
        // Location is turned on first; simulateLocation then hands the location to the manager as
        // the newest reading for its provider.
        shadowOf(locationManager).setLocationEnabled(true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        // Wall time and elapsed realtime are both set to now, so code that checks a location's age
        // sees it as fresh.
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
        // commitNow attaches the fragment at once, so setMapCallback runs on a fragment that is
        // already created, and the idle then runs the map loading work posted to the main looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setMapCallback(callback);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
