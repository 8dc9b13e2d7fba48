/*
 * Exercises ActivityDetector against the preferences and database instances that the SDK itself
 * uses. Each test feeds activity confirmations or device-health changes into the detector. It then
 * reads the current ActivitySegment back from UserPreferences and the stored event types back from
 * the database. setUp wires in an SDKDataManager whose flushEvents does nothing, so recorded
 * events stay in the table for takeEvents to read and clear. Tests depend on call order, because
 * each takeEvents call returns only the events stored since the previous call.
 */
package com.dranetec.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManagerImpl;
import com.dranetec.lib.models.ActivitySegment;
import com.dranetec.lib.models.UnknownActivityReason;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityDetectorTest {

    private Application context;
    private UserPreferences userPreferences;
    private SDKDatabaseHelper database;
    private ActivityDetector detector;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        context = RuntimeEnvironment.getApplication();
        userPreferences = UserPreferencesImpl.getInstance(context);
        database = SDKDatabaseHelper.getInstance(context);
        // flushEvents is overridden to do nothing, so events the detector records are never sent
        // and remain in the database for takeEvents. Null is passed for the collaborators these
        // tests leave out.
        SDKDataManager dataManager = new SDKDataManager(context, database, database, new NetworkManager(), null,
                userPreferences, new BroadcastManagerImpl(context), new SDKControlsManager(context, userPreferences), null) {
            @Override
            public synchronized void flushEvents(DraneTecCallback draneTecCallback) {
            }
        };
        // The detector is given the same userPreferences that the assertions read, so the segment
        // it stores is the one the tests inspect.
        detector = new ActivityDetector(context, userPreferences, dataManager, null);
    }

    /** The types of the stored events, oldest first, which are then dropped. */
    private List<String> takeEvents() {
        List<String> types = new ArrayList<>();
        // getEvents returns null on an empty table, as EventsTableTest asserts, hence the null
        // guard in the loop condition.
        List<DraneTecEvent> events = database.getEvents();
        for (int i = 0; events != null && i < events.size(); i++)
            types.add(events.get(i).getEventType());
        // Clearing after reading means the next call returns only the events recorded since this
        // one.
        database.deleteAllEvents();
        return types;
    }

    /**
     * Every confirmation passes the same second argument, 100, so the tests differ only in
     * activity type.
     */
    private static UserActivity activity(UserActivity.ActivityType type) {
        return new UserActivity(type, 100);
    }

    /**
     * Location permission is always granted here and only the enabled flag varies. A caller that
     * needs a denied permission clears hasLocationPermission afterwards.
     */
    private static DeviceHealth locationHealth(boolean enabled) {
        DeviceHealth deviceHealth = new DeviceHealth();
        deviceHealth.locationHealth = new DeviceHealth.LocationHealth();
        deviceHealth.locationHealth.isLocationEnabled = enabled;
        deviceHealth.locationHealth.hasLocationPermission = true;
        return deviceHealth;
    }

    @Test
    public void segmentsFollowEachOtherWithoutAGap() {
        // initialize stores a placeholder segment whose unknown reason is NO_REASON, and the
        // takeover checks below compare against it.
        detector.initialize();
        ActivitySegment placeholder = userPreferences.getCurrentActivitySegment();
        assertEquals(UnknownActivityReason.NO_REASON, placeholder.getUnknownReason());

        // A real activity takes over the fresh placeholder: its lookup id and start.
        detector.onActivityConfirmation(activity(UserActivity.ActivityType.DRIVE));
        ActivitySegment drive = userPreferences.getCurrentActivitySegment();
        assertEquals(placeholder.getLookupId(), drive.getLookupId());
        assertEquals(placeholder.getStartedAt(), drive.getStartedAt());
        // The takeover records activity.started twice and no activity.ended, because the
        // placeholder is not closed but becomes the drive segment.
        assertEquals(Arrays.asList("activity.started", "activity.started"), takeEvents());

        // A repeated confirmation of the current type stores no event.
        detector.onActivityConfirmation(activity(UserActivity.ActivityType.DRIVE));
        assertEquals(Arrays.asList(), takeEvents());
        // Changing the type closes the drive segment and opens a new one, in that order. The new
        // segment has a new lookup id and no end time yet.
        detector.onActivityConfirmation(activity(UserActivity.ActivityType.STOP));
        ActivitySegment stop = userPreferences.getCurrentActivitySegment();
        assertEquals(Arrays.asList("activity.ended", "activity.started"), takeEvents());
        assertNotEquals(drive.getLookupId(), stop.getLookupId());
        assertNull(stop.getEndedAt());
    }

    @Test
    public void anOldPlaceholderIsEndedNotTakenOver() {
        // This placeholder is backdated by 3 * 3600 * 1000 ms, which is three hours. Unlike the
        // fresh placeholder in the previous test, it is ended and replaced, so the walk segment
        // gets its own lookup id and start time.
        ActivitySegment placeholder = new ActivitySegment(new UserActivity(UserActivity.ActivityType.UNKNOWN, 100,
                UnknownActivityReason.NO_REASON));
        placeholder.setStartedAt(DateTimeUtility.getFormattedTimeInPast(3 * 3600 * 1000L));
        userPreferences.setCurrentActivitySegment(placeholder);

        detector.onActivityConfirmation(activity(UserActivity.ActivityType.WALK));
        ActivitySegment walk = userPreferences.getCurrentActivitySegment();
        assertNotEquals(placeholder.getLookupId(), walk.getLookupId());
        assertNotEquals(placeholder.getStartedAt(), walk.getStartedAt());
        assertEquals(Arrays.asList("activity.ended", "activity.started"), takeEvents());
    }

    @Test
    public void locationOffHoldsAnUnknownSegmentUntilItIsBackOn() {
        detector.onActivityConfirmation(activity(UserActivity.ActivityType.WALK));
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both the shadow LocationManager and the health object report location as off, so the
        // detector sees one consistent state whichever source it checks.
        shadowOf(locationManager).setLocationEnabled(false);
        detector.onHealthChange(locationHealth(false));
        assertEquals(UnknownActivityReason.LOCATION_DISABLED, userPreferences.getCurrentActivitySegment().getUnknownReason());

        // While the LOCATION_DISABLED segment holds, a confirmed drive does not replace it, and
        // the segment stays UNKNOWN.
        detector.onActivityConfirmation(activity(UserActivity.ActivityType.DRIVE));
        assertEquals(UserActivity.ActivityType.UNKNOWN, userPreferences.getCurrentActivitySegment().getType());

        shadowOf(locationManager).setLocationEnabled(true);
        // Turning location back on only clears the reason to NO_REASON. It takes the next
        // confirmation to start the drive.
        detector.onHealthChange(locationHealth(true));
        assertEquals(UnknownActivityReason.NO_REASON, userPreferences.getCurrentActivitySegment().getUnknownReason());
        detector.onActivityConfirmation(activity(UserActivity.ActivityType.DRIVE));
        assertEquals(UserActivity.ActivityType.DRIVE, userPreferences.getCurrentActivitySegment().getType());
    }

    @Test
    public void aPermissionDeniedSegmentGivesWayOnceItIsGranted() {
        DeviceHealth denied = locationHealth(true);
        denied.locationHealth.hasLocationPermission = false;
        // With no prior activity at all, a health change with permission denied is enough to make
        // the current segment unknown with LOCATION_PERMISSION_DENIED.
        detector.onHealthChange(denied);
        assertEquals(UnknownActivityReason.LOCATION_PERMISSION_DENIED, userPreferences.getCurrentActivitySegment().getUnknownReason());

        detector.onHealthChange(locationHealth(true));
        assertEquals(UnknownActivityReason.NO_REASON, userPreferences.getCurrentActivitySegment().getUnknownReason());
    }
}
