/*
 * Robolectric tests of the DraneTec public facade: creating, finding and updating the user;
 * version and platform strings; permission and location-settings prompts; one-shot device location
 * with ETAs; the foreground service notification; and device log levels and pushes. setUp calls
 * Host.newProcess and then Host.startServer before taking the Robolectric application as context,
 * and every test calls DraneTec.initialize before any other SDK call. Asynchronous calls report
 * through an Answer: await returns the success value, while the error field is read directly when
 * a failure is expected.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.models.VehicleType;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.ServiceNotificationParams;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import testsupport.Answer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class DraneTecCoreTest {

    /**
     * Publishable key for every initialize here; the restart check at the end of
     * initializeManagesTheUser expects getPublishableKey to return this same value after a keyless
     * initialize.
     */
    private static final String KEY = "pk_core";

    private Application context;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initializeManagesTheUser() throws Exception {
        // Creating with a name and phone returns a user whose id also becomes the SDK's current
        // user id, as the comparison with getUserId shows.
        DraneTec.initialize(context, KEY);
        UserParams named = new UserParams();
        named.setName("Asha");
        named.setPhone("+919800000002");
        Answer created = new Answer();
        DraneTec.getOrCreateUser(named, created);
        User user = (User) created.await();
        String userId = user.getId();
        assertNotNull(userId);
        assertEquals("+919800000002", user.getPhone());
        assertEquals(userId, DraneTec.getUserId());

        // Params with only an id find the existing user: the call returns the same id and still
        // the name given at creation, so the missing name does not blank the stored one.
        UserParams existing = new UserParams();
        existing.setId(userId);
        Answer found = new Answer();
        DraneTec.getOrCreateUser(existing, found);
        assertEquals(userId, ((User) found.await()).getId());
        assertEquals("Asha", ((User) found.await()).getName());

        // No id is set here, so updateUser acts on the current user made above; this step depends
        // on the earlier creation.
        UserParams renamed = new UserParams();
        renamed.setName("Asha Rao");
        Answer updated = new Answer();
        DraneTec.updateUser(renamed, updated);
        assertEquals("Asha Rao", ((User) updated.await()).getName());
        // A null UserParams fails through the callback's error rather than by throwing, and the
        // test pins both the error code and the exact message text.
        Answer nullParams = new Answer();
        DraneTec.updateUser(null, nullParams);
        assertEquals(152, nullParams.error.getErrorCode());
        assertEquals("UserParams shouldn't be null", nullParams.error.getErrorMessage());

        Answer read = new Answer();
        DraneTec.getUser(read);
        assertEquals(userId, ((User) read.await()).getId());

        // The version string is compared literally, so a version change needs this assertion
        // updated too.
        assertEquals("SDK/0.7.39", DraneTec.getSDKVersion());
        assertEquals("Android", DraneTec.getSDKPlatform());
        // setSDKPlatform replaces the default "Android" for later getSDKPlatform calls in the same
        // process.
        DraneTec.setSDKPlatform("ReactNative");
        assertEquals("ReactNative", DraneTec.getSDKPlatform());

        // A restarted process is initialized with no key, as BaseIntentService does; it finds the
        // pending-action alarm set and keeps it.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The alarm list is captured before the restart so the comparison below shows that the
        // keyless initialize neither cancels nor adds alarms.
        Host.newProcess();
        // With a null key, initialize falls back to the key and user id stored by the first
        // initialize, which the next two assertions check.
        DraneTecImpl.getInstance().initialize(context, null);
        assertEquals(KEY, DraneTec.getPublishableKey(context));
        assertEquals(userId, DraneTec.getUserId());
        assertEquals(alarms, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
    }

    @Test
    public void aUserIdKeptByAnOlderVersionGivesWayToANewUser() throws Exception {
        // Writes a user id under the raw preferences key before initialize, so the SDK starts with
        // an id it did not create.
        context.getSharedPreferences(Constants.HT_SHARED_PREFS_KEY, Context.MODE_PRIVATE).edit()
                .putString("com.dranetec:User.UserID", "older-user").commit();
        DraneTec.initialize(context, KEY);
        // The stored id is reported as it is until a user is created.
        assertEquals("older-user", DraneTec.getUserId());
        Answer created = new Answer();
        // getOrCreateUser with null params then replaces it: the created user's id becomes the
        // current id.
        DraneTec.getOrCreateUser(null, created);
        assertEquals(((User) created.await()).getId(), DraneTec.getUserId());
    }

    @Test
    public void permissionsAndLocationServicesAreAskedFor() throws Exception {
        DraneTec.initialize(context, KEY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);

        // No permission has been granted in this test yet, so the check starts false.
        assertFalse(DraneTec.checkLocationPermission(context));
        // The one-argument form requests the permission at once, tagged with
        // REQUEST_CODE_LOCATION_PERMISSION so the activity's result can be matched to it.
        DraneTec.requestPermissions(activity);
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_PERMISSION, shadowActivity.getLastRequestedPermission().requestCode);
        // With a title and message an explanation dialog comes first; only pressing its positive
        // button and idling the main looper issues the request for ACCESS_FINE_LOCATION, so these
        // steps must stay in this order.
        DraneTec.requestPermissions(activity, "Location", "To track your trips");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
        // The requests alone never grant anything; only granting through Host makes the check
        // true.
        Host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(DraneTec.checkLocationPermission(context));

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        assertFalse(DraneTec.checkLocationServices(context));
        // With location switched off, requestLocationServices opens the system location settings
        // screen for a result, recognized by its action and REQUEST_CODE_LOCATION_SERVICES.
        DraneTec.requestLocationServices(activity);
        ShadowActivity.IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
        assertEquals(DraneTec.REQUEST_CODE_LOCATION_SERVICES, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(locationManager).setLocationEnabled(true);
        assertTrue(DraneTec.checkLocationServices(context));
    }

    @Test
    public void currentLocationComesFromTheDeviceAndGivesAnEta() throws Exception {
        DraneTec.initialize(context, KEY);
        Host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Host.setDeviceLocation supplies the fix that getCurrentLocation returns; the saved
        // current location afterwards holds the same coordinates, within 1e-9.
        Host.setDeviceLocation(28.6139, 77.2090);

        Answer current = new Answer();
        DraneTec.getCurrentLocation(current);
        Location location = (Location) current.await();
        assertEquals(28.6139, location.getLatitude(), 1e-9);
        assertEquals(77.2090, DraneTec.getSavedCurrentLocation().getLatLng().longitude, 1e-9);

        // Both ETA requests target the same destination and are awaited only afterwards, so their
        // completion order does not matter; the walking time must exceed the driving time, which
        // must be positive.
        Answer byCar = new Answer();
        DraneTec.getETA(new LatLng(28.5355, 77.3910), VehicleType.CAR, byCar);
        Answer onFoot = new Answer();
        DraneTec.getETA(new LatLng(28.5355, 77.3910), VehicleType.WALK, onFoot);
        int carSeconds = (Integer) byCar.await();
        assertTrue(carSeconds > 0);
        assertTrue((Integer) onFoot.await() > carSeconds);
    }

    @Test
    public void noDeviceLocationEndsInTheTimeout() throws Exception {
        DraneTec.initialize(context, KEY);
        Host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location is enabled and permitted but no device location is set, so no fix ever arrives.
        shadowOf(locationManager).setLocationEnabled(true);

        Answer current = new Answer();
        DraneTec.getCurrentLocation(current);
        // Advancing the main looper's clock 31 seconds runs past the wait the request allows; the
        // callback then holds error 122 and no success value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(current.success);
        assertEquals(122, current.error.getErrorCode());
    }

    @Test
    public void notificationParamsAreStoredAndShownByTheService() throws Exception {
        DraneTec.initialize(context, KEY);
        ServiceNotificationParams params = new ServiceNotificationParams();
        params.setTitle("Ride");
        params.setText("On your way");
        // setServiceNotificationParams returns true and persists the title under
        // HT_PREFS_NOTIFICATION_TITLE in the SDK's shared preferences.
        assertTrue(DraneTec.setServiceNotificationParams(params));
        SharedPreferences preferences = context.getSharedPreferences(Constants.HT_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        assertEquals("Ride", preferences.getString(Constants.HT_PREFS_NOTIFICATION_TITLE, null));

        // Creating and starting the service directly builds its foreground notification from the
        // stored params, and afterwards the static draneTecService refers to this instance.
        DraneTecService service = Robolectric.buildService(DraneTecService.class,
                new Intent(context, DraneTecService.class)).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("On your way", shadowOf(notification).getContentText());
        assertEquals(service, DraneTecService.draneTecService);

        // Clearing removes the stored title; the next start command, with a null intent, falls
        // back to the text "Tracking your location".
        DraneTec.clearServiceNotificationParams();
        assertFalse(preferences.contains(Constants.HT_PREFS_NOTIFICATION_TITLE));
        service.onStartCommand(null, 0, 2);
        assertEquals("Tracking your location",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        // Once the persistent notification is disabled, the next start command takes the service
        // out of the foreground.
        DraneTec.disablePersistentNotification(true);
        service.onStartCommand(null, 0, 3);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deviceLogsFollowTheLevelAndArePushed() throws Exception {
        // Logs are pushed for a user, so one is created and awaited first.
        DraneTec.initialize(context, KEY);
        Answer created = new Answer();
        DraneTec.getOrCreateUser(null, created);
        created.await();
        // At ERROR level the e() entry is kept as a pending device log, while the later i() entry
        // is not.
        DraneTec.enableDebugLogging(HyperLog.ERROR);
        HyperLog.e("Test", "kept");
        assertTrue(HyperLog.hasPendingDeviceLogs());

        // pushDeviceLogs completes asynchronously, so waitFor polls with a 10000 limit until the
        // push time is recorded in the com.dranetec:Log preferences and no log remains pending.
        DraneTec.pushDeviceLogs();
        SharedPreferences log = context.getSharedPreferences("com.dranetec:Log", Context.MODE_PRIVATE);
        assertTrue(Host.waitFor(() -> log.contains(Constants.LAST_LOG_PUSH_TIME) && !HyperLog.hasPendingDeviceLogs(), 10000));
        // Nothing is pending after the push, so an info entry that stays unpending shows the level
        // filter still applies.
        HyperLog.i("Test", "not kept");
        assertFalse(HyperLog.hasPendingDeviceLogs());
    }
}
