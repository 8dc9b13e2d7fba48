/*
 * Exercises the profile screen through the AppTestBase helpers. signIn supplies a phone number
 * that the screen then shows in its phone field, launch opens an activity, waitFor drives the app
 * until a condition holds, and next and assertStarted check which activity was started. The first
 * test registers a new rider, then clears the saved id and user so the same screen must find the
 * rider on the server again. The second test cuts the network and expects an error, with nothing
 * saved and no screen started.
 */
package com.norvirex.cheetah;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.norvirex.cheetah.activities.GenerateRideActivity;
import com.norvirex.cheetah.activities.GetCheetahUserActivity;
import com.norvirex.cheetah.utils.SharedValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @Test
    public void newUserRegistersThenIsFoundOnTheNextVisit() throws Exception {
        // The suffix from nanoTime makes it unlikely that a run reuses a number an earlier run
        // registered, so the first visit finds no existing rider.
        String phone = "+9122" + System.nanoTime() % 100000000;
        signIn(phone);
        final GetCheetahUserActivity profile = launch(GetCheetahUserActivity.class);
        final View submit = profile.findViewById(R.id.bt_submit);
        EditText name = profile.findViewById(R.id.et_name);
        assertEquals(phone, ((EditText) profile.findViewById(R.id.et_phone)).getText().toString());
        // Submit shows only while the name field holds non-blank text; a name of two spaces hides
        // it again.
        assertEquals(View.GONE, submit.getVisibility());
        name.setText("Asha");
        assertEquals(View.VISIBLE, submit.getVisibility());
        name.setText("  ");
        assertEquals(View.GONE, submit.getVisibility());
        name.setText("Asha");
        submit.performClick();
        // The id is saved only once the server has answered, so the test polls rather than
        // asserting right after the click.
        waitFor(() -> SharedValues.getValue(mApp, "cheetah_id") != null);
        next(GenerateRideActivity.class);

        // Clearing both stored values makes the second launch act as a first visit on this device,
        // while the server still holds the rider registered above.
        SharedValues.saveValue(mApp, "cheetah_id", null);
        SharedValues.saveUserObject(mApp, "user", null);
        final GetCheetahUserActivity again = launch(GetCheetahUserActivity.class);
        final EditText prefilled = again.findViewById(R.id.et_name);
        // The name field fills in only after the lookup answers, which is how the test knows the
        // rider was found rather than typed again.
        waitFor(() -> "Asha".equals(prefilled.getText().toString()));
        assertEquals("Asha", SharedValues.getUserObject(mApp, "user").getName());
        again.findViewById(R.id.bt_submit).performClick();
        assertStarted(GenerateRideActivity.class);
    }

    @Test
    public void withNoNetworkSubmitShowsTheNetworkError() throws Exception {
        signIn("+9133" + System.nanoTime() % 100000000);
        final GetCheetahUserActivity profile = launch(GetCheetahUserActivity.class);
        ((EditText) profile.findViewById(R.id.et_name)).setText("Ravi");
        // Robolectric's connectivity shadow now reports no active network, so the submit sees the
        // device as offline.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        profile.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> shows(profile, profile.getString(R.string.network_error)));
        assertNull(SharedValues.getValue(mApp, "cheetah_id"));
        // peekNextStartedActivity leaves the queue of started intents untouched; null shows that
        // the failed submit started no screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }
}
