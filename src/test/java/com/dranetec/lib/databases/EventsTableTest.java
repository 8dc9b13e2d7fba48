/*
 * Checks SDKDatabaseHelper's events and activity-segment tables directly. Events are added, read
 * up to a recorded time, counted, and deleted by the row ids they come back with. Segments are
 * inserted or updated, and ended segments are removed when the events are deleted. Both tables are
 * emptied before each test so that the counts start at zero.
 */
package com.dranetec.lib.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.DraneTecLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTableTest {

    private SDKDatabaseHelper db;

    @Before
    public void openDatabase() {
        db = new SDKDatabaseHelper(RuntimeEnvironment.getApplication());
        db.deleteAllEvents();
        db.deleteAllActivitySegments();
    }

    private static DraneTecEvent event(String type) throws InterruptedException {
        // The 3 ms sleep before each event gives consecutive events distinct recorded times, which
        // the timestamp queries below depend on.
        Thread.sleep(3);
        return new DraneTecEvent(type, new DraneTecLocation(28.6, 77.2));
    }

    @Test
    public void eventsAreReadUpToATimeAndDeletedByRowId() throws Exception {
        // An empty table yields null rather than an empty list.
        assertNull(db.getEvents());
        DraneTecEvent first = event("location.changed");
        DraneTecEvent second = event("tracking.resumed");
        DraneTecEvent third = event("tracking.paused");
        db.addEvent(first);
        db.addEvent(second);
        db.addEvent(third);

        assertEquals(3, db.getEventsTotalCount());
        assertEquals(third.getRecordedAt(), db.getEventLastRecordedAt());
        // The before-timestamp queries include an event recorded exactly at the given time, so
        // querying at second's time counts both first and second, giving 2.
        assertEquals(2, db.getEventsCountBeforeTimestamp(second.getRecordedAt()));
        List<DraneTecEvent> early = db.getEventsBeforeTimestamp(second.getRecordedAt());
        assertEquals(2, early.size());
        assertEquals("location.changed", early.get(0).getEventType());
        assertEquals(28.6, early.get(0).getLocation().getLatLng().latitude, 1e-9);
        // Events read back carry their row id, which deleteEvents uses.
        assertNotNull(early.get(0).getId());

        db.deleteEvents(early);
        List<DraneTecEvent> left = db.getEvents();
        assertEquals(1, left.size());
        assertEquals("tracking.paused", left.get(0).getEventType());

        // Destroyed, the helper opens the database again on its next use.
        db.onDestroy();
        assertEquals(1, db.getEventsTotalCount());
    }

    @Test
    public void anOpenSegmentIsUpdatedAndEndedOnesGoWhenNoEventIsLeft() throws Exception {
        ActivitySegment walk = new ActivitySegment(new UserActivity(UserActivity.ActivityType.WALK, 80));
        db.addOrUpdateActivitySegment(walk);
        // Adding the same open segment twice updates its row instead of adding a second one.
        db.addOrUpdateActivitySegment(walk);
        assertEquals(1, db.getActivitySegmentsTotalCount());

        walk.setEndedAt(walk.getStartedAt());
        db.addOrUpdateActivitySegment(walk);
        db.addOrUpdateActivitySegment(new ActivitySegment(new UserActivity(UserActivity.ActivityType.DRIVE, 90)));
        assertEquals(2, db.getActivitySegmentsTotalCount());

        DraneTecEvent event = event("activity.started");
        db.addEvent(event);
        // Deleting the last event also removes the ended walk segment, leaving only the open drive
        // segment.
        db.deleteEvents(db.getEvents());
        assertEquals(1, db.getActivitySegmentsTotalCount());
        db.deleteAllActivitySegments();
        assertEquals(0, db.getActivitySegmentsTotalCount());
    }
}
