/*
 * Runs the tracking use cases end to end against a local HTTP server started by Host.startServer.
 * setUp creates a user and a delivery action through the server's REST API, reports the user's
 * first location and shows the map fragment. It also installs a map adapter that captures the
 * expected-place info view. Tests call track, which selects a use case, starts
 * DraneTec.trackAction and steps the main looper until the hero marker stands at the first
 * location. They then post further fixes or completion and wait with advanceUntil for the map and
 * bottom card to follow. The marker, at, routeEndsAt and texts helpers read the shown state back,
 * and the later tests drive the bottom card, profile list and info box views directly.
 */
package com.dranetec.lib.tracking;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.tracking.basemvp.BaseTrackingView;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.infoBox.InfoBoxView;
import com.dranetec.lib.tracking.model.InfoBoxModel;
import com.dranetec.lib.tracking.model.BottomCardItemModel;
import com.dranetec.lib.tracking.model.MarkerModel;
import com.dranetec.lib.tracking.model.UserProfileModel;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import testsupport.Answer;
import testsupport.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order tracking, transport and location sharing (use cases 0, 1 and 2) of an action that the
 * stand-in server holds, its user's device reporting to the server over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingUseCasesTest {

    /**
     * Three points on one line, each about 0.021 degrees of latitude and 0.0092 of longitude past
     * the last; the first is the reported start, the last is the action's expected place.
     */
    private static final LatLng PARK = new LatLng(12.9763, 77.5929);
    private static final LatLng ROAD = new LatLng(12.9555, 77.6021);
    private static final LatLng MALL = new LatLng(12.9346, 77.6113);

    private String mBase;
    private String mUserId;
    private String mActionId;
    private DraneTecMapFragmentEdited mFragment;
    private GoogleMap mMap;
    /**
     * The InfoBoxView the adapter receives for the expected place, held so its texts can be
     * checked, since the adapter itself returns null.
     */
    private View mExpectedInfo;
    /**
     * Action id last passed to onCallButtonClicked; null until a call button is tapped.
     */
    private String mCalled;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.startServer();
        Application context = RuntimeEnvironment.getApplication();
        // Every REST path below is resolved against this base: the configured API root plus
        // api/v1/.
        mBase = context.getString(com.norvirex.cheetah.R.string.dranetec_api_base) + "api/v1/";
        DraneTec.initialize(context, "pk_tracking");
        // The id field of the returned JSON object becomes the user id used in every later
        // location post and in the action.
        mUserId = post("users/get_or_create/", "{\"name\":\"Ravi\",\"phone\":\"+919800000001\"}").getAsJsonObject().get("id").getAsString();
        // The first fix is sent before the action exists, so the action starts with its user
        // already at PARK.
        moveTo(PARK);
        // GeoJSON points take longitude before latitude, so MALL is formatted in that order; the
        // returned id is the action that every test tracks.
        mActionId = post("actions/", String.format(Locale.US, "{\"user_id\":\"%s\",\"type\":\"delivery\",\"expected_place\":"
                + "{\"name\":\"The Forum Mall\",\"address\":\"Hosur Road\",\"location\":{\"type\":\"Point\",\"coordinates\":[%f,%f]}}}",
                mUserId, MALL.longitude, MALL.latitude)).getAsJsonObject().get("id").getAsString();

        mFragment = Host.showMapFragment(new MapFragmentCallback() {
            @Override
            public void onMapLoadedCallback(Context context, GoogleMap map) {
                mMap = map;
            }

            @Override
            public void onCallButtonClicked(Context context, String actionId) {
                mCalled = actionId;
            }
        });
        // The hook captures the InfoBoxView it is given and returns null.
        mFragment.setMapAdapter(new DraneTecMapAdapter(context) {
            @Override
            public View getExpectedPlaceMarkerInfoWindowViewForActionID(Context context, InfoBoxView view, InfoBoxModel model) {
                mExpectedInfo = view;
                return null;
            }
        });
        // Drains pending main-thread work so the fragment's startup has run before any test
        // begins.
        ShadowLooper.idleMainLooper();
    }

    private JsonElement post(String path, String body) throws Exception {
        return send(path, body, "POST");
    }

    /** Sends the body as a POST, or as a PATCH through the method override header. */
    private JsonElement send(String path, String body, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mBase + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-HTTP-Method-Override", method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Any status of 300 or more fails the test before the body is read, so callers can rely on
        // a parsed JSON reply.
        assertTrue(connection.getResponseCode() < 300);
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
    }

    /** The tracked user's device sends the server a location fix recorded now. */
    private void moveTo(LatLng at) throws Exception {
        // Timestamps are written in UTC with a literal Z and milliseconds, so the recorded time is
        // the send time whatever the JVM's default zone.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // %2$s reuses the second argument, so the event and its inner location carry the same
        // recorded_at; the coordinates again go longitude first.
        post("sdk_data/bulk/", String.format(Locale.US, "[{\"user_id\":\"%s\",\"event_type\":\"location.changed\",\"recorded_at\":\"%s\","
                + "\"location\":{\"location\":{\"type\":\"Point\",\"coordinates\":[%f,%f]},\"recorded_at\":\"%2$s\"}}]",
                mUserId, iso.format(new Date()), at.longitude, at.latitude));
    }

    /** Shows the use case and tracks the action until the user's marker is on the map. */
    private BaseView track(int type) throws Exception {
        BaseView view = mFragment.setUseCaseType(type);
        ShadowLooper.idleMainLooper();
        Answer answer = new Answer();
        DraneTec.trackAction(Collections.singletonList(mActionId), answer);
        // The wait needs both an answer, success or error, and the hero marker at PARK; the next
        // line then rejects an error answer.
        assertTrue(advanceUntil(() -> (answer.success != null || answer.error != null) && at(MarkerModel.Type.HERO, PARK)));
        assertTrue(answer.success != null);
        return view;
    }

    /** Lets the app's clock run, a second at a time, until the condition holds (at most a minute). */
    private static boolean advanceUntil(Host.Condition condition) throws Exception {
        // Each of at most 60 rounds checks the condition through Host.waitFor with a bound of 200.
        // It then moves the main looper's clock on one second so delayed work such as polling
        // runs, and after the 60th round it gives up with false.
        for (int i = 0; i < 60; i++) {
            if (Host.waitFor(condition, 200)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return false;
    }

    private Marker marker(MarkerModel.Type type) {
        for (Marker marker : mMap.getMarkers()) {
            // The fragment tags markers with KeyPair(action id, type), so this finds the one of
            // the given type for the tracked action, or null when none is shown.
            if (new KeyPair(mActionId, type).equals(marker.getTag())) {
                return marker;
            }
        }
        return null;
    }

    private boolean at(MarkerModel.Type type, LatLng latLng) {
        Marker marker = marker(type);
        return marker != null && latLng.equals(marker.getPosition());
    }

    private boolean routeEndsAt(LatLng latLng) {
        for (Polyline polyline : mMap.getPolylines()) {
            // Only each polyline's last point is compared, so this checks where a route ends, not
            // the path it takes.
            if (latLng.equals(polyline.getPoints().get(polyline.getPoints().size() - 1))) {
                return true;
            }
        }
        return false;
    }

    /** The text of every shown TextView in the view, one per line. */
    private static String texts(View view) {
        // A hidden or gone view contributes nothing, children included, so the result holds only
        // what a user could see.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels appear as well, as the Go labels do in
            // the bottom-card test.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private void complete() throws Exception {
        // Completes the action on the server; tests then wait for the bottom card to show the
        // completed state.
        post("actions/" + mActionId + "/complete/", "{}");
    }

    @Test
    public void orderTrackingFollowsTheUserToCompletion() throws Exception {
        final BaseView view = track(MapFragmentView.Type.ORDER_TRACKING);
        // Tracking must place the expected marker at MALL and draw a route ending there. The
        // captured info box must read ETA, then a whole number of minutes, then text containing
        // the place's address.
        assertTrue(at(MarkerModel.Type.EXPECTED, MALL));
        assertTrue(routeEndsAt(MALL));
        assertTrue(texts(mExpectedInfo), texts(mExpectedInfo).matches("(?s)ETA\n\\d+ min\n.*Hosur Road.*"));
        assertTrue(texts(view.mBottomView), texts(view.mBottomView).startsWith("Ravi\n"));

        KeyPair hero = new KeyPair(mActionId, MarkerModel.Type.HERO);
        // The hero's info window view is kept so that, after the move, the same View instance can
        // be checked, showing it is updated in place rather than rebuilt.
        View heroInfo = view.getInfoWindowModel(hero).getView();
        moveTo(ROAD);
        assertTrue(advanceUntil(() -> at(MarkerModel.Type.HERO, ROAD)));
        assertSame(heroInfo, view.getInfoWindowModel(hero).getView());

        complete();
        assertTrue(advanceUntil(() -> texts(view.mBottomView).contains("Order Delivered")));
        assertTrue(texts(view.mBottomView).contains("Delivered By\nRavi"));
        // After completion a SOURCE marker stands at PARK, where tracking began.
        assertTrue(at(MarkerModel.Type.SOURCE, PARK));
    }

    @Test
    public void transportTracksTheRideAndSumsItUp() throws Exception {
        final BaseView view = track(MapFragmentView.Type.TRANSPORT);
        assertTrue(at(MarkerModel.Type.EXPECTED, MALL));
        // Two fixes, to ROAD then MALL, give the ride a path before completion. The summary must
        // then show a distance of at least 1 km, a trip time and the driver's name.
        moveTo(ROAD);
        moveTo(MALL);
        complete();
        assertTrue(advanceUntil(() -> texts(view.mBottomView).contains("Ride Completed")));
        String card = texts(view.mBottomView);
        assertTrue(card, card.matches("(?s).*Total Distance\n[1-9][0-9.]* km\n.*Trip Time\n.*Driver\nRavi.*"));
    }

    @Test
    public void locationSharingShowsTheSharedUserLive() throws Exception {
        final BaseView view = track(MapFragmentView.Type.LIVE_LOCATION_SHARING);
        assertTrue(at(MarkerModel.Type.EXPECTED, MALL));
        assertTrue(texts(view.mBottomView).startsWith("Ravi\n"));
        moveTo(ROAD);
        // In live sharing the route is expected to end at the user's new position, checked
        // together with the hero marker.
        assertTrue(advanceUntil(() -> at(MarkerModel.Type.HERO, ROAD) && routeEndsAt(ROAD)));
    }

    @Test
    public void anActionWithNoUserIsTrackedAsAnUnnamedOneToItsSummary() throws Exception {
        // Clears the action's user id through the override header before tracking, so the card
        // must fall back to the Delivery Exec label.
        send("actions/" + mActionId + "/", "{\"user_id\":\"\"}", "PATCH");
        final BaseView view = mFragment.setUseCaseType(MapFragmentView.Type.ORDER_TRACKING);
        ShadowLooper.idleMainLooper();
        Answer answer = new Answer();
        DraneTec.trackAction(Collections.singletonList(mActionId), answer);
        // Unlike track, this waits only on the card text and does not check the answer.
        assertTrue(advanceUntil(() -> texts(view.mBottomView).startsWith("Delivery Exec\n")));
        complete();
        assertTrue(advanceUntil(() -> texts(view.mBottomView).contains("Order Delivered")));
    }

    @Test
    public void anInfoBoxBuiltWithItsFlagTakesAResourceBackgroundAndShowsAnAlert() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The true flag is what this test relies on for setBackgroundResource to color the
        // info_items child and for showAlert to make the alert visible.
        InfoBoxView box = new InfoBoxView(context, true);
        box.setBackgroundResource(com.dranetec.lib.R.color.info_box_error);
        box.showAlert("Running late");
        assertEquals(ContextCompat.getColor(context, com.dranetec.lib.R.color.info_box_error),
                ((ColorDrawable) box.findViewById(com.dranetec.lib.R.id.info_items).getBackground()).getColor());
        assertTrue(box.isAlertVisible());
    }

    @Test
    public void aProfileRefreshAfterAShorterOneShowsEveryProfileAndCallsTheShownAction() throws Exception {
        BaseTrackingView<?> view = (BaseTrackingView<?>) mFragment.setUseCaseType(MapFragmentView.Type.ORDER_TRACKING);
        ShadowLooper.idleMainLooper();
        // The first model is the header, with the joined names and an image string, followed by
        // one row per person with an ETA text and an action id.
        view.updateUserProfileView(Arrays.asList(new UserProfileModel("Ravi, Asha", "null"),
                new UserProfileModel("Ravi", null, "2 min away", "a1"), new UserProfileModel("Asha", null, "5 min away", "a2")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A null list in between is accepted; the following, longer list must still replace every
        // row.
        view.updateUserProfileView(null);
        view.updateUserProfileView(Arrays.asList(new UserProfileModel("Kiran, Ravi, Asha", mBase + "kiran.png"),
                new UserProfileModel("Kiran", null, "1 min away", "a3"), new UserProfileModel("Ravi", null, "4 min away", "a1"),
                new UserProfileModel("Asha", null, "9 min away", "a2")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String card = texts(view.mBottomView);
        // Each row of the four-model list appears in order, so nothing of the earlier three-model
        // list survives and no new row is missing.
        assertTrue(card, card.matches("(?s)Kiran, Ravi, Asha\n.*Kiran\n1 min away\n.*Ravi\n4 min away\n.*Asha\n9 min away\n"));
        // With an image URL under mBase, the profile image view must be visible.
        assertEquals(View.VISIBLE, view.mBottomView.findViewById(com.dranetec.lib.R.id.user_profile_image).getVisibility());
        // Child 0 of mBottomView is the card, its child 1 the ScrollView, whose single child holds
        // the rows; tapping the first row's user_action must report that row's id, a3.
        ScrollView list = (ScrollView) ((ViewGroup) view.mBottomView.getChildAt(0)).getChildAt(1);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).findViewById(com.dranetec.lib.R.id.user_action).performClick();
        assertEquals("a3", mCalled);
    }

    @Test
    public void theBottomCardRowsTakeTheLatestModelsAndTheirActions() throws Exception {
        BaseTrackingView<?> view = (BaseTrackingView<?>) mFragment.setUseCaseType(MapFragmentView.Type.ORDER_TRACKING);
        ShadowLooper.idleMainLooper();
        List<String> taps = new ArrayList<>();
        view.addBottomModelItems(Arrays.asList(row("Call Ravi", taps), row("Share trip", taps)));
        view.addBottomModelItems(Collections.singletonList(row("Cancel order", taps)));
        view.addBottomModelItems(Arrays.asList(row("Rate Ravi", taps), row("Tip Ravi", taps)));
        // Each call replaces the rows, so only the two models of the last call are shown, each
        // followed by its Go label.
        assertTrue(texts(view.mBottomView), texts(view.mBottomView).endsWith("Rate Ravi\nGo\nTip Ravi\nGo\n"));
        // findViewById returns the first match, which is the first shown row; the tap must record
        // that row's description alone.
        view.mBottomView.findViewById(com.dranetec.lib.R.id.action_text_ripple).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("Rate Ravi"), taps);
    }

    @Test
    public void theBottomCardListIsCappedAtAThirdOfTheScreenFromItsSixthItem() throws Exception {
        BaseTrackingView<?> view = (BaseTrackingView<?>) mFragment.setUseCaseType(MapFragmentView.Type.ORDER_TRACKING);
        ShadowLooper.idleMainLooper();
        BottomCardView card = (BottomCardView) view.mBottomView.getChildAt(0);
        // Six items of 100 pixels each pass the cap, so the list must be sized to one third of the
        // screen height and still scroll downward.
        for (int i = 0; i < 6; i++) {
            View item = new View(card.getContext());
            item.setMinimumHeight(100);
            card.addItemToExpandedView(item);
        }
        ShadowLooper.idleMainLooper();
        ScrollView list = (ScrollView) card.getChildAt(1);
        assertEquals(card.getResources().getDisplayMetrics().heightPixels / 3, list.getHeight());
        assertTrue(list.canScrollVertically(1));
    }

    @Test
    public void aBottomCardButtonTakesTheColorItIsGivenAndNoOtherButtonDoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BottomCardItemView styled = new BottomCardItemView(context);
        BottomCardItemView plain = new BottomCardItemView(context);
        // Only the styled item's button changes; a fresh item keeps the library's default
        // action-button color, so the color is not shared between instances.
        styled.setActionButtonBackgroundColor(Color.RED);
        assertEquals(Color.RED, buttonColor(styled));
        assertEquals(ContextCompat.getColor(context, com.dranetec.lib.R.color.bottom_card_view_action_button), buttonColor(plain));
    }

    private static int buttonColor(BottomCardItemView item) {
        // The action text background is a layer list, and its roundShape layer is the
        // GradientDrawable whose color is compared.
        LayerDrawable background = (LayerDrawable) item.findViewById(com.dranetec.lib.R.id.action_text).getBackground();
        return ((GradientDrawable) background.findDrawableByLayerId(com.dranetec.lib.R.id.roundShape)).getColor().getDefaultColor();
    }

    private static BottomCardItemModel row(final String description, final List<String> taps) {
        // Each row labels its button Go and records its own description when clicked, so taps show
        // which row fired.
        return new BottomCardItemModel(description, "Go", null, v -> taps.add(description));
    }
}
