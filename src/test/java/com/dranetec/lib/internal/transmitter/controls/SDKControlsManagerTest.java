/*
 * Checks how the controls manager turns the server's SDK configuration into collection and
 * transmission controls. setUp resets the process and builds the manager over the shared
 * UserPreferences with tracking state 1. It then clears earlier controls and attaches a listener
 * that records each location frequency, batch duration and TTL it is told about. Only then is
 * CONFIG parsed. The tests feed activity and server-state changes and compare the current controls
 * with the recorded calls.
 */
package com.dranetec.lib.internal.transmitter.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dranetec.lib.internal.common.network.HTGson;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.common.util.UserPreferencesImpl;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControl;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SDKControlsManagerTest {

    /**
     * The default collection rule has location frequency 10 and displacement 30; drive narrows the
     * frequency to 3 and stop widens it to 900. Transmission defaults to batch duration 300, and
     * the consumption server state lowers it to 30 with ttl 600. Each predicate key is a
     * rule-engine expression in the same form that RuleEngineTest parses.
     */
    private static final String CONFIG = "{\"id\": \"config-1\", \"sdk_config\": {"
            + "\"collection_rules\": {\"default_rule\": {\"location.collection_frequency\": 10, \"location.displacement\": 30,"
            + " \"activity.collection_frequency\": 5}, \"predicates\": ["
            + " {\"eq activity.type drive\": {\"collection_control\": {\"location.collection_frequency\": 3,"
            + "  \"location.displacement\": 50, \"activity.collection_frequency\": 5}}},"
            + " {\"eq activity.type stop\": {\"collection_control\": {\"location.collection_frequency\": 900,"
            + "  \"location.displacement\": 30, \"activity.collection_frequency\": 5}}}]},"
            + "\"transmission_rules\": {\"default_rule\": {\"batch_duration\": 300, \"batch_size\": 50,"
            + " \"preferred_channel\": \"http\", \"ttl\": -1, \"flush\": false}, \"predicates\": ["
            + " {\"eq server.state consumption\": {\"transmission_control\": {\"batch_duration\": 30, \"batch_size\": 50,"
            + "  \"preferred_channel\": \"http\", \"ttl\": 600, \"flush\": false}}}]},"
            + "\"tracking_rules\": {\"default_rule\": {\"auto\": false}, \"predicates\": []}}}";

    /**
     * Listener calls in arrival order; the last element is the newest update.
     */
    private final List<Integer> locationFrequencies = new ArrayList<>();
    private final List<Integer> batchDurations = new ArrayList<>();
    private final List<Integer> ttls = new ArrayList<>();
    private SDKControlsManager controlsManager;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Application context = RuntimeEnvironment.getApplication();
        UserPreferences userPreferences = UserPreferencesImpl.getInstance(context);
        userPreferences.setTrackingState(1);
        controlsManager = new SDKControlsManager(context, userPreferences);
        // Clearing before the listener is attached keeps any updates from clearControls itself out
        // of the recorded lists.
        controlsManager.clearControls();
        controlsManager.setSDKControlsUpdateListener(new SDKControlsManager.SDKControlsUpdateListener() {
            @Override
            public void onCollectionControlUpdate(CollectionControl collectionControl) {
                locationFrequencies.add(collectionControl.getLocationFrequency());
            }

            @Override
            public void onTransmissionControlUpdate(TransmissionControl transmissionControl) {
                batchDurations.add(transmissionControl.getBatchDuration().intValue());
            }

            @Override
            public void onTransmissionControlTTLUpdate(int ttl) {
                ttls.add(ttl);
            }

            @Override
            public void onTrackingControlUpdates(TrackingControl trackingControl) {
            }
        });
        // Parsing runs last, with the listener already in place.
        controlsManager.parseSDKControlData(HTGson.gson().fromJson(CONFIG, SDKControlData.class));
    }

    @Test
    public void theFirstMatchingActivityRuleSetsCollectionCappedByTheBatchDuration() {
        controlsManager.onActivityChanged(new UserActivity(UserActivity.ActivityType.DRIVE, 100));
        // Drive matches the first predicate, which gives frequency 3.
        assertEquals(3, controlsManager.getCollectionControl().getLocationFrequency().intValue());
        controlsManager.onActivityChanged(new UserActivity(UserActivity.ActivityType.STOP, 100));
        // Stop asks for 900, but the result is capped at 300, the default batch duration.
        assertEquals(300, controlsManager.getCollectionControl().getLocationFrequency().intValue());
        controlsManager.onActivityChanged(new UserActivity(UserActivity.ActivityType.WALK, 100));
        // Walk matches no predicate and falls back to the default 10.
        assertEquals(10, controlsManager.getCollectionControl().getLocationFrequency().intValue());
        // The first recorded update is drive's 3, so parsing alone reported no collection control.
        assertEquals(3, (int) locationFrequencies.get(0));
    }

    @Test
    public void theServerStateRuleHoldsUntilItsTtlHasPassed() {
        // With a null argument the consumption rule still applies here: the batch duration drops
        // from 300 to 30 and the listener hears it.
        controlsManager.onServerStateChanged(null);
        assertEquals(30, controlsManager.getTransmissionControl().getBatchDuration().intValue());
        assertEquals(30, (int) batchDurations.get(batchDurations.size() - 1));

        // The expiry reverts to the default control and arms no TTL again.
        controlsManager.onBatchDurationTTLExpired();
        // After expiry the default 300 returns, both in the control and in the listener.
        assertEquals(300, controlsManager.getTransmissionControl().getBatchDuration().intValue());
        assertEquals(300, (int) batchDurations.get(batchDurations.size() - 1));
        // No TTL callback arrived at any point, neither while the ttl 600 rule applied nor after
        // expiry.
        assertTrue(ttls.isEmpty());
    }
}
