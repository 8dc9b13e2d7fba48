/*
 * Chooses collection, transmission and tracking controls by matching rule predicates against fact
 * maps, and keeps the rule sets and the chosen controls as Gson JSON in one private
 * SharedPreferences file. updateControlRules builds the in-memory Rules from server predicates and
 * persists both the raw rules and each default control. Later, the evaluate methods rebuild the
 * rules from storage if needed, pick the first matching control or fall back to the stored
 * default, and notify the listener only when the result differs from the stored current control.
 * Event callbacks change the static fact maps and then re-run evaluation. Transmission evaluation
 * always ends with collection evaluation, because the collection control is capped by the stored
 * batch duration.
 */
package com.dranetec.lib.internal.transmitter.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranetec.lib.health.DeviceHealth;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionActionDispatcher;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControlResult;
import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControlRules;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Expression;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.ExpressionParser;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Rule;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.Rules;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operation.Operations;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.And;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.Equals;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.GTE;
import com.dranetec.lib.internal.transmitter.controls.ruleengine.operators.LTE;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControl;
import com.dranetec.lib.internal.transmitter.controls.tracking.TrackingControlRules;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionActionDispatcher;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControlResult;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControlRules;
import com.dranetec.lib.internal.transmitter.models.UserActivity;
import com.dranetec.lib.models.DraneTecLocation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes preferences on the calling thread. The fact maps are static, so every instance
 * of the class shares them.
 */
public class SDKControlsManager {

    private static final String TAG = SDKControlsManager.class.getSimpleName();

    /**
     * Every key below lives in this single preferences file, so clearing or editing it affects all
     * three control kinds at once.
     */
    private static final String SHARED_PREFERENCES_KEY = "com.dranetec:SharedPreference";

    /**
     * Current controls: the last result of evaluation. When one is absent, the getters fall back
     * to the matching default key.
     */
    private static final String COLLECTION_CONTROL_KEY = "com.dranetec:CollectionControl";
    private static final String TRANSMISSION_CONTROL_KEY = "com.dranetec:TransmissionControl";
    private static final String TRACKING_CONTROL_KEY = "com.dranetec:TrackingControl";

    /**
     * Defaults taken from the latest rule set. They are used when no predicate matches or no
     * current control is stored.
     */
    private static final String COLLECTION_DEFAULT_CONTROL_KEY = "com.dranetec:CollectionDefaultControl";
    private static final String TRANSMISSION_DEFAULT_CONTROL_KEY = "com.dranetec:TransmissionDefaultControl";
    private static final String TRACKING_DEFAULT_CONTROL_KEY = "com.dranetec:TrackingDefaultControl";

    /**
     * Raw rule sets kept as JSON, so the in-memory Rules can be rebuilt lazily after the manager
     * is recreated.
     */
    private static final String COLLECTION_CONTROL_RULES_KEY = "com.dranetec:CollectionControlRules";
    private static final String TRANSMISSION_CONTROL_RULES_KEY = "com.dranetec:TransmissionControlRules";
    private static final String TRACKING_CONTROL_RULES_KEY = "com.dranetec:TrackingControlRules";

    /**
     * Fact for collection predicates, keyed by names such as "activity.type". It is
     * insertion-ordered and survives across manager instances until clearControls.
     */
    private static LinkedHashMap<String, Object> collectionFact = new LinkedHashMap<>();
    /**
     * Fact for transmission predicates: network status, charging status, battery, and the
     * transient "action.state" and "server.state" keys.
     */
    private static LinkedHashMap<String, Object> transmissionFact = new LinkedHashMap<>();

    private SDKControlsUpdateListener listener;
    private Context mContext;
    /**
     * Start empty and are replaced only by generate*Rules; an empty set triggers a rebuild from
     * preferences on the next evaluation.
     */
    private Rules collectionRules = new Rules();
    private Rules transmissionRules = new Rules();
    private Rules trackingRules = new Rules();
    private UserPreferences userPreferences;

    /**
     * Registers the And, Equals, GTE and LTE operators on the process-wide Operations singleton
     * before this class parses any predicate string.
     */
    public SDKControlsManager(Context context, UserPreferences userPreferences) {
        mContext = context;
        this.userPreferences = userPreferences;
        Operations operations = Operations.INSTANCE;
        operations.registerOperation(new And());
        operations.registerOperation(new Equals());
        operations.registerOperation(new GTE());
        operations.registerOperation(new LTE());
    }

    public void setSDKControlsUpdateListener(SDKControlsUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Handles sections in the order collection, transmission, tracking, and only stores them;
     * callers must run an evaluate method to apply the result. A null section leaves that
     * section's in-memory rules untouched but still overwrites its stored JSON.
     */
    public void updateControlRules(SDKControlRules controlRules) {
        updateCollectionControlRules(controlRules.getCollectionRules());
        updateTransmissionControlRules(controlRules.getTransmissionRules());
        updateTrackingControlRules(controlRules.getTrackingRules());
    }

    private void updateCollectionControlRules(CollectionControlRules collectionControlRules) {
        // Builds the rules before persisting, so in-memory rules and the stored default control
        // are updated even if the caller evaluates right away.
        generateCollectionRules(collectionControlRules);
        // save data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(COLLECTION_CONTROL_RULES_KEY, new GsonBuilder().create().toJson(collectionControlRules));
        editor.apply();
    }

    private CollectionControlRules getCollectionControlRules() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(COLLECTION_CONTROL_RULES_KEY, null);
        if (jsonControl == null) {
            return null;
        }
        return new Gson().fromJson(jsonControl, CollectionControlRules.class);
    }

    /**
     * The default control is persisted first, even when the predicate list is empty or missing.
     * Existing rules are cleared only when at least one predicate parses, so an empty list keeps
     * the previous rules active.
     */
    private void generateCollectionRules(CollectionControlRules collectionControlRules) {
        if (collectionControlRules == null) {
            return;
        }
        updateCollectionDefaultControl(collectionControlRules.getDefaultControl());
        LinkedHashMap<String, CollectionControl> collectionRuleMap = getCollectionRulesFromJsonArray(collectionControlRules.getPredicates());
        if (collectionRuleMap == null || collectionRuleMap.isEmpty()) {
            return;
        }
        // Rules are added in map order, which is JSON array order. A repeated predicate string
        // keeps its first position but takes the later control, because LinkedHashMap re-insertion
        // keeps the original order.
        collectionRules.clear();
        for (Map.Entry<String, CollectionControl> entry : collectionRuleMap.entrySet()) {
            Expression expression = ExpressionParser.fromString(entry.getKey());
            CollectionActionDispatcher actionDispatcher = new CollectionActionDispatcher(entry.getValue());
            Rule rule = new Rule.Builder().withExpression(expression).withDispatcher(actionDispatcher).build();
            collectionRules.addRule(rule);
        }
    }

    private void updateCollectionDefaultControl(CollectionControl collectionControl) {
        // store data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(COLLECTION_DEFAULT_CONTROL_KEY, new GsonBuilder().create().toJson(collectionControl));
        editor.apply();
    }

    /**
     * Rebuilds the rules if they are empty, fills facts if they are empty, and evaluates. A null
     * result means no rule matched and yields the stored default. The listener hears only of a
     * change against getCollectionControl, which itself falls back to the default; so on a first
     * run that ends on the default, no callback fires.
     */
    public void evaluateCollectionRules() {
        if (collectionRules == null || collectionRules.isEmpty()) {
            generateCollectionRules(getCollectionControlRules());
        }
        // Preferences are only read when the fact map is completely empty. Once onActivityChanged
        // has set "activity.type", this refill is skipped.
        if (collectionFact.isEmpty()) {
            updateCollectionFact();
        }
        CollectionControl collectionControl = (CollectionControl) collectionRules.eval(collectionFact);
        if (collectionControl == null) {
            collectionControl = getCollectionDefaultControl();
        }
        // Keep location frequency no larger than the batch duration
        int locationFrequency = collectionControl.getLocationFrequency();
        // Example: a control with frequency 60 and a stored batch duration of 30 becomes 30. Since
        // this reads the stored transmission control, it sees any change made earlier in
        // evaluateTransmissionRules.
        locationFrequency = Math.min(getTransmissionControl().getBatchDuration(), locationFrequency);
        collectionControl.setLocationFrequency(locationFrequency);
        // The capped control is compared, so a cap alone can produce a change and a callback.
        if (!getCollectionControl().equals(collectionControl)) {
            updateCollectionControl(collectionControl);
            if (listener != null) {
                listener.onCollectionControlUpdate(collectionControl);
            }
        }
    }

    /**
     * Fallback chain: stored default JSON, then the built-in CollectionControl.getDefault() when
     * no rule set has arrived yet.
     */
    private CollectionControl getCollectionDefaultControl() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(COLLECTION_DEFAULT_CONTROL_KEY, null);
        if (jsonControl == null) {
            Log.d(TAG, "getCollectionDefaultControl:");
            return CollectionControl.getDefault();
        }
        return new Gson().fromJson(jsonControl, CollectionControl.class);
    }

    private void updateCollectionControl(CollectionControl collectionControl) {
        // store data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(COLLECTION_CONTROL_KEY, new GsonBuilder().create().toJson(collectionControl));
        editor.apply();
    }

    /**
     * Fallback chain: stored current control, then stored default, then the built-in default. Each
     * call deserializes a new object.
     */
    public CollectionControl getCollectionControl() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(COLLECTION_CONTROL_KEY, null);
        if (jsonControl == null) {
            return getCollectionDefaultControl();
        }
        return new Gson().fromJson(jsonControl, CollectionControl.class);
    }

    private void updateTransmissionControlRules(TransmissionControlRules transmissionControlRules) {
        generateTransmissionRules(transmissionControlRules);
        // save data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(TRANSMISSION_CONTROL_RULES_KEY, new GsonBuilder().create().toJson(transmissionControlRules));
        editor.apply();
    }

    /**
     * Same steps as generateCollectionRules: persist the default, then replace the rules only if
     * the predicate map is non-empty.
     */
    private void generateTransmissionRules(TransmissionControlRules transmissionControlRules) {
        if (transmissionControlRules == null) {
            return;
        }
        updateTransmissionDefaultControl(transmissionControlRules.getDefaultControl());
        LinkedHashMap<String, TransmissionControl> transmissionRuleMap = getTransmissionRulesFromJsonArray(transmissionControlRules.getPredicates());
        if (transmissionRuleMap == null || transmissionRuleMap.isEmpty()) {
            return;
        }
        transmissionRules.clear();
        for (Map.Entry<String, TransmissionControl> entry : transmissionRuleMap.entrySet()) {
            final Expression expression = ExpressionParser.fromString(entry.getKey());
            final TransmissionActionDispatcher actionDispatcher = new TransmissionActionDispatcher(entry.getValue());
            Rule rule = new Rule.Builder().withExpression(expression).withDispatcher(actionDispatcher).build();
            transmissionRules.addRule(rule);
        }
    }

    private void updateTransmissionDefaultControl(TransmissionControl transmissionControl) {
        // store data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(TRANSMISSION_DEFAULT_CONTROL_KEY, new GsonBuilder().create().toJson(transmissionControl));
        editor.apply();
    }

    /**
     * On a change, it stores the new control and notifies the listener. When nothing changed, it
     * reports only a positive TTL, so the listener can restart its timer. Example: the same
     * control with ttl 0 produces no callback. Collection evaluation always follows, so it sees
     * the current batch duration.
     */
    public void evaluateTransmissionRules() {
        if (transmissionRules == null || transmissionRules.isEmpty()) {
            generateTransmissionRules(getTransmissionControlRules());
        }
        if (transmissionFact.isEmpty()) {
            updateTransmissionFact();
        }
        TransmissionControl transmissionControl = (TransmissionControl) transmissionRules.eval(transmissionFact);
        if (transmissionControl == null) {
            transmissionControl = getTransmissionDefaultControl();
        }
        if (!transmissionControl.equals(getTransmissionControl())) {
            updateTransmissionControl(transmissionControl);
            if (listener != null) {
                listener.onTransmissionControlUpdate(transmissionControl);
            }
        } else {
            int ttl = transmissionControl.getTtl();
            if (ttl > 0 && listener != null) {
                listener.onTransmissionControlTTLUpdate(ttl);
            }
        }
        evaluateCollectionRules();
    }

    /**
     * Fallback chain: stored default JSON, then TransmissionControl.getDefault().
     */
    private TransmissionControl getTransmissionDefaultControl() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(TRANSMISSION_DEFAULT_CONTROL_KEY, null);
        if (jsonControl == null) {
            return TransmissionControl.getDefault();
        }
        return new Gson().fromJson(jsonControl, TransmissionControl.class);
    }

    private void updateTransmissionControl(TransmissionControl transmissionControl) {
        // store data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(TRANSMISSION_CONTROL_KEY, new GsonBuilder().create().toJson(transmissionControl));
        editor.apply();
    }

    /**
     * Fallback chain: stored current control, then stored default, then the built-in default.
     * evaluateCollectionRules reads the batch duration from here.
     */
    public TransmissionControl getTransmissionControl() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(TRANSMISSION_CONTROL_KEY, null);
        if (jsonControl == null) {
            return getTransmissionDefaultControl();
        }
        return new Gson().fromJson(jsonControl, TransmissionControl.class);
    }

    private TransmissionControlRules getTransmissionControlRules() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(TRANSMISSION_CONTROL_RULES_KEY, null);
        if (jsonControl == null) {
            return null;
        }
        return new Gson().fromJson(jsonControl, TransmissionControlRules.class);
    }

    private void updateTrackingControlRules(TrackingControlRules trackingControlRules) {
        generateTrackingRules(trackingControlRules);
        // save data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(TRACKING_CONTROL_RULES_KEY, new GsonBuilder().create().toJson(trackingControlRules));
        editor.apply();
    }

    /**
     * Persists the tracking default control, which evaluateTrackingRules reports.
     */
    private void generateTrackingRules(TrackingControlRules trackingControlRules) {
        if (trackingControlRules == null) {
            return;
        }
        updateTrackingDefaultControl(trackingControlRules.getDefaultControl());
        LinkedHashMap<String, TrackingControl> trackingRuleMap = getTrackingRulesFromJsonArray(trackingControlRules.getPredicates());
        if (trackingRuleMap == null || trackingRuleMap.isEmpty()) {
            return;
        }
        //TODO: Implement Tracking state control.
    }

    private void updateTrackingDefaultControl(TrackingControl trackingControl) {
        // store data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(TRACKING_DEFAULT_CONTROL_KEY, new GsonBuilder().create().toJson(trackingControl));
        editor.apply();
    }

    /**
     * On every call, passes the stored tracking default control to the listener, whether or not it
     * changed, then re-runs collection evaluation.
     */
    public void evaluateTrackingRules() {
        if (trackingRules == null || trackingRules.isEmpty()) {
            generateTrackingRules(getTrackingControlRules());
        }
        //TODO: Implement and update rules evaluation.
        TrackingControl trackingControl = getTrackingDefaultControl();
        if (listener != null) {
            listener.onTrackingControlUpdates(trackingControl);
        }
        evaluateCollectionRules();
    }

    /**
     * Fallback chain: stored default JSON, then TrackingControl.getDefault().
     */
    private TrackingControl getTrackingDefaultControl() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(TRACKING_DEFAULT_CONTROL_KEY, null);
        if (jsonControl == null) {
            return TrackingControl.getDefault();
        }
        return new Gson().fromJson(jsonControl, TrackingControl.class);
    }

    private void updateTrackingControl(TrackingControl trackingControl) {
        // store data in sharedpreference
        SharedPreferences.Editor editor = getEditor();
        editor.putString(TRACKING_CONTROL_KEY, new GsonBuilder().create().toJson(trackingControl));
        editor.apply();
    }

    /**
     * Fallback chain: stored current tracking control, then stored default, then the built-in
     * default.
     */
    public TrackingControl getTrackingControl() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(TRACKING_CONTROL_KEY, null);
        if (jsonControl == null) {
            return getTrackingDefaultControl();
        }
        return new Gson().fromJson(jsonControl, TrackingControl.class);
    }

    private TrackingControlRules getTrackingControlRules() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String jsonControl = preferences.getString(TRACKING_CONTROL_RULES_KEY, null);
        if (jsonControl == null) {
            return null;
        }
        return new Gson().fromJson(jsonControl, TrackingControlRules.class);
    }

    /**
     * Returns a new editor on each call. apply() updates the in-memory preferences at once and
     * writes to disk in the background, so a read right after a write sees the new value.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.edit();
    }

    /**
     * Each array element must be an object shaped like {"<predicate>": {...}}, and only its first
     * entry is read. The key becomes the predicate string and the value is parsed as a
     * CollectionControlResult. A non-object element raises ClassCastException, and an empty object
     * raises NoSuchElementException from iterator.next().
     */
    private LinkedHashMap<String, CollectionControl> getCollectionRulesFromJsonArray(JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.isJsonNull()) {
            return null;
        }
        LinkedHashMap<String, CollectionControl> collectionRuleMap = new LinkedHashMap<>();
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JsonObject object = (JsonObject) jsonArray.get(i);
            Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
            Map.Entry<String, JsonElement> entry = iterator.next();
            CollectionControlResult collectionControlResult = new GsonBuilder().create().fromJson(entry.getValue(), CollectionControlResult.class);
            collectionRuleMap.put(entry.getKey(), collectionControlResult.getCollectionControl());
        }
        return collectionRuleMap;
    }

    /**
     * Same format and failure cases as getCollectionRulesFromJsonArray, with values parsed as
     * TransmissionControlResult.
     */
    private LinkedHashMap<String, TransmissionControl> getTransmissionRulesFromJsonArray(JsonArray jsonArray) {
        if (jsonArray == null || jsonArray.isJsonNull()) {
            return null;
        }
        LinkedHashMap<String, TransmissionControl> transmissionRuleMap = new LinkedHashMap<>();
        int len = jsonArray.size();
        for (int i = 0; i < len; i++) {
            JsonObject object = (JsonObject) jsonArray.get(i);
            Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
            Map.Entry<String, JsonElement> entry = iterator.next();
            TransmissionControlResult result = new GsonBuilder().create().fromJson(entry.getValue(), TransmissionControlResult.class);
            transmissionRuleMap.put(entry.getKey(), result.getTransmissionControl());
        }
        return transmissionRuleMap;
    }

    private LinkedHashMap<String, TrackingControl> getTrackingRulesFromJsonArray(JsonArray trackingControlRuleJsonArray) {
        if (trackingControlRuleJsonArray == null || trackingControlRuleJsonArray.isJsonNull()) {
            return null;
        }
        //TODO Construct Tracking state list
        return null;
    }

    /**
     * Lower-casing with Locale.ROOT keeps fact values the same on every device locale. If no
     * activity segment is stored, the map stays empty and the next evaluation tries again.
     */
    private void updateCollectionFact() {
        //update all keys necessary for rule evaluation
        UserActivity activitySegment = userPreferences.getCurrentActivitySegment();
        if (activitySegment != null) {
            collectionFact.put("activity.type", activitySegment.getType().toString().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Network and charging strings are lower-cased and battery is stored unchanged. A null health
     * object leaves any previous values for its keys in place rather than removing them.
     */
    private void updateTransmissionFact() {
        DeviceHealth.PowerHealth powerHealth = userPreferences.getPowerHealth();
        DeviceHealth.RadioHealth radioHealth = userPreferences.getRadioHealth();
        // update all keys necessary for rule evaluation
        if (radioHealth != null) {
            transmissionFact.put("health.network.status", radioHealth.networkState.toLowerCase(Locale.ROOT));
        }
        if (powerHealth != null) {
            transmissionFact.put("health.power.charging_status", powerHealth.chargingStatus.toLowerCase(Locale.ROOT));
            transmissionFact.put("health.power.battery", powerHealth.batteryPercentage);
        }
    }

    /**
     * Writes the fact directly, which also keeps evaluateCollectionRules from refilling it from
     * preferences.
     */
    public void onActivityChanged(UserActivity userActivity) {
        collectionFact.put("activity.type", userActivity.getType().toString().toLowerCase(Locale.ROOT));
        evaluateCollectionRules();
    }

    /**
     * Facts are re-read from user preferences before transmission evaluation, which then also runs
     * collection evaluation.
     */
    public void onHealthChanged(DeviceHealth deviceHealth) {
        updateTransmissionFact();
        evaluateTransmissionRules();
    }

    public void onLocationChanged(DraneTecLocation location) {
    }

    /**
     * "action.state" is visible only during this one evaluation. The control it picks stays stored
     * until a later evaluation, which runs without the key, finds a different result.
     */
    public void onActionStateChange(String state) {
        transmissionFact.put("action.state", state);
        evaluateTransmissionRules();
        transmissionFact.remove("action.state");
    }

    /**
     * A null or empty state is treated as "consumption". The key stays in the fact map until
     * onBatchDurationTTLExpired removes it.
     */
    public void onServerStateChanged(String state) {
        if (HTTextUtils.isEmpty(state)) {
            state = "consumption";
        }
        transmissionFact.put("server.state", state);
        evaluateTransmissionRules();
    }

    /**
     * server.state is removed before the evaluation, so the control it set gives way once its TTL
     * has passed.
     */
    public void onBatchDurationTTLExpired() {
        transmissionFact.remove("server.state");
        // Re-evaluate transmission rules
        evaluateTransmissionRules();
    }

    /**
     * Removes only the current collection and transmission controls; rule sets, defaults and
     * tracking entries remain. Clearing the facts makes the next evaluation reload them from user
     * preferences. The getters then return defaults, so a non-default rule result will notify the
     * listener.
     */
    public void clearControls() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(COLLECTION_CONTROL_KEY);
        editor.remove(TRANSMISSION_CONTROL_KEY);
        editor.apply();
        collectionFact.clear();
        transmissionFact.clear();
    }

    /**
     * Stores the config id, then stores and builds all rule sets before any evaluation, so the
     * evaluations use the new rules and defaults.
     */
    public void parseSDKControlData(SDKControlData controlData) {
        SDKControlRules rules = controlData.getSdkControlRules();
        String controlConfigId = controlData.getSdkControlConfigId();
        userPreferences.setSDKControlsConfigId(controlConfigId);
        updateControlRules(rules);

        // Evaluate rules so that master state control is always run
        // before other rules
        evaluateTrackingRules();
        if (userPreferences.isTracking()) { // if sdk is tracking, run transmissions and collection control rules
            evaluateTransmissionRules();
            evaluateCollectionRules();
        }
    }

    /**
     * Collection and transmission updates fire only when the control changes. The TTL callback
     * receives the control's ttl value unchanged. Tracking updates fire on every
     * evaluateTrackingRules call.
     */
    public interface SDKControlsUpdateListener {
        void onCollectionControlUpdate(CollectionControl collectionControl);

        void onTransmissionControlUpdate(TransmissionControl transmissionControl);

        void onTransmissionControlTTLUpdate(int timeMillis);

        void onTrackingControlUpdates(TrackingControl trackingControl);
    }

}
