/*
 * End-to-end tests of background tracking: resuming and pausing, the collection and transmission
 * controls, the foreground notification, activity transitions, push messages, heartbeats after a
 * restart, and device broadcasts. setUp calls Host.newProcess and Host.startServer, grants fine
 * location, fixes ANDROID_ID and the device location, initializes with a key and creates a user,
 * so every test starts with a current user. The tests play Android's part themselves: they run
 * services the SDK started, deliver pushes and broadcasts as intents, and advance the main
 * looper's clock so location updates and batch posts fire. Internal state is read through
 * DraneTecImpl's coreManager and the SDKDatabaseHelper event count.
 */
package com.dranetec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.location.LocationManager;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.Health;
import com.dranetec.lib.models.ServiceNotificationParams;
import io.dranetec.smart_scheduler.SmartScheduler;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ActionParamsBuilder;
import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.Answer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        Host.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // ANDROID_ID is fixed to a known value so a later step can change it and appear as a
        // different device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        Host.setDeviceLocation(28.6139, 77.2090);
        DraneTec.initialize(context, "pk_tracking");
        Answer created = new Answer();
        DraneTec.getOrCreateUser(null, created);
        created.await();
    }

    /** Runs the service that the SDK last started, as Android would. */
    private <T extends Service> T runStartedService(Class<T> serviceClass) {
        // getNextStartedService removes the oldest start the SDK made, and the assertion fails if
        // it is for another class, so callers drain earlier starts with startedServices first.
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        // Building with the SDK's own intent runs onCreate and onStartCommand with the extras the
        // SDK set.
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
    }

    /** The class names of the services started since the last call. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes one intent, so this loop also empties the queue;
        // several tests call it only to discard earlier starts.
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; )
            names.add(intent.getComponent().getClassName());
        return names;
    }

    /**
     * Delivers a push message as FCM would: it starts the service that the manifest registers for
     * MESSAGING_EVENT, with the message's data as the intent's extras.
     */
    private void push(String... data) throws Exception {
        // setPackage limits resolution to this app, so resolveService finds whatever service its
        // merged manifest registers for the action.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // data must come as key, value pairs: each even index is a key and the next element its
        // value.
        for (int i = 0; i < data.length; i += 2)
            message.putExtra(data[i], data[i + 1]);
        String serviceName = context.getPackageManager().resolveService(message, 0).serviceInfo.name;
        // The service class is loaded from the resolved name, so the test names no messaging class
        // itself.
        Robolectric.buildService(Class.forName(serviceName).asSubclass(Service.class), message).create().startCommand(0, 1);
    }

    private void sdkPush(String eventType) throws Exception {
        // An SDK push carries the SDK marker, the current user id and the event type; push without
        // the marker is used later to show such messages are ignored.
        push(Constants.HT_SDK_NOTIFICATION_KEY, "true", Constants.HT_USER_ID_KEY, DraneTec.getUserId(),
                Constants.HT_NOTIFICATION_EVENT_KEY, eventType);
    }

    private static long storedEvents() {
        // Counts events stored locally and not yet sent; zero means everything collected has been
        // posted.
        return SDKDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getEventsTotalCount();
    }

    private static CoreManager coreManager() {
        return DraneTecImpl.getInstance().coreManager;
    }

    /**
     * Resumes tracking for a user with a pending action (created first, so that no pending-action
     * check can find none) and runs the service once the stored events are sent (an action call
     * sends them first); the action's id.
     */
    private String resumeTracking() throws Exception {
        Answer created = new Answer();
        DraneTec.createAction(new ActionParamsBuilder().setType("visit").build(), created);
        String actionId = ((Action) created.await()).getId();
        // Host.settle runs between steps here and throughout, so work started by one step is done
        // before the next begins.
        Host.settle();
        Answer resumed = new Answer();
        DraneTec.resumeTracking(resumed);
        resumed.await();
        // Reading the action is an action call, so it also sends the events stored so far.
        serverAction(actionId);
        runStartedService(DraneTecService.class);
        // The wait ends only when no events remain stored and a control config id has been saved,
        // so the controls are in place before tests read them.
        assertTrue(Host.waitFor(() -> storedEvents() == 0
                && DraneTecImpl.getInstance().userPreferences.getSDKControlConfigId() != null, 10000));
        Host.settle();
        // Discards the services started during resume so later startedServices and
        // runStartedService calls see only new starts.
        startedServices();
        return actionId;
    }

    private Action serverAction(String actionId) throws Exception {
        Answer read = new Answer();
        DraneTec.getAction(actionId, read);
        return (Action) read.await();
    }

    @Test
    public void resumeTrackingCollectsStoresAndSendsTheDevicesData() throws Exception {
        ServiceNotificationParams params = new ServiceNotificationParams();
        params.setTitle("Ride");
        DraneTec.setServiceNotificationParams(params);
        String actionId = resumeTracking();
        assertTrue(DraneTec.isTracking());
        assertEquals("Ride", shadowOf(shadowOf(DraneTecService.draneTecService).getLastForegroundNotification()).getContentTitle());
        // Controls after a resume: location frequency 10 and batch duration 300; later steps idle
        // 300 seconds to reach a batch post.
        assertEquals(10, coreManager().controlsManager.getCollectionControl().getLocationFrequency().intValue());
        assertEquals(300, coreManager().controlsManager.getTransmissionControl().getBatchDuration().intValue());

        // Each new device location followed by a 5-second idle yields a location event; between
        // the two, an IN_VEHICLE enter transition is handed to ActivityTransitionService.
        Host.setDeviceLocation(28.6239, 77.2190);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent transition = new Intent(context, ActivityTransitionService.class);
        // The transition result is written into the intent the way Play services delivers it, so
        // the service can read it back as an ActivityTransitionResult.
        new ActivityTransitionResult(Collections.singletonList(new ActivityTransitionEvent(DetectedActivity.IN_VEHICLE,
                ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0))).writeTo(transition);
        Robolectric.buildIntentService(ActivityTransitionService.class, transition).create().handleIntent();
        Host.setDeviceLocation(28.6339, 77.2290);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(storedEvents() > 0);

        // Idling past the 300-second batch posts the events; once the store is empty the server's
        // action shows the last latitude 28.6339, a DRIVE activity and LOCATION_AVAILABLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(Host.waitFor(() -> storedEvents() == 0, 10000));
        Action seen = serverAction(actionId);
        assertEquals(28.6339, seen.getLocation().getLatLng().latitude, 1e-9);
        assertEquals(UserActivity.ActivityType.DRIVE, seen.getActivity().getType());
        assertEquals(Health.LOCATION_AVAILABLE, seen.getHealth().getLocationStatus());

        // Events now come from a device other than the one the user registered: the server refuses
        // the session and tracking stops.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        // A new location gives a fresh event to post under the changed device id; tracking must
        // then turn off by itself.
        Host.setDeviceLocation(28.6439, 77.2390);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(Host.waitFor(() -> !DraneTec.isTracking(), 10000));
    }

    @Test
    public void pauseTrackingStopsEverythingUntilAnActionIsCreated() throws Exception {
        resumeTracking();
        // The instance is kept so its stop can be checked after pauseTracking.
        DraneTecService service = DraneTecService.draneTecService;
        // Updating the user while tracking leaves tracking on.
        UserParams renamed = new UserParams();
        renamed.setName("Ravi");
        Answer updated = new Answer();
        DraneTec.updateUser(renamed, updated);
        updated.await();
        assertTrue(DraneTec.isTracking());
        // Pausing stops the service itself, removes POST_DATA_JOB from SmartScheduler and cancels
        // the start-service alarm, while the stored events still drain to zero.
        DraneTec.pauseTracking();
        assertFalse(DraneTec.isTracking());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(SmartScheduler.getInstance(context).contains(Constants.POST_DATA_JOB));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().stream().noneMatch(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getAction().equals(Constants.INTENT_ACTION_START_SERVICE_ALARM)));
        assertTrue(Host.waitFor(() -> storedEvents() == 0, 10000));

        // An action.created push alone does not restart paused tracking and starts no service.
        sdkPush("action.created");
        Host.settle();
        assertFalse(DraneTec.isTracking());
        assertEquals(Collections.emptyList(), startedServices());

        Answer created = new Answer();
        // Creating an action from the app does restart tracking, asynchronously, hence the wait.
        DraneTec.createAction(new ActionParamsBuilder().setType("visit").build(), created);
        created.await();
        assertTrue(Host.waitFor(DraneTec::isTracking, 10000));

        DraneTec.pauseTracking();
        // Drains earlier starts so the contains check below sees only the service started by this
        // resume.
        startedServices();
        Answer resumed = new Answer();
        DraneTec.resumeTracking(resumed);
        resumed.await();
        Host.settle();
        assertTrue(DraneTec.isTracking());
        assertTrue(startedServices().contains(DraneTecService.class.getName()));
    }

    @Test
    public void heartbeatAndPushMessagesActOnTheServersEvents() throws Exception {
        String actionId = resumeTracking();
        Answer tracked = new Answer();
        DraneTec.trackAction(Collections.singletonList(actionId), tracked);
        tracked.await();

        // The app starts again while tracking: its heartbeat brings the consumption started event.
        Host.newProcess();
        // After a new process and a keyless initialize, the heartbeat's consumption started event
        // sets the batch duration to 30, and the user then has a last heartbeat time.
        DraneTec.initialize(context, null);
        assertTrue(Host.waitFor(() -> coreManager().controlsManager.getTransmissionControl().getBatchDuration() == 30, 10000));
        Answer user = new Answer();
        DraneTec.getUser(user);
        assertNotNull(((User) user.await()).getLastHeartbeatAt());

        // Push messages arrive through the SDK's messaging service.
        HyperLog.e("Test", "kept");
        // A user.push_logs push makes the SDK send the pending error log, leaving none pending.
        sdkPush("user.push_logs");
        assertTrue(Host.waitFor(() -> !HyperLog.hasPendingDeviceLogs(), 10000));
        // Controls are cleared so the sdk_config.changed push is seen fetching them again,
        // bringing the batch duration back to 300.
        coreManager().controlsManager.clearControls();
        sdkPush("sdk_config.changed");
        assertTrue(Host.waitFor(() -> coreManager().controlsManager.getTransmissionControl().getBatchDuration() == 300, 10000));
        sdkPush("user.consumption_started");
        // Checked without waiting, so consumption_started is applied while the push is handled.
        assertEquals(30, coreManager().controlsManager.getTransmissionControl().getBatchDuration().intValue());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        push(Constants.HT_NOTIFICATION_EVENT_KEY, "test_notification");
        // The same event without the SDK marker posts no notification with id 111111; with the
        // marker it does.
        assertNull(shadowOf(notificationManager).getNotification(111111));
        sdkPush("test_notification");
        assertNotNull(shadowOf(notificationManager).getNotification(111111));
    }

    @Test
    public void deviceBroadcastsRecordLocationOffAndRestartTrackingAfterBoot() throws Exception {
        String actionId = resumeTracking();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        // With location switched off and the providers-changed broadcast sent, the next batch
        // reports LOCATION_NOT_AVAILABLE and an UNKNOWN activity on the action.
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(Host.waitFor(() -> storedEvents() == 0, 10000));
        Action seen = serverAction(actionId);
        assertEquals(Health.LOCATION_NOT_AVAILABLE, seen.getHealth().getLocationStatus());
        assertEquals(UserActivity.ActivityType.UNKNOWN, seen.getActivity().getType());

        shadowOf(locationManager).setLocationEnabled(true);
        Host.newProcess();
        // Drains earlier starts after the simulated restart, so only the boot's own start is
        // checked.
        startedServices();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast only starts BootReceiverService; running it, without an intent, then
        // starts DraneTecService, and running that turns tracking back on.
        assertTrue(startedServices().contains(BootReceiverService.class.getName()));
        Robolectric.buildService(BootReceiverService.class).create().startCommand(0, 1);
        runStartedService(DraneTecService.class);
        assertTrue(DraneTec.isTracking());
    }
}
