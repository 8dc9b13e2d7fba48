/*
 * Base for app-level Robolectric tests. Before each test, setUpDevice resets chosen static fields
 * by reflection, starts the local server, grants location permission and sets a fixed device
 * position. Tests start from SplashActivity with launch and follow each started Intent with next,
 * which builds the activity Android would create and checks its class; signIn and signUp script
 * the login and profile screens. Other helpers find views by type, test for visible text, fetch
 * the map from the fragment and step the main looper until a condition holds.
 */
package com.norvirex.cheetah;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.PhoneSignInActivity;
import com.norvirex.cheetah.activities.GetCheetahUserActivity;
import com.norvirex.cheetah.activities.SplashActivity;
import com.norvirex.cheetah.utils.SharedValues;
import com.norvirex.cheetah.utils.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import testsupport.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as the device would: the stand-in server, granted location at a position, and
 * each started activity created in turn.
 */
public abstract class AppTestBase {

    /** Near the stand-in's cabs (Bengaluru). */
    protected static final double LAT = 12.9716, LNG = 77.5946;

    /**
     * The Robolectric application, set in setUpDevice and used as the context for SharedValues
     * lookups.
     */
    protected Application mApp;

    /**
     * Static state as a new process starts it (Robolectric keeps statics from one test to the next): no
     * progress dialog, no snackbar queue, and ButterKnife's click debounce open.
     */
    private static final Object[][] APP_STATICS = {
            {Utils.class.getName(), "sProgressDialog", null},
            {"android.support.design.widget.SnackbarManager", "snackbarManager", null},
            {"butterknife.internal.DebouncingOnClickListener", "enabled", true},
    };

    @Before
    public void setUpDevice() throws Exception {
        Host.newProcess();
        // Each row holds a class name, a field name and a value; setAccessible allows private
        // fields, and the null target requires the field to be static. A renamed class or field
        // makes setup throw.
        for (Object[] value : APP_STATICS) {
            Field field = Class.forName((String) value[0]).getDeclaredField((String) value[1]);
            field.setAccessible(true);
            field.set(null, value[2]);
        }
        Host.startServer();
        mApp = RuntimeEnvironment.getApplication();
        Host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.setDeviceLocation(LAT, LNG);
    }

    /** Starts the launcher and returns the screen that the splash routes to. */
    protected <T extends Activity> T launch(Class<T> expected) {
        // setup runs the splash through its lifecycle; one second of looper time then lets delayed
        // routing fire before the started Intent is read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return next(expected);
    }

    /** Creates the activity that the app started next, as Android would, checking its class. */
    protected <T extends Activity> T next(Class<T> expected) {
        // Takes the oldest started Intent and removes it from the queue, so successive next calls
        // walk the app's navigation in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the same Intent keeps its extras for the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs a phone number in through the sign-in screen, as the user would. */
    protected void signIn(String phone) {
        // Built with no Intent; the first EditText and first Button in the window are taken as the
        // number field and the submit button.
        PhoneSignInActivity screen = Robolectric.buildActivity(PhoneSignInActivity.class).setup().get();
        ((EditText) find(screen, EditText.class)).setText(phone);
        find(screen, Button.class).performClick();
    }

    /** Signs up a new rider through login and the profile screen; returns the phone number. */
    protected String signUp(String name) throws Exception {
        // nanoTime modulo 100000000 adds at most eight digits, e.g. 123456789012 gives 56789012,
        // so repeated sign-ups use different numbers.
        String phone = "+9144" + System.nanoTime() % 100000000;
        signIn(phone);
        // After sign-in the splash is expected to route to the profile screen.
        GetCheetahUserActivity profile = launch(GetCheetahUserActivity.class);
        ((EditText) profile.findViewById(R.id.et_name)).setText(name);
        profile.findViewById(R.id.bt_submit).performClick();
        // Submission counts as done once SharedValues holds a value under the id key read here.
        waitFor(() -> SharedValues.getValue(mApp, "cheetah_id") != null);
        // Empties the queue so a later launch or next sees only activities started after sign-up.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return phone;
    }

    /** The map shown by the activity's map fragment. */
    protected static GoogleMap map(FragmentActivity activity) {
        // The map sits in a SupportMapFragment nested in the activity's map fragment. getMapAsync
        // delivers through the main looper, so idling it fills the array slot, which stays null if
        // no such child exists.
        Fragment mapFragment = activity.getSupportFragmentManager().findFragmentById(R.id.htMapfragment);
        final GoogleMap[] map = new GoogleMap[1];
        for (Fragment child : mapFragment.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                ((SupportMapFragment) child).getMapAsync(googleMap -> map[0] = googleMap);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    protected static View find(Activity activity, Class<? extends View> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static View find(View view, Class<? extends View> type) {
        // Depth-first, with the root itself included; the first match in child order wins.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a visible view of the activity shows this text (a snackbar's included). */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares the whole text, so a partial match does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Lets time pass on the device, as on a phone (animations, timeouts, polls), until the condition holds. */
    protected static void waitFor(final Host.Condition condition) throws Exception {
        // Each check first advances the main looper by 50 ms, so device time moves while
        // Host.waitFor polls; 15000 is the bound given to Host.waitFor, past which the assert
        // fails with timed out.
        assertTrue("timed out", Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.holds();
        }, 15000));
    }

    protected static void assertStarted(Class<? extends Activity> expected) {
        // Unlike next, peek leaves the Intent queued, so a later next can still create that
        // activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
