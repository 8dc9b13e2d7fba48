/*
 * Walks phone login from the launcher. launch must route to the login screen, whose button starts
 * PhoneSignInActivity for a result, and that screen is built from the captured Intent. Submitting
 * an empty field leaves it open with nobody signed in. Submitting a number finishes it with
 * RESULT_OK and signs that number in, and the result handed back lets the login screen start the
 * profile screen, which next checks.
 */
package com.norvirex.cheetah;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneSignInActivity;
import com.norvirex.cheetah.activities.GetCheetahUserActivity;
import com.norvirex.cheetah.activities.LoginIntoFirebaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void phoneSignInGoesOnToProfileAndRefusesAnEmptyNumber() {
        LoginIntoFirebaseActivity login = launch(LoginIntoFirebaseActivity.class);
        login.findViewById(R.id.bt_login).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(PhoneSignInActivity.class.getName(), started.getComponent().getClassName());
        PhoneSignInActivity signIn = Robolectric.buildActivity(PhoneSignInActivity.class, started).setup().get();

        // The number field is still empty at this tap.
        find(signIn, Button.class).performClick();
        assertFalse(signIn.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        ((EditText) find(signIn, EditText.class)).setText("+911100000002");
        find(signIn, Button.class).performClick();
        assertTrue(signIn.isFinishing());
        // The result, with null data, must be handed to the login activity explicitly before next
        // can find the profile screen it starts.
        shadowOf(login).receiveResult(started, shadowOf(signIn).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("+911100000002", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        next(GetCheetahUserActivity.class);
    }
}
