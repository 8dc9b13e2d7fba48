/*
 * Checks the main ride map. After sign-up, nearby cabs appear as markers and the camera centres on
 * the device position. The drawer header shows the user's name and phone, and the drawer's menu
 * leads to the about screen. A second launch after the device moves shows that the camera follows
 * the new position. A position far from every cab gives the no-cars message and an empty map.
 */
package com.norvirex.cheetah;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.norvirex.cheetah.activities.GenerateRideActivity;
import com.norvirex.cheetah.menu.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RideMapTest extends AppTestBase {

    @Test
    public void showsNearbyCabsAndTheDrawer() throws Exception {
        String phone = signUp("Meera");
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        // map(ride) can be null until the map is ready, so it is checked before the markers are
        // counted.
        waitFor(() -> map(ride) != null && map(ride).getMarkers().size() > 0);
        assertTrue(map(ride).isMyLocationEnabled());
        // LAT and LNG are the base class's position, which the camera is expected to centre on.
        assertCameraOn(ride, LAT, LNG);
        // The header is read, not looked at: the drawer's slide-in runs in draw(), which Robolectric never calls.
        assertEquals("Meera", ((TextView) ride.findViewById(R.id.navUserName)).getText().toString());
        assertEquals(phone, ((TextView) ride.findViewById(R.id.navMobileNumber)).getText().toString());

        ((NavigationView) ride.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        AboutUsActivity about = next(AboutUsActivity.class);
        assertTrue(shows(about, "Cheetah") && shows(about, "Version 1.0"));

        // Opened again elsewhere, the map comes to the new position.
        testsupport.Host.setDeviceLocation(12.9352, 77.6245);
        final GenerateRideActivity again = launch(GenerateRideActivity.class);
        waitFor(() -> map(again) != null && map(again).getMarkers().size() > 0);
        assertCameraOn(again, 12.9352, 77.6245);
    }

    /**
     * Compares the camera target with a tolerance of 1e-6 degrees rather than requiring the
     * doubles to be exactly equal.
     */
    private static void assertCameraOn(GenerateRideActivity ride, double latitude, double longitude) {
        LatLng target = map(ride).getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    @Test
    public void farFromEveryCabShowsNoCars() throws Exception {
        signUp("Kiran");
        testsupport.Host.setDeviceLocation(48.85, 2.35);
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        // The test waits for the message rather than for markers, since with no cab nearby no
        // marker ever appears.
        waitFor(() -> shows(ride, ride.getString(R.string.no_cars_available)));
        assertTrue(map(ride).getMarkers().isEmpty());
    }
}
