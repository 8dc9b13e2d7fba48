/*
 * Drives SDKDataManager end to end against the test server that Host starts. setUp initializes the
 * SDK, creates a user and stores a transmission control with batch_size 2. It also wraps
 * NetworkManager so that each request's JSON array length is recorded in posted before the real
 * request goes out. Tests add events, call flushEvents through flush(), and then check three
 * things: the recorded batch sizes, what is left in the database, and whether the invalid-session
 * callback fired.
 */
package com.dranetec.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.gson.Gson;
import com.dranetec.lib.DraneTec;
import com.dranetec.lib.databases.SDKDatabaseHelper;
import com.dranetec.lib.health.HealthDetector;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.network.NetworkManager;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.transmitter.controls.SDKControlsManager;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.internal.transmitter.utils.BroadcastManagerImpl;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.DraneTecError;
import com.dranetec.lib.models.DraneTecLocation;
import com.dranetec.lib.models.ErrorResponse;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Answer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SDKDataManagerTest {

    private Application context;
    private UserPreferences userPreferences;
    private SDKDatabaseHelper database;
    private SDKDataManager dataManager;
    /** The size of each batch posted, in order. */
    private final List<Integer> posted = new ArrayList<>();
    private boolean invalidSession;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the device a known id before the SDK is initialized.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        DraneTec.initialize(context, "pk_data");
        DraneTec.getOrCreateUser(null, null);
        Host.settle();
        userPreferences = UserPreferencesImpl.getInstance(context);
        database = SDKDatabaseHelper.getInstance(context);
        // This precondition requires that user creation succeeded and that no events are left over
        // from setup, so the counts below start from zero.
        assertTrue(userPreferences.getUserId() != null && database.getEventsTotalCount() == 0);
        // The control is written straight into the SDK's shared preferences. Its batch_size of 2
        // is what splits five events into batches of 2, 2 and 1 below.
        context.getSharedPreferences(Constants.HT_SHARED_PREFS_KEY, Context.MODE_PRIVATE).edit()
                .putString("com.dranetec:TransmissionControl", "{\"batch_duration\": 300, \"batch_size\": 2, "
                        + "\"preferred_channel\": \"http\", \"ttl\": -1, \"flush\": false}").apply();
        NetworkManager networkManager = new NetworkManager() {
            @Override
            public void execute(Context context, DraneTecNetworkRequest<?> request) {
                try {
                    // The body is a JSON array of events, so its length is the batch size. A parse
                    // failure becomes an AssertionError, which fails the test instead of letting
                    // the request go out.
                    posted.add(new JSONArray(new String(request.getBody(), "UTF-8")).length());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // The real request is sent only after recording, so posted also counts batches
                // that the server refuses.
                super.execute(context, request);
            }
        };
        // The last argument is invoked on an invalid session, and here it only sets invalidSession
        // for the second test to check.
        dataManager = new SDKDataManager(context, database, database, networkManager,
                new HealthDetector(context, userPreferences, null), userPreferences, new BroadcastManagerImpl(context),
                new SDKControlsManager(context, userPreferences), () -> invalidSession = true);
    }

    private void addLocationEvents(int count) {
        for (int i = 1; i <= count; i++) {
            Location location = new Location("gps");
            // Each event gets a distinct latitude 0.001 apart: for example, 28.601 for the first
            // event and 28.605 for the fifth.
            location.setLatitude(28.6 + i / 1000.0);
            location.setLongitude(77.2);
            dataManager.onLocationChangedEvent(new DraneTecLocation(location));
        }
    }

    private void addEvent(String userId, String deviceId) {
        // The event is inserted directly into the database, bypassing the data manager, so its
        // user and device ids can be ones the server will refuse.
        database.addEvent(new Gson().fromJson("{\"event_type\": \"location.changed\", \"user_id\": \"" + userId
                + "\", \"device_id\": \"" + deviceId + "\", \"recorded_at\": \"" + DateTimeUtility.getCurrentTime() + "\"}",
                DraneTecEvent.class));
    }

    private Answer flush() throws Exception {
        Answer answer = new Answer();
        dataManager.flushEvents(answer);
        // flushEvents answers asynchronously. The wait allows up to 10 s for either a success or
        // an error and fails the test if neither arrives.
        assertTrue(Host.waitFor(() -> answer.success != null || answer.error != null, 10000));
        return answer;
    }

    @Test
    public void eventsAreKeptOfflineAndSentInBatchesOfTheConfiguredSize() throws Exception {
        addLocationEvents(5);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        // With no active network, the flush fails with the NETWORK_DISABLED code and all five
        // events are kept.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertEquals(new ErrorResponse(DraneTecError.Type.NETWORK_DISABLED).getErrorCode(), flush().error.getErrorCode());
        assertEquals(5, database.getEventsTotalCount());

        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        // Back online, one flush sends every stored event in batches of at most two: 5 = 2 + 2 +
        // 1.
        assertTrue(flush().success != null);
        assertEquals(Arrays.asList(2, 2, 1), posted);
        assertEquals(0, database.getEventsTotalCount());
    }

    @Test
    public void aRefusedEventIsDroppedAndTheRestSentAgainWhileAnInvalidSessionIsReported() throws Exception {
        addLocationEvents(1);
        // The batch of two is refused because its user is unknown. The refused event is dropped
        // and the other one is sent again alone, giving posts of 2 then 1, with nothing left
        // stored and no invalid session reported.
        addEvent("no-such-user", userPreferences.getUserId());
        flush();
        assertEquals(Arrays.asList(2, 1), posted);
        assertEquals(0, database.getEventsTotalCount());
        assertTrue(!invalidSession);

        posted.clear();
        // An event from another device makes the server report an invalid session. The single post
        // goes out, the callback fires, and the event is still removed from the table.
        addEvent(userPreferences.getUserId(), "another-device");
        flush();
        assertEquals(Arrays.asList(1), posted);
        assertTrue(invalidSession);
        assertEquals(0, database.getEventsTotalCount());
    }
}
