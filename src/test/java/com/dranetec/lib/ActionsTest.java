/*
 * Robolectric tests of the SDK's action calls against a test server. They cover creating actions
 * and finding them by id, short code, unique id and collection; updating, moving and cancelling
 * them; completing them by event or in sync; tracking them with timed refreshes; and mock actions
 * that replay a generated route. Before each test, Host sets up the process and server, grants
 * fine location and sets a device location, then the SDK is initialised and a user is created.
 * Answer is passed as the callback; await returns the result and awaitError the error.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.internal.consumer.models.GPXLog;
import com.dranetec.lib.internal.transmitter.models.ActionListResponse;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.Place;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.dranetec.smart_scheduler.SmartScheduler;
import testsupport.ActionChanges;
import testsupport.Answer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * Job id the tracking test expects the SDK to schedule while tracked actions are open. It must
     * equal the id the SDK itself uses.
     */
    private static final int FETCH_ACTION_DETAILS_JOB = 12;

    private Application context;
    private String tag;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        // The first eight hex characters of a random UUID. They are appended to unique and
        // collection ids so that ids from other tests or runs on the same server do not clash.
        tag = UUID.randomUUID().toString().substring(0, 8);
        Host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The mock tests later expect generated routes and saved locations to start from these
        // coordinates.
        Host.setDeviceLocation(28.6139, 77.2090);
        DraneTec.initialize(context, "pk_actions");
        Answer user = new Answer();
        // The user is created before any test body runs. await blocks until the SDK answers, so
        // DraneTec.getUserId is set by then.
        DraneTec.getOrCreateUser(null, user);
        user.await();
    }

    /**
     * Builds a Place with a name and coordinates only; no address is set.
     */
    public static Place place(String name, double lat, double lng) {
        Place place = new Place();
        place.setName(name);
        place.setLocation(lat, lng);
        return place;
    }

    /**
     * Builds the params, sends them, and casts whatever await returns to the created Action.
     */
    public static Action create(ActionParamsBuilder params) throws Exception {
        Answer answer = new Answer();
        DraneTec.createAction(params.build(), answer);
        return (Action) answer.await();
    }

    private static Action get(String actionId) throws Exception {
        Answer answer = new Answer();
        DraneTec.getAction(actionId, answer);
        return (Action) answer.await();
    }

    /**
     * The unchecked cast expects a list of Action. Order is kept so tests can compare the server's
     * order directly.
     */
    @SuppressWarnings("unchecked")
    public static List<String> ids(Object actions) {
        List<String> ids = new ArrayList<>();
        for (Action action : (List<Action>) actions)
            ids.add(action.getId());
        return ids;
    }

    /** Runs the service that the SDK last started, as Android would. */
    private DraneTecService runTrackingService() {
        Intent intent = shadowOf(context).getNextStartedService();
        // Skips the started intents of other services until the tracking service's intent is
        // found, so an unrelated earlier start does not fail the lookup.
        while (intent != null && !DraneTecService.class.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(context).getNextStartedService();
        assertNotNull("tracking service not started", intent);
        // Robolectric only records service starts and never runs them, so create and startCommand
        // drive the service lifecycle by hand.
        return Robolectric.buildService(DraneTecService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void actionsAreCreatedAndFound() throws Exception {
        // One hour ahead. It is compared later at whole seconds, so any sub-second precision lost
        // in the round trip does not fail the check.
        Date expectedAt = new Date(System.currentTimeMillis() + 3600000L);
        Action visit = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT)
                .setExpectedPlace(place("India Gate", 28.6129, 77.2295)).setUniqueId("visit-" + tag)
                .setCollectionId("trip-" + tag).setExpectedAt(expectedAt)
                .setMetadata(new JSONObject().put("order", "A-1")));
        Action delivery = create(new ActionParamsBuilder().setType(Action.TYPE_DELIVERY).setCollectionId("trip-" + tag));

        assertEquals(Action.TYPE_VISIT, visit.getType());
        assertEquals("visit-" + tag, visit.getUniqueId());
        assertEquals("trip-" + tag, visit.getCollectionId());
        assertEquals(28.6129, visit.getExpectedPlace().getLocation().getLatitude(), 1e-9);
        assertEquals(expectedAt.getTime() / 1000, visit.getExpectedAt().getTime() / 1000);
        assertTrue(visit.getMetadata().toString().contains("A-1"));
        assertEquals(Action.STATUS_CREATED, visit.getStatus());
        assertEquals(DraneTec.getUserId(), visit.getUser().getId());

        assertEquals(visit.getId(), get(visit.getId()).getId());
        String url = visit.getTrackingURL();
        Answer byShortCode = new Answer();
        // The short code is the last path segment of the tracking URL; a URL ending in "/abc123"
        // gives "abc123".
        DraneTec.getActionForShortCode(url.substring(url.lastIndexOf('/') + 1), byShortCode);
        assertEquals(visit.getId(), ((Action) byShortCode.await()).getId());
        Answer byUniqueId = new Answer();
        DraneTec.getActionForUniqueId("visit-" + tag, null, byUniqueId);
        assertEquals(visit.getId(), ((Action) byUniqueId.await()).getId());
        Answer byCollection = new Answer();
        DraneTec.getActionsForCollectionId("trip-" + tag, null, byCollection);
        // Both the collection lookup and the pending list are expected in creation order: visit,
        // then delivery.
        assertEquals(Arrays.asList(visit.getId(), delivery.getId()), ids(byCollection.await()));
        Answer pending = new Answer();
        DraneTec.getPendingActions(pending);
        assertEquals(Arrays.asList(visit.getId(), delivery.getId()), ids(pending.await()));

        // An unknown short code and an unknown unique id each fail with a fixed message, while an
        // unknown action id fails with error code 404.
        Answer noShortCode = new Answer();
        DraneTec.getActionForShortCode("NOSUCH", noShortCode);
        assertEquals("Invalid ShortCode parameter. Please try again with valid ShortCode.",
                noShortCode.awaitError().getErrorMessage());
        Answer noUniqueId = new Answer();
        DraneTec.getActionForUniqueId("none-" + tag, null, noUniqueId);
        assertEquals("Invalid UniqueId parameter. Please try again with valid UniqueId.",
                noUniqueId.awaitError().getErrorMessage());
        Answer noAction = new Answer();
        DraneTec.getAction("no-such-action", noAction);
        assertEquals(404, noAction.awaitError().getErrorCode());
    }

    @Test
    public void actionsAreUpdatedMovedAndCancelled() throws Exception {
        Action first = create(new ActionParamsBuilder().setType(Action.TYPE_DELIVERY).setCollectionId("trip-" + tag)
                .setExpectedPlace(place("Red Fort", 28.6562, 77.2410)));
        Action second = create(new ActionParamsBuilder().setType(Action.TYPE_DELIVERY).setCollectionId("trip-" + tag));

        Answer updated = new Answer();
        // The update sets only type and metadata, changing the first action from delivery to
        // pickup.
        DraneTec.updateAction(first.getId(), new ActionParamsBuilder().setType(Action.TYPE_PICKUP)
                .setMetadata(new JSONObject().put("gate", 3)).build(), updated);
        Action changed = (Action) updated.await();
        assertEquals(Action.TYPE_PICKUP, changed.getType());
        assertTrue(changed.getMetadata().toString().contains("gate"));

        Answer moved = new Answer();
        // Moving by collection changes every action in it, including second, which was created
        // with no expected place.
        DraneTec.updateActionPlaceByCollectionId("trip-" + tag, place("Lodhi Garden", 28.5933, 77.2197), moved);
        List<Action> movedActions = ((ActionListResponse) moved.await()).getActionList();
        assertEquals(Arrays.asList(first.getId(), second.getId()), ids(movedActions));
        assertEquals(28.5933, get(second.getId()).getExpectedPlace().getLocation().getLatitude(), 1e-9);

        Answer cancelled = new Answer();
        // Cancelling goes through the internal action API service reached via DraneTecImpl, not
        // through a public DraneTec call.
        DraneTecImpl.getInstance().coreManager.actionAPIService.cancelAction(first.getId(), cancelled);
        assertEquals(Action.STATUS_CANCELED, ((Action) cancelled.await()).getStatus());
        Answer pending = new Answer();
        DraneTec.getPendingActions(pending);
        // The cancelled action drops out of the pending list, leaving only second.
        assertEquals(Collections.singletonList(second.getId()), ids(pending.await()));
    }

    @Test
    public void completedActionsAreClosedOnTheServer() throws Exception {
        Action byEvent = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT));
        Action byUniqueIdEvent = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT).setUniqueId("event-" + tag));
        Action inSync = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT));
        Action byUniqueIdInSync = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT).setUniqueId("sync-" + tag));

        // These two completions return nothing, so the test polls the server with Host.waitFor
        // until each action reads as completed.
        DraneTec.completeAction(byEvent.getId());
        DraneTec.completeActionWithUniqueId("event-" + tag);
        for (final Action action : Arrays.asList(byEvent, byUniqueIdEvent)) {
            assertTrue(Host.waitFor(() -> get(action.getId()).isCompleted(), 10000));
        }

        Answer completed = new Answer();
        DraneTec.completeActionInSync(inSync.getId(), completed);
        assertEquals(Action.STATUS_COMPLETED, ((Action) completed.await()).getStatus());
        Answer completedByUniqueId = new Answer();
        DraneTec.completeActionWithUniqueIdInSync("sync-" + tag, completedByUniqueId);
        Action done = (Action) completedByUniqueId.await();
        assertEquals(byUniqueIdInSync.getId(), done.getId());
        assertTrue(done.isCompleted());

        // An empty id fails with error code 143 instead of completing anything.
        Answer emptyId = new Answer();
        DraneTec.completeActionInSync("", emptyId);
        assertEquals(143, emptyId.awaitError().getErrorCode());
    }

    @Test
    public void trackedActionsArePolledUntilCompleted() throws Exception {
        Place destination = place("India Gate", 28.6129, 77.2295);
        Action first = create(new ActionParamsBuilder().setType(Action.TYPE_DROPOFF).setExpectedPlace(destination));
        Action second = create(new ActionParamsBuilder().setType(Action.TYPE_DROPOFF));
        // ActionChanges records each actions-update callback as a string, which lets it be
        // compared with the expected list below.
        ActionChanges changes = new ActionChanges();
        DraneTec.getConsumerClient().setActionsUpdateCallback(changes);
        SmartScheduler scheduler = SmartScheduler.getInstance(context);
        // Tracking starts once actions exist, but the service still has to be run by hand before a
        // new device location can be saved.
        assertTrue(Host.waitFor(DraneTec::isTracking, 10000));
        runTrackingService();
        Host.setDeviceLocation(28.6200, 77.2100);
        assertTrue(Host.waitFor(() -> DraneTec.getSavedCurrentLocation() != null, 10000));
        get(first.getId());
        assertTrue(Host.waitFor(() -> SDKDatabaseHelper.getInstance(context).getEventsTotalCount() == 0, 10000));

        Answer tracked = new Answer();
        DraneTec.trackAction(Arrays.asList(first.getId(), second.getId()), tracked);
        assertEquals(Arrays.asList(first.getId(), second.getId()), ids(tracked.await()));
        Action seen = DraneTec.getConsumerClient().getAction(first.getId());
        assertNotNull(seen.getUser());
        assertEquals(28.6200, seen.getLocation().getLatLng().latitude, 1e-9);
        // The device is at 28.6200, 77.2100 and the destination at 28.6129, 77.2295, about 0.79 km
        // apart north to south and 1.9 km east to west. That is roughly 2.1 km in a straight line,
        // so more than 1000 m remains.
        assertTrue(seen.getRemainingDistance() > 1000);
        assertTrue(seen.getEta().after(new Date()));
        // The first two callbacks are expected to be a count and a refresh, with the polling job
        // scheduled while actions are open.
        assertTrue(Host.waitFor(() -> changes.size() == 2, 10000));
        assertTrue(scheduler.contains(FETCH_ACTION_DETAILS_JOB));
        // The test expects five seconds of main-looper time to trigger one more refresh, giving
        // the third entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Host.waitFor(() -> changes.size() == 3, 10000));
        assertEquals(Arrays.asList("count 2", "refresh 2", "refresh 2"), changes);

        for (Action action : Arrays.asList(first, second)) {
            Answer completed = new Answer();
            DraneTec.completeActionInSync(action.getId(), completed);
            completed.await();
        }
        // Once both actions are completed, one more refresh gives the fourth entry and the polling
        // job is no longer scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Host.waitFor(() -> changes.size() == 4, 10000));
        assertTrue(DraneTec.getConsumerClient().getAction(first.getId()).isCompleted());
        assertFalse(scheduler.contains(FETCH_ACTION_DETAILS_JOB));
    }

    @Test
    public void mockActionReplaysItsRouteUntilCompleted() throws Exception {
        // The mock action's origin and current point are both the device location set in setUp.
        LatLng start = new LatLng(28.6139, 77.2090);
        Action action = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT));
        Answer mock = new Answer();
        DraneTec.createMockAction(new ActionParamsBuilder().setType(Action.TYPE_VISIT).setUniqueId("mock-" + tag)
                .setExpectedPlace(place("Janpath", 28.6142, 77.2093)).build(), start, start, mock);
        Action mockAction = (Action) mock.await();
        assertTrue(DraneTec.isMockTracking());
        List<GPXLog> route = DraneTecImpl.getInstance().userPreferences.getMockLocations().coordinates;
        assertEquals(28.6139, route.get(0).getLat(), 1e-5);
        assertEquals(28.6142, route.get(route.size() - 1).getLat(), 1e-5);

        // The route is replayed at its own times, which are the wall clock's.
        runTrackingService();
        // Loops until the replay queue is empty or five seconds pass after the last point's time.
        // Each pass advances the main looper one second and sleeps 100 ms so that the wall clock,
        // which the route's times follow, also moves.
        long end = route.get(route.size() - 1).getDate().getTime() + 5000;
        while (!DraneTecImpl.getInstance().userPreferences.getMockLocations().coordinates.isEmpty() && new Date().getTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertEquals(77.2093, DraneTec.getSavedCurrentLocation().getLatLng().longitude, 1e-5);
        // After the replay, the saved location should sit at the expected place's longitude,
        // 77.2093, in a DRIVE activity segment.
        assertEquals("DRIVE", DraneTecImpl.getInstance().userPreferences.getCurrentActivitySegment().getType().name());

        // Completing the mock action ends mock tracking at once and closes it on the server at the
        // route's end point. The unrelated action created first stays open.
        DraneTec.completeMockAction(mockAction.getId());
        assertFalse(DraneTec.isMockTracking());
        assertTrue(Host.waitFor(() -> get(mockAction.getId()).isCompleted(), 10000));
        assertEquals(28.6142, get(mockAction.getId()).getCompletedPlace().getLocation().getLatitude(), 1e-5);
        assertFalse(get(action.getId()).isCompleted());
    }

    @Test
    public void mockActionStartsAtTheCurrentOrSavedLocation() throws Exception {
        Answer fromCurrent = new Answer();
        // Given only a current point, the route starts there, so its first latitude is 28.61.
        DraneTec.createMockAction(new ActionParamsBuilder().setType(Action.TYPE_VISIT).setUniqueId("mock-" + tag)
                .setExpectedPlace(place("Janpath", 28.6159, 77.2110)).build(), new LatLng(28.6100, 77.2000), fromCurrent);
        fromCurrent.await();
        assertEquals(28.61, DraneTecImpl.getInstance().userPreferences.getMockLocations().coordinates.get(0).getLat(), 1e-5);
        // The session ends when the pending actions, checked 5 s after the completion is sent, are none.
        DraneTec.completeMockActionWithUniqueId("mock-" + tag);
        // Each poll advances the main looper one second so that the delayed check of pending
        // actions can run.
        assertTrue(Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !DraneTec.isMockTracking();
        }, 10000));

        Answer saved = new Answer();
        // The next create gives no start point, and the test expects its route to begin at the
        // device location from setUp, 28.6139, fetched here.
        DraneTec.getCurrentLocation(saved);
        saved.await();
        Answer fromSaved = new Answer();
        DraneTec.createMockAction(new ActionParamsBuilder().setType(Action.TYPE_VISIT)
                .setExpectedPlace(place("Janpath", 28.6159, 77.2110)).build(), fromSaved);
        fromSaved.await();
        assertEquals(28.6139, DraneTecImpl.getInstance().userPreferences.getMockLocations().coordinates.get(0).getLat(), 1e-5);
    }

    @Test
    public void deviceMockLocationsAreTakenOnlyWhenEnabled() throws Exception {
        // An open action plus resumeTracking starts the service, which is then run by hand. Each
        // step idles the main looper 15 s so that a location update can be taken.
        create(new ActionParamsBuilder().setType(Action.TYPE_VISIT));
        DraneTec.resumeTracking(null);
        runTrackingService();
        Host.setDeviceLocation(28.6139, 77.2090);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(28.6139, DraneTec.getSavedCurrentLocation().getLatLng().latitude, 1e-9);

        // This fix is sent with the true flag. While mock locations are off it is not saved, so
        // the latitude stays 28.6139.
        Host.setDeviceLocation(28.7000, 77.1000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(28.6139, DraneTec.getSavedCurrentLocation().getLatLng().latitude, 1e-9);

        // Once mock locations are enabled, the next flagged fix is saved, moving the latitude to
        // 28.7100.
        DraneTec.enableMockLocations(true);
        Host.setDeviceLocation(28.7100, 77.1000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(28.7100, DraneTec.getSavedCurrentLocation().getLatLng().latitude, 1e-9);
    }
}
