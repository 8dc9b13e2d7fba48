/*
 * Turns the action string of an incoming push notification into a call on the SDK core manager, or
 * posts a local test notification instead. processNotificationEvent is the entry point, and
 * showTestNotification builds the test notification and catches its own errors.
 */
package com.dranetec.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.transmitter.utils.Constants;

class DraneTecNotificationUtil {


    private static final String TAG = DraneTecNotificationUtil.class.getSimpleName();
    /**
     * A fixed ID, so each new test notification replaces the one already shown.
     */
    private static final int HT_TEST_NOTIFICATION_ID = 111111;

    static void processNotificationEvent(Context context, String userId, String action) {
        // A missing action becomes an empty string because switching on a null String throws
        // NullPointerException; the empty string then falls to the default branch.
        if (HTTextUtils.isEmpty(action))
            action = "";

        switch (action) {
            case Constants.HT_TEST_NOTIFICATION_KEY:
                showTestNotification(context, userId);
                break;
            // Both log push keys trigger the same device log upload.
            case Constants.HT_PUSH_LOG_NOTIFICATION_2:
            case Constants.HT_PUSH_LOG_NOTIFICATION:
                DraneTecImpl.getInstance().coreManager.pushDeviceLogs();
                break;
            case Constants.HT_USER_CONSUMPTION_STARTED_NOTIFICATION:
                DraneTecImpl.getInstance().coreManager.onUserConsumptionStarted();
                break;
            case Constants.HT_SDK_CONFIG_CHANGED_NOTIFICATION:
                DraneTecImpl.getInstance().coreManager.getSDKControlConfig();
                break;
            case Constants.HT_ACTION_CREATED:
                DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                break;
            default:
                // Any unrecognised action, including an empty one, sends a heartbeat marked as
                // triggered by a push and then checks for pending actions.
                DraneTecImpl.getInstance().coreManager.sendHeartbeat(Constants.TRIGGERED_BY_PUSH_NOTIFICATION);
                DraneTecImpl.getInstance().coreManager.checkForPendingActions();
                break;
        }
    }

    private static void showTestNotification(Context context, String userId) {
        try {
            // From Android O a notification is shown only on an existing channel, so the channel
            // is created first with minimum importance and public lock screen visibility. Its ID
            // must match the one given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.dranetec.test", "DraneTecTest", NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "com.dranetec.test");

            String title = context.getString(R.string.application_name);
            String message = context.getString(R.string.test_notification_message, userId);

            PackageManager packageManager = context.getPackageManager();
            // The host app's icon becomes the small icon; getApplicationInfo can throw
            // NameNotFoundException, which the catch below handles.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);

            mBuilder
                    .setStyle(bigTextStyle)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(applicationInfo.icon)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true);

            ((NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(HT_TEST_NOTIFICATION_ID /* ID of notification */, mBuilder.build());


            HyperLog.i(TAG, "Notification Generated for user id: " + userId);
        } catch (Exception ex) {
            ex.printStackTrace();
            HyperLog.exception(TAG, ex);
        }
    }


}
