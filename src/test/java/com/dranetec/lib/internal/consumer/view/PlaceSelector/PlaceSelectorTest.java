/*
 * Exercises the place selector that the map fragment opens, under Robolectric with a shadowed
 * Geocoder. setUp resets the process, starts the server, initialises the SDK and waits for a user
 * before showing the map fragment. The fragment's callback keeps the GoogleMap in mMap and appends
 * every chosen place to mSelected. openSelector switches the fragment to use case 5 and then runs,
 * on the test thread, every address-service intent the selector started, so lookups finish before
 * the assertions; PhoneGeocoder answers those lookups from a static list that setUp fills. row and
 * text read a list position by binding it through the adapter directly.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.service.FetchAddressIntentService;
import com.dranetec.lib.models.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;
import com.norvirex.cheetah.library_edited.PlaceSelectorEdited;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import testsupport.Answer;
import testsupport.Host;

/**
 * The place selector (use case 5) in the app's map fragment, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceSelectorTest.PhoneGeocoder.class)
public class PlaceSelectorTest {

    /**
     * The phone's geocoder: it answers the addresses set here, and has no service (IOException)
     * when none are set. (Robolectric's own keeps its answer per Geocoder instance, out of reach of
     * the one the address service makes.)
     */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Static, so every shadowed Geocoder sees the same answer; setUp assigns it before each
         * test, which keeps the null set by the current-location test from reaching the other
         * tests.
         */
        static List<Address> sAddresses;

        /**
         * The coordinates and maxResults are ignored, so any point the map centres on resolves to
         * the same list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // A null list takes the no-service path, which the current-location test relies on.
            if (sAddresses == null)
                throw new IOException("Service not Available");
            return sAddresses;
        }
    }

    /**
     * Serves as the device fix, as a camera target and as the expected coordinate of chosen
     * places.
     */
    private static final LatLng CUBBON_PARK = new LatLng(12.9763, 77.5929);

    private Application mContext;
    private DraneTecMapFragmentEdited mFragment;
    private GoogleMap mMap;
    /**
     * Filled in call order by onExpectedPlaceSelected; JUnit builds a new test instance per
     * method, so it starts empty in every test.
     */
    private final List<Place> mSelected = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs in a fixed order: process reset, then server, then SDK initialisation with the key,
        // then a user created and awaited, all before the map fragment is shown.
        Host.newProcess();
        Host.startServer();
        mContext = RuntimeEnvironment.getApplication();
        DraneTec.initialize(mContext, "pk_place");
        Answer created = new Answer();
        DraneTec.getOrCreateUser(null, created);
        // await returns only once getOrCreateUser has answered, so the user exists before the
        // fragment appears.
        created.await();

        mFragment = Host.showMapFragment(new MapFragmentCallback() {
            @Override
            public void onMapLoadedCallback(android.content.Context context, GoogleMap map) {
                mMap = map;
            }

            @Override
            public void onExpectedPlaceSelected(Place place) {
                mSelected.add(place);
            }
        });
        // showMapFragment must have delivered the map by the time it returns, as this check
        // requires; the tests move the camera through mMap.
        assertNotNull(mMap);
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("Cubbon Park");
        address.setAddressLine(0, "Kasturba Road, Sampangi Rama Nagara, Bengaluru, Karnataka 560001, India");
        PhoneGeocoder.sAddresses = Collections.singletonList(address);
    }

    private PlaceSelector openSelector() {
        // The cast shows that setUseCaseType returns the selector fragment for type 5; idling the
        // main looper lets it attach and start any address lookups, which runAddressService then
        // completes.
        PlaceSelector selector = (PlaceSelectorEdited) mFragment.setUseCaseType(5);
        ShadowLooper.idleMainLooper();
        runAddressService();
        return selector;
    }

    /** Runs the address lookups the selector started, as the system would, and delivers their answers. */
    private void runAddressService() {
        Intent intent;
        // Drains every queued service start, including lookups started while an earlier one was
        // being handled.
        while ((intent = shadowOf(mContext).getNextStartedService()) != null) {
            // Any other service started by the selector fails the test here.
            assertEquals(FetchAddressIntentService.class.getName(), intent.getComponent().getClassName());
            // Creates the IntentService and runs handleIntent on the test thread, so the geocoder
            // is called synchronously.
            Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        }
        // Idling afterwards lets the selector handle whatever the service posted to the main
        // looper.
        ShadowLooper.idleMainLooper();
    }

    /** The row the list shows at a position, bound as the list binds it. */
    private static View row(PlaceSelector selector, int position) {
        RecyclerView list = selector.mRecyclerView;
        // A fresh holder is created and bound on every call, so the list needs no layout or
        // scrolling; positions 0 and 1 hold the current-location and choose-on-map rows, and
        // places start at 2.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsTheNearestMatchesAfterTheDelayAndChoosingOneClosesTheSelector() throws Exception {
        // Permission and a device fix at the park are set up before getCurrentLocation is awaited
        // and the selector opens.
        Host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.setDeviceLocation(CUBBON_PARK.latitude, CUBBON_PARK.longitude);
        Answer located = new Answer();
        DraneTec.getCurrentLocation(located);
        located.await();
        final PlaceSelector selector = openSelector();

        // Typing again within 800 ms drops the earlier query: nothing is searched until 800 ms after the last change.
        selector.mSearchSrcEditTextView.setText("ca");
        // Trace: "ca" at 0 ms would be due at 800 ms, but "station" replaces it at 500 ms and
        // moves the due time to 1300 ms; after 799 more ms (1299 ms) nothing has run, so there is
        // no spinner and only the two fixed rows.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        selector.mSearchSrcEditTextView.setText("station");
        ShadowLooper.idleMainLooper(799, MILLISECONDS);
        assertEquals(View.GONE, selector.mProgressBar.getVisibility());
        assertEquals(2, selector.mRecyclerView.getAdapter().getItemCount());
        // The last millisecond reaches 1300 ms; waitFor then polls for up to 10 s until rows
        // beyond the fixed two appear.
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(Host.waitFor(() -> selector.mRecyclerView.getAdapter().getItemCount() > 2, 10000));

        // Position 2 is the first match.
        assertEquals("MG Road Metro Station", text(row(selector, 2), R.id.place_name));
        // The search key on the text already searched has nothing left to wait for.
        selector.mSearchSrcEditTextView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, selector.mProgressBar.getVisibility());
        // The clear button stays visible because the field still holds "station".
        assertEquals(View.VISIBLE, selector.mEmptyBtn.getVisibility());
        // Every match must contain the query somewhere in its name and address joined together,
        // compared in lower case.
        for (int i = 2; i < selector.mRecyclerView.getAdapter().getItemCount(); i++) {
            View match = row(selector, i);
            assertTrue((text(match, R.id.place_name) + text(match, R.id.place_address)).toLowerCase().contains("station"));
        }

        // Choosing a match hands it to the callback, records it as the newest recent place and
        // removes the selector, as the next three asserts check.
        row(selector, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("MG Road Metro Station", mSelected.get(0).getDisplayText());
        assertEquals("MG Road Metro Station",
                DraneTec.getConsumerClient().getUserPreferences().getRecentPlaces().get(0).getPlace().getDisplayText());
        assertFalse(selector.isAdded());
    }

    @Test
    public void anEmptyQueryShowsUpToFiveRecentPlacesNewestFirst() {
        // Six recent places with latitudes 12.91 to 12.96, saved oldest first, so "Recent 6" is
        // the newest.
        for (int i = 1; i <= 6; i++) {
            Place place = new Place();
            place.setName("Recent " + i);
            place.setLocation(12.9 + i / 100.0, 77.6);
            DraneTec.getConsumerClient().getUserPreferences().setRecentPlace(place);
        }
        PlaceSelector selector = openSelector();
        // Seven rows are the two fixed rows plus five recents: positions 2 to 6 hold "Recent 6"
        // down to "Recent 2", so the oldest of the six is dropped.
        assertEquals(7, selector.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Recent 6", text(row(selector, 2), R.id.place_name));
        assertEquals("Recent 2", text(row(selector, 6), R.id.place_name));

        // Clearing right after typing, with no looper time passed, brings back the same seven
        // rows.
        selector.mSearchSrcEditTextView.setText("x");
        selector.mEmptyBtn.performClick();
        assertEquals(7, selector.mRecyclerView.getAdapter().getItemCount());
        // The search key on an empty field leaves the spinner hidden.
        selector.mSearchSrcEditTextView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, selector.mProgressBar.getVisibility());
    }

    @Test
    public void chooseOnMapHandsOnThePlaceUnderThePinAndBackLeavesItFirst() {
        PlaceSelector selector = openSelector();
        // The pin belongs to the map fragment's own view, not to the selector.
        View pin = mFragment.getView().findViewById(com.norvirex.cheetah.R.id.choose_on_map_marker);

        // Row 1 is the choose-on-map row.
        row(selector, 1).performClick();
        assertEquals(View.VISIBLE, selector.mChooseOnMapLayout.getVisibility());
        assertEquals(View.VISIBLE, pin.getVisibility());
        // Back while choosing on map only leaves that mode: the layout and the pin hide, and the
        // selector stays added.
        selector.backArrow.performClick();
        assertEquals(View.GONE, selector.mChooseOnMapLayout.getVisibility());
        assertEquals(View.GONE, pin.getVisibility());
        assertTrue(selector.isAdded());

        row(selector, 1).performClick();
        // Until the address under the pin is known there is no place to add.
        selector.mAddDestinationButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mSelected.isEmpty());
        assertTrue(selector.isAdded());
        mMap.moveCamera(CameraUpdateFactory.newLatLng(CUBBON_PARK));
        // One second of idle lets the camera move settle and the lookup for the new centre start;
        // runAddressService then answers it from PhoneGeocoder.
        ShadowLooper.idleMainLooper(1, SECONDS);
        runAddressService();
        assertTrue(selector.mPlaceAddress.getText().toString().startsWith("Kasturba Road"));

        // Adding right after another move closes the selector before that move's lookup is due.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(12.9716, 77.5946)));
        // Idling without advancing time leaves the second move's lookup pending.
        ShadowLooper.idleMainLooper();
        selector.mAddDestinationButton.performClick();
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(1, mSelected.size());
        // The chosen place keeps the park's latitude 12.9763, not the later target's 12.9716, even
        // after one more second of idle.
        assertEquals(CUBBON_PARK.latitude, mSelected.get(0).getLocation().getLatitude(), 1e-6);
        assertFalse(selector.isAdded());

        // Reopening gives a new selector; back with choose-on-map not showing closes it at once.
        selector = openSelector();
        selector.backArrow.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(selector.isAdded());
    }

    @Test
    public void theCurrentLocationRowShowsTheMapCentreAddressOnlyWhenAskedFor() {
        // Without a geocoder service on the phone, the address comes from the Google geocode web service.
        PhoneGeocoder.sAddresses = null;
        // The camera is centred on the park before the selector opens, so the current-location row
        // describes the park.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(CUBBON_PARK));
        PlaceSelector selector = openSelector();

        selector.setShowCurrentLocation(false);
        // The row is rebound after each setting, so the visibility read reflects the flag at bind
        // time.
        assertEquals(View.GONE, row(selector, 0).getVisibility());
        selector.setShowCurrentLocation(true);
        View current = row(selector, 0);
        assertEquals(View.VISIBLE, current.getVisibility());
        assertTrue(text(current, R.id.place_address).startsWith("Cubbon Park, "));

        // Choosing the current-location row hands on a place at the map centre, longitude 77.5929,
        // and closes the selector.
        current.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CUBBON_PARK.longitude, mSelected.get(0).getLocation().getLongitude(), 1e-6);
        assertFalse(selector.isAdded());
    }
}
