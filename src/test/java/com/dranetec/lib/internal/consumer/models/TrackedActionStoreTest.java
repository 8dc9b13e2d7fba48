/*
 * Tests the consumer client's tracked-action store through the public DraneTec calls against the
 * test server. Actions are created, tracked by collection id, unique id or ids, and then polled.
 * Each poll is driven by idling the main Looper and waiting for the ActionChanges callback, which
 * records every update as a string such as "count 1" or "refresh 2". FETCH_ACTION_DETAILS_JOB is
 * checked to confirm that polling stays scheduled while a tracked action remains open and stops
 * once none remains.
 */
package com.dranetec.lib.internal.consumer.models;

import static com.dranetec.lib.ActionsTest.create;
import static com.dranetec.lib.ActionsTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParamsBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.dranetec.smart_scheduler.SmartScheduler;
import testsupport.ActionChanges;
import testsupport.Answer;
import testsupport.Host;

/**
 * The store's rules, seen through the SDK's consumer client: what a poll asks for, how its answer
 * is handed on, and when polling stops.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackedActionStoreTest {

    /**
     * This is the polling job's id in SmartScheduler, and the tests only check whether it is
     * scheduled.
     */
    private static final int FETCH_ACTION_DETAILS_JOB = 12;

    private final ActionChanges changes = new ActionChanges();
    private String tag;
    private SmartScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.startServer();
        Application context = RuntimeEnvironment.getApplication();
        // A random eight-character tag makes the collection and unique ids new in each test.
        tag = UUID.randomUUID().toString().substring(0, 8);
        DraneTec.initialize(context, "pk_store");
        Answer user = new Answer();
        DraneTec.getOrCreateUser(null, user);
        user.await();
        scheduler = SmartScheduler.getInstance(context);
        // The callback is registered after user creation, so changes holds only updates caused by
        // tracking in the test.
        DraneTec.getConsumerClient().setActionsUpdateCallback(changes);
    }

    /** Lets the pending poll run and waits until it has been handed on. */
    private void nextPoll() throws Exception {
        final int seen = changes.size();
        // Advances the main looper by 5 s of shadow time so the pending poll fires. It then waits
        // up to 10 s for a new change to be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Host.waitFor(() -> changes.size() > seen, 10000));
    }

    private static void complete(Action action) throws Exception {
        Answer completed = new Answer();
        DraneTec.completeActionInSync(action.getId(), completed);
        completed.await();
    }

    @Test
    public void aCollectionIsPolledByItsIdAndANewMemberIsAnUpdate() throws Exception {
        Action first = create(new ActionParamsBuilder().setType(Action.TYPE_DELIVERY).setCollectionId("c-" + tag));
        Answer tracked = new Answer();
        DraneTec.trackActionByCollectionId("c-" + tag, tracked);
        tracked.await();
        // Tracking the collection yields two changes before any poll happens.
        assertTrue(Host.waitFor(() -> changes.size() == 2, 10000));

        Action second = create(new ActionParamsBuilder().setType(Action.TYPE_DELIVERY).setCollectionId("c-" + tag));
        // After two polls, the change log reads count 1, refresh 1, count 2, refresh 2. A new
        // collection member is therefore reported as an update, and the tracked list keeps the
        // creation order.
        nextPoll();
        nextPoll();
        assertEquals(Arrays.asList("count 1", "refresh 1", "count 2", "refresh 2"), changes);
        assertEquals(Arrays.asList(first.getId(), second.getId()), ids(DraneTec.getConsumerClient().getTrackingActionList()));

        complete(first);
        nextPoll();
        // With one action still open, the poll job stays scheduled. Completing the second action
        // removes the job after the next poll.
        assertTrue(scheduler.contains(FETCH_ACTION_DETAILS_JOB));
        complete(second);
        nextPoll();
        assertFalse(scheduler.contains(FETCH_ACTION_DETAILS_JOB));
    }

    @Test
    public void actionsSharingAUniqueIdArePolledByItAndTrackedOnesAnswerAtOnce() throws Exception {
        Action first = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT).setUniqueId("u-" + tag));
        Answer tracked = new Answer();
        DraneTec.trackAction(Collections.singletonList(first.getId()), tracked);
        tracked.await();
        assertTrue(Host.waitFor(() -> changes.size() == 2, 10000));

        Action second = create(new ActionParamsBuilder().setType(Action.TYPE_VISIT).setUniqueId("u-" + tag));
        nextPoll();
        // The poll by unique id picks up the second action: the third change is "refresh 2", and
        // the action is now in the store.
        assertEquals("refresh 2", changes.get(2));
        assertNotNull(DraneTec.getConsumerClient().getAction(second.getId()));

        Answer cached = new Answer();
        // Both ids are already in the store, so the answer is available right after the call, with
        // no await.
        DraneTec.trackAction(Arrays.asList(first.getId(), second.getId()), cached);
        assertEquals(Arrays.asList(first.getId(), second.getId()), ids(cached.success.getResponseObject()));
        Answer sameUniqueId = new Answer();
        DraneTec.trackActionByUniqueId("u-" + tag, sameUniqueId);
        assertEquals(2, ((List<?>) sameUniqueId.success.getResponseObject()).size());

        // Removing one of two tracked actions keeps the job. Removing the last one cancels it at
        // once, with no poll in between.
        DraneTec.removeActions(Collections.singletonList(first.getId()));
        assertEquals(Collections.singletonList(second.getId()), ids(DraneTec.getConsumerClient().getTrackingActionList()));
        assertTrue(scheduler.contains(FETCH_ACTION_DETAILS_JOB));
        DraneTec.removeActions(Collections.singletonList(second.getId()));
        assertFalse(scheduler.contains(FETCH_ACTION_DETAILS_JOB));
    }
}
