/*
 * Checks the splash screen's routing order and how SharedValues treats null. Each route call
 * builds a fresh SplashActivity, lets one second of looper time pass, and returns the class of the
 * activity it started. Stored values are added one at a time, showing the order of checks: sign-in
 * first, then the rider id, then an accepted trip, then an open trip id.
 */
package com.norvirex.cheetah;

import android.os.Looper;

import com.norvirex.cheetah.activities.BookRideActivity;
import com.norvirex.cheetah.activities.GenerateRideActivity;
import com.norvirex.cheetah.activities.GetCheetahUserActivity;
import com.norvirex.cheetah.activities.LoginIntoFirebaseActivity;
import com.norvirex.cheetah.activities.SplashActivity;
import com.norvirex.cheetah.activities.TrackRideActivity;
import com.norvirex.cheetah.utils.SharedValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    @Test
    public void splashRoutesInOrder() {
        assertEquals(LoginIntoFirebaseActivity.class.getName(), route());
        signIn("+911100000001");
        // The trip values are set before the rider id to show that a missing rider id outranks a
        // saved trip.
        SharedValues.saveValue(mApp, "trip_is_accepted", "true");
        SharedValues.saveValue(mApp, "trip_id", "trip-1");
        assertEquals(GetCheetahUserActivity.class.getName(), route());
        SharedValues.saveValue(mApp, "cheetah_id", "rider-1");
        assertEquals(TrackRideActivity.class.getName(), route());
        // With trip_id still set but no acceptance, the splash goes to booking instead of
        // tracking.
        SharedValues.saveValue(mApp, "trip_is_accepted", null);
        assertEquals(BookRideActivity.class.getName(), route());
        SharedValues.saveValue(mApp, "trip_id", null);
        assertEquals(GenerateRideActivity.class.getName(), route());
    }

    @Test
    public void savingNullRemovesTheValue() {
        SharedValues.saveValue(mApp, "dropoff_place", "{}");
        SharedValues.saveValue(mApp, "dropoff_place", null);
        assertNull(SharedValues.getValue(mApp, "dropoff_place"));
        // A false contains shows that the key was removed from the named preferences file, not
        // stored as some empty value.
        assertFalse(mApp.getSharedPreferences("com.norvirex.cheetah.values", 0).contains("dropoff_place"));
    }

    private String route() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // idleFor moves the looper clock on by a second, so work the splash posts with a delay
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // getNextStartedActivity also takes the intent off the queue, so the next route call reads
        // only its own start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
