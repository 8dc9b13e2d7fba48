/*
 * Collects the library's shared values: time spans built from multiplied factors, job ids and
 * PendingIntent request codes, shared-preference and intent action keys, and lowercase string
 * codes for battery, network, accuracy, trigger and notification events. Nothing here is computed
 * at run time beyond constant arithmetic; callers store or compare these exact values, so changing
 * one changes what previously stored data or other senders will match.
 */
package com.dranetec.lib.internal.transmitter.utils;

public class Constants {

    /**
     * The product is computed in int arithmetic before widening to long; 1000*60*60*24 =
     * 86,400,000, well under Integer.MAX_VALUE (2,147,483,647), so it fits. A product past that
     * limit would wrap before widening unless one factor is written as a long.
     */
    public final static long ONE_DAY = 1000 * 60 * 60 * 24;
    public final static long TEN_MINUTES = 1000 * 60 * 10;
    public final static double GEOFENCE_RADIUS = 300;
    /**
     * Job ids 21, 22 and 23 differ from one another; a new job needs another unused number so it
     * can be told apart from these.
     */
    public final static int POST_DATA_JOB = 21;
    public final static int GET_CURRENT_LOCATION_TIMEOUT_JOB = 22;

    public static final int POST_DEVICE_LOG_JOB = 23;

    public final static int LOCATION_INTERVAL = 300;
    public final static float LOCATION_DISTANCE = 20;
    public final static int LOCATION_DURATION = 90;
    public final static int NOTIFICATION_RESPONSIVENESS_MS = 30000;
    /**
     * Evaluates to 10,800,000, also within int range before widening.
     */
    public final static long THREE_HOUR = 1000 * 60 * 60 * 3;


    /**
     * INSTANT_PUSH_TIME and TWO_MINUTE both evaluate to 120,000 but are separate constants, so
     * editing one leaves the other unchanged.
     */
    public static final long INSTANT_PUSH_TIME = 1000 * 60 * 2;
    public static final long TWO_MINUTE = 1000 * 60 * 2;
    public static final long MARKER_ROTATION_DURATION = 1500;

    /**
     * These strings are stored keys: renaming one means values saved under the old text are no
     * longer found.
     */
    public final static String HT_SHARED_PREFS_KEY = "com.dranetec:SharedPreference";
    public final static String POST_DATA_TAG = "com.dranetec:PostData";
    public final static String POST_DEVICE_LOG_TAG = "com.dranetec:PostDeviceLog";
    public final static String GET_CURRENT_LOCATION_TIMEOUT_TAG = "com.dranetec:GetCurrentLocationTimeout";
    public final static String SDK_COLLECTION_CONTROL_KEY = "com.dranetec:SDKCollectionControls";

    public static final String INTENT_ACTION_SDK_CONTROLS_TTL_ALARM = "com.dranetec:SDKControlsTTLAlarm";
    public static final String INTENT_ACTION_START_SERVICE_ALARM = "com.dranetec:StartServiceAlarm";
    /**
     * Uses "." after "com.dranetec" unlike its neighbours, so sender and receiver must use this
     * exact string.
     */
    public static final String INTENT_ACTION_CHECK_PENDING_ACTION_ALARM = "com.dranetec.CheckPendingActionAlarm";
    public static final String INTENT_ACTION_EXPECTED_PLACE_GEOFENCE = "com.dranetec:ActionExpectedPlaceGeofence";
    public static final String LAST_LOG_PUSH_TIME = "com.dranetec:LastLogPushTime";

    /**
     * Request codes 0, 3, 4 and 5 are distinct; Android treats PendingIntents with equal intents
     * and equal request codes as the same one, so a shared code would let one alarm's
     * PendingIntent stand in for another's when their intents also match.
     */
    public final static int REQUEST_CODE_ACTIVITY_RECOGNITION = 0;
    public final static int REQUEST_CODE_SDK_CONTROLS_TTL_ALARM = 3;
    public static final int REQUEST_CODE_START_SERVICE_ALARM = 4;
    public static final int REQUEST_CODE_CHECK_PENDING_ACTION_ALARM = 5;

    /**
     * -1 lies outside 0 to 100, so it cannot be mistaken for a real percentage reading.
     */
    public static final int INVALID_BATTERY_PERCENTAGE = -1;

    public static final String BATTERY_STATUS_CHARGING = "charging";
    public static final String BATTERY_STATUS_DISCHARGING = "discharging";
    public static final String BATTERY_STATUS_NOT_CHARGING = "not_charging";
    public static final String BATTERY_STATUS_FULL = "full";
    /**
     * BATTERY_STATUS_UNKNOWN and BATTERY_POWER_SOURCE_UNKNOWN are both "unknown", so the string
     * alone doesn't tell which set a value came from.
     */
    public static final String BATTERY_STATUS_UNKNOWN = "unknown";

    public static final String BATTERY_POWER_SOURCE_AC = "ac";
    public static final String BATTERY_POWER_SOURCE_BATTERY = "battery";
    public static final String BATTERY_POWER_SOURCE_USB = "usb";
    public static final String BATTERY_POWER_SOURCE_WIRELESS = "wireless";
    public static final String BATTERY_POWER_SOURCE_UNKNOWN = "unknown";

    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_4G = "4g";
    public static final String NETWORK_TYPE_NONE = "none";

    public static final String NETWORK_STATE_CONNECTED = "connected";
    public static final String NETWORK_STATE_DISCONNECTED = "disconnected";

    public static final String LOCATION_ACCURACY_HIGH = "high";
    public static final String LOCATION_ACCURACY_MEDIUM = "medium";
    public static final String LOCATION_ACCURACY_LOW = "low";

    public static final String TRIGGERED_BY_PUSH_NOTIFICATION = "push_notification";
    public static final String TRIGGERED_BY_APP_LAUNCHED = "app_launched";
    public static final String TRIGGERED_BY_SDK_TIMER = "sdk_timer";
    public static final String TRIGGERED_BY_USER_CREATED = "user_created";

    /**
     * All notification preference keys share the "com.dranetec:Notification." prefix; the exact
     * text is what finds each saved value.
     */
    public static final String HT_PREFS_NOTIFICATION_TITLE = "com.dranetec:Notification.Title";
    public static final String HT_PREFS_NOTIFICATION_TEXT = "com.dranetec:Notification.Text";
    public static final String HT_PREFS_NOTIFICATION_CHANNEL_ID = "com.dranetec:Notification.ChannelId";
    public static final String HT_PREFS_NOTIFICATION_CHANNEL_NAME = "com.dranetec:Notification.ChannelName";
    public static final String HT_PREFS_NOTIFICATION_SMALL_ICON_RES_ID = "com.dranetec:Notification.SmallIconResId";
    public static final String HT_PREFS_NOTIFICATION_LARGE_ICON_RES_ID = "com.dranetec:Notification.LargeIconResId";
    public static final String HT_PREFS_NOTIFICATION_SMALL_ICON_BG_COLOR = "com.dranetec:Notification.SmallIconBGColor";
    public static final String HT_PREFS_NOTIFICATION_REMOTE_VIEWS = "com.dranetec:Notification.RemoteViews";
    public static final String HT_PREFS_NOTIFICATION_INTENT_CLASS_NAME = "com.dranetec:Notification.IntentClassName";
    public static final String HT_PREFS_NOTIFICATION_INTENT_EXTRAS = "com.dranetec:Notification.IntentExtras";
    public static final String HT_PREFS_NOTIFICATION_ACTION_LIST = "com.dranetec:Notification.ActionList";
    public static final String HT_PREFS_NOTIFICATION_GROUP_KEY = "com.dranetec:Notification.GroupKey";

    public static final String HT_SDK_NOTIFICATION_KEY = "dranetec_sdk_notification";
    public static final String HT_TEST_NOTIFICATION_KEY = "test_notification";
    public static final String HT_SDK_CONFIG_CHANGED_NOTIFICATION = "sdk_config.changed";
    public static final String HT_ACTION_CREATED = "action.created";

    /**
     * The two push-log strings differ in case and separator, so code matching either must compare
     * against each one separately.
     */
    public static final String HT_PUSH_LOG_NOTIFICATION = "user.push_logs";
    public static final String HT_PUSH_LOG_NOTIFICATION_2 = "PUSH_LOGS";

    public static final String HT_USER_CONSUMPTION_STARTED_NOTIFICATION = "user.consumption_started";

    /**
     * These two keys are plain snake_case with no "com.dranetec:" prefix, unlike the preference
     * keys above.
     */
    public static final String HT_NOTIFICATION_EVENT_KEY = "event_type";
    public static final String HT_USER_ID_KEY = "user_id";

}
