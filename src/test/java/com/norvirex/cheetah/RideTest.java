/*
 * Tests the ride flow from choosing places to the end of a trip. useCase reads which fragment
 * fills the map fragment's bottom panel: a DetailsPanelView means the search fields are showing,
 * and a PlaceSelectorEdited means a place is being chosen. A choice is made by calling
 * onItemClicked with a fixed Place. Several tests seed the drop-off before launch by saving that
 * Place as Gson JSON under "dropoff_place". The book button works in two taps: the first draws the
 * route and the second opens the booking screen. post calls the server directly to read a trip's
 * status and complete its action.
 */
package com.norvirex.cheetah;

import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dranetec.lib.models.Place;
import com.google.gson.Gson;
import com.norvirex.cheetah.activities.BookRideActivity;
import com.norvirex.cheetah.activities.GenerateRideActivity;
import com.norvirex.cheetah.activities.TrackRideActivity;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;
import com.norvirex.cheetah.library_edited.PlaceSelectorEdited;
import com.norvirex.cheetah.utils.SharedValues;
import com.norvirex.cheetah.widgets.DetailsPanelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RideTest extends AppTestBase {

    /**
     * The test place's address; tests look for it on screen to know that the chosen place was
     * shown.
     */
    private static final String LALBAGH = "Mavalli, Bengaluru, Karnataka 560004, India";

    @Test
    public void searchFieldsOpenTheSelectorAndKeepTheChosenPlace() throws Exception {
        signUp("Anil");
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        final DraneTecMapFragmentEdited map = (DraneTecMapFragmentEdited) ride.getSupportFragmentManager()
                .findFragmentById(R.id.htMapfragment);
        // The drop-off field is clicked later, so the wait needs that view to exist, not only the
        // panel.
        waitFor(() -> useCase(map) instanceof DetailsPanelView && ride.findViewById(R.id.ds_search_text_view) != null);
        ride.findViewById(R.id.st_search_text_view).performClick();
        waitFor(() -> useCase(map) instanceof PlaceSelectorEdited);
        // Back closes the selector and brings back the details panel without leaving the activity.
        ride.onBackPressed();
        waitFor(() -> useCase(map) instanceof DetailsPanelView);

        ride.findViewById(R.id.ds_search_text_view).performClick();
        waitFor(() -> useCase(map) instanceof PlaceSelectorEdited);
        map.onItemClicked(lalbagh());
        // The address alone is not enough; the polyline shows that the choice also led to a route
        // being drawn.
        waitFor(() -> shows(ride, LALBAGH) && map(ride).getPolylines().size() > 0);

        // The clear button at the end of the field must both remove the saved drop-off and empty
        // the field.
        ride.findViewById(R.id.empty_button_end).performClick();
        assertNull(SharedValues.getValue(ride, "dropoff_place"));
        assertEquals("", ((TextView) ride.findViewById(R.id.ds_search_text_view)).getText().toString());
    }

    @Test
    public void aChosenPickupStaysWhenTheScreenResumes() throws Exception {
        signUp("Farah");
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        final DraneTecMapFragmentEdited map = (DraneTecMapFragmentEdited) ride.getSupportFragmentManager()
                .findFragmentById(R.id.htMapfragment);
        waitFor(() -> map(ride).getMarkers().size() > 0 && ride.findViewById(R.id.st_search_text_view) != null);
        ride.findViewById(R.id.st_search_text_view).performClick();
        waitFor(() -> useCase(map) instanceof PlaceSelectorEdited);
        map.onItemClicked(lalbagh());
        waitFor(() -> shows(ride, LALBAGH));

        // Pausing and resuming through the instrumentation runs the activity's own onPause and
        // onResume; idling the looper then runs any work posted during resume before the field is
        // read.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ride);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ride);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LALBAGH, ((TextView) ride.findViewById(R.id.st_search_text_view)).getText().toString());
    }

    @Test
    public void bookWithoutADropOffShowsTheSearchError() throws Exception {
        signUp("Nisha");
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        waitFor(() -> map(ride) != null && map(ride).getMarkers().size() > 0);
        // No drop-off was chosen or saved here, so booking must stop with the search error instead
        // of routing.
        ride.findViewById(R.id.bt_book_ride).performClick();
        waitFor(() -> shows(ride, ride.getString(R.string.error_search)));
    }

    @Test
    public void theRouteLoadsWithoutHoldingTheScreen() throws Exception {
        signUp("Ravi");
        // Saving the place before launch gives the screen a drop-off without going through the
        // selector.
        SharedValues.saveValue(mApp, "dropoff_place", new Gson().toJson(lalbagh()));
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        waitFor(() -> map(ride) != null && map(ride).getMarkers().size() > 0);
        ride.findViewById(R.id.bt_book_ride).performClick();
        // The tap returns before the route does, with the progress up until it is drawn.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> map(ride).getPolylines().size() > 0);
        // getLatestDialog still returns the same progress dialog, which must be hidden once the
        // route is on the map.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRouteThatFailsHidesTheProgressAndSaysWhy() throws Exception {
        signUp("Arjun");
        SharedValues.saveValue(mApp, "dropoff_place", new Gson().toJson(lalbagh()));
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        waitFor(() -> map(ride) != null && map(ride).getMarkers().size() > 0);
        // The network is gone when the rider books.
        testsupport.Host.startServer().stop();
        ride.findViewById(R.id.bt_book_ride).performClick();
        // The failure counts as handled only when the progress is hidden and a Snackbar exists in
        // the activity's view tree.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && find(ride, Snackbar.SnackbarLayout.class) != null);
        // A failed route must leave the map without any polyline.
        assertTrue(map(ride).getPolylines().isEmpty());
    }

    @Test
    public void bookedTripIsAcceptedTrackedAndEnds() throws Exception {
        BookRideActivity book = openBookRide();
        assertTrue(shows(book, LALBAGH));
        book.findViewById(R.id.bt_book).performClick();
        // The flag appears only after the booking's answer arrives, so the test polls for it.
        waitFor(() -> SharedValues.getValue(mApp, "trip_is_accepted") != null);

        final TrackRideActivity track = next(TrackRideActivity.class);
        waitFor(() -> map(track) != null && map(track).getMarkers().size() > 0 && map(track).getPolylines().size() > 0);
        // The status endpoint gives the trip's action_id; completing that action on the server
        // ends the trip that the tracking screen follows.
        JSONObject trip = post("cheetah/trips/status/", "{\"trip_id\":\"" + SharedValues.getValue(mApp, "trip_id") + "\"}");
        post("dranetec/api/v1/actions/" + trip.getString("action_id") + "/complete/", "{}");
        // The app clears trip_id and trip_is_accepted once it sees the completion, then starts the
        // ride map again.
        waitFor(() -> SharedValues.getValue(mApp, "trip_id") == null);
        assertNull(SharedValues.getValue(mApp, "trip_is_accepted"));
        assertStarted(GenerateRideActivity.class);
    }

    @Test
    public void cancelClearsTheTripAndReturnsToTheRideMap() throws Exception {
        BookRideActivity book = openBookRide();
        book.findViewById(R.id.bt_book).performClick();
        waitFor(() -> SharedValues.getValue(mApp, "trip_id") != null);
        // Cancel is clicked only after trip_id exists, so there is a saved trip for it to clear.
        book.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> SharedValues.getValue(mApp, "trip_id") == null);
        assertStarted(GenerateRideActivity.class);
    }

    /** Signs up, chooses Lalbagh as drop-off, draws the route and opens BookRide with the second tap. */
    private BookRideActivity openBookRide() throws Exception {
        signUp("Divya");
        SharedValues.saveValue(mApp, "dropoff_place", new Gson().toJson(lalbagh()));
        final GenerateRideActivity ride = launch(GenerateRideActivity.class);
        waitFor(() -> map(ride) != null && map(ride).getMarkers().size() > 0);
        // Waiting for the polyline keeps the two taps apart, so the second tap comes after the
        // route is on the map.
        ride.findViewById(R.id.bt_book_ride).performClick();
        waitFor(() -> map(ride).getPolylines().size() > 0);
        ride.findViewById(R.id.bt_book_ride).performClick();
        return next(BookRideActivity.class);
    }

    /** The use case shown in the map fragment's bottom panel. */
    private static Fragment useCase(DraneTecMapFragmentEdited map) {
        // bottom_container lives in the map fragment's child fragment manager, so the activity's
        // manager would not find it.
        return map.getChildFragmentManager().findFragmentById(R.id.bottom_container);
    }

    private static Place lalbagh() {
        // Only the name, address and location are set; every other field of the Place keeps its
        // default.
        Place place = new Place();
        place.setName("Lalbagh Botanical Garden");
        place.setAddress(LALBAGH);
        place.setLocation(12.9507, 77.5848);
        return place;
    }

    private JSONObject post(String path, String body) throws Exception {
        // The app's server base ends in "cheetah/", and removing that gives the root, so paths
        // under both "cheetah/" and "dranetec/" can be appended. For example, host/cheetah/
        // becomes host/, then host/cheetah/trips/status/.
        String base = mApp.getString(R.string.cheetah_server_base).replace("cheetah/", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the output stream finishes the body; the response is read when the input stream
        // is opened.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
