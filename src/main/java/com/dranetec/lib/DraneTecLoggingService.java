/*
 * Schedules a periodic SmartScheduler job that uploads device logs buffered by HyperLog.
 * initPostDeviceLogJob registers the job with this object as its callback. onJobScheduled routes
 * it to pushCachedDeviceLogToServer, which uploads through pushLogsToServer and then reschedules.
 * The period is the static LOG_PUSH_TIME, chosen by setLogPushTime. The last push time is kept as
 * a string in the "com.dranetec:Log" preferences and sizes the first delay when no job exists yet.
 */
package com.dranetec.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import com.bugfender.sdk.Bugfender;
import com.dranetec.hyperlog.HLCallback;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.hyperlog.error.HLErrorResponse;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.network.DraneTecNetworkRequest;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.UserPreferences;
import com.dranetec.lib.internal.transmitter.utils.Constants;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class DraneTecLoggingService implements SmartScheduler.JobScheduledCallback {

    /**
     * Job period in milliseconds, since the scheduling log divides it by 1000 to print seconds. It
     * is static, so all instances share it, and it stays at ten minutes until setLogPushTime runs.
     */
    private static long LOG_PUSH_TIME = Constants.TEN_MINUTES;
    private static final String TAG = DraneTecLoggingService.class.getSimpleName();

    private Context context;
    private UserPreferences userPreferences;
    private SmartScheduler scheduler;

    DraneTecLoggingService(Context context,
                             UserPreferences userPreferences,
                             SmartScheduler scheduler) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.scheduler = scheduler;
    }

    public void initPostDeviceLogJob(boolean resetJob) {

        long taskDelay = LOG_PUSH_TIME;

        if (!resetJob && !scheduler.contains(Constants.POST_DEVICE_LOG_JOB)) {
            taskDelay = lastLogPushTime();
        }

        // Without a reset, an existing job is left as it is; a reset always adds a job that uses
        // the current LOG_PUSH_TIME.
        if (!resetJob && scheduler.contains(Constants.POST_DEVICE_LOG_JOB)) {
            return;
        }

        // The job needs charging and gets a flex of a quarter of the delay, for example 150
        // seconds for a ten minute delay.
        Job.Builder builder =
                new Job.Builder(Constants.POST_DEVICE_LOG_JOB, this, Constants.POST_DEVICE_LOG_TAG)
                        .setPeriodic(taskDelay)
                        .setRequiresCharging(true)
                        .setFlex(taskDelay / 4)
                        .setRequiredNetworkType(0);
        scheduler.addJob(builder.build());
        HyperLog.i(TAG, "Job Scheduled for post log. Delay: " + (taskDelay / 1000) + " secs");
    }

    /**
     * The first matching branch wins: a publishable key containing "test" gives ten minutes; more
     * than one pending batch or no user id gives two minutes; no FCM and no GCM token gives three
     * hours; anything else gives one day. Only LOG_PUSH_TIME changes, so a scheduled job keeps its
     * period until the next reset.
     */
    public void setLogPushTime() {

        if (DraneTec.getPublishableKey(context) != null
                && DraneTec.getPublishableKey(context).contains("test")) {
            LOG_PUSH_TIME = Constants.TEN_MINUTES;
        } else if (HyperLog.getDeviceLogBatchCount() > 1) {
            LOG_PUSH_TIME = Constants.TWO_MINUTE;
        } else if (HTTextUtils.isEmpty(userPreferences.getUserId())) {
            LOG_PUSH_TIME = Constants.TWO_MINUTE;
        } else if (HTTextUtils.isEmpty(userPreferences.getFcmToken()) && HTTextUtils.isEmpty(userPreferences.getGcmToken())) {
            LOG_PUSH_TIME = Constants.THREE_HOUR;
        } else {
            LOG_PUSH_TIME = Constants.ONE_DAY;
        }
    }

    private long lastLogPushTime() {

        SharedPreferences pref = context.getSharedPreferences("com.dranetec:Log", Context.MODE_PRIVATE);

        // With no stored push time, the first upload comes after two minutes.
        if (HTTextUtils.isEmpty(pref.getString(Constants.LAST_LOG_PUSH_TIME, null))) {
            return Constants.TWO_MINUTE;
        } else {
            Date lastUpdateTime = DateTimeUtility.getFormattedDate(pref.getString(Constants.LAST_LOG_PUSH_TIME, null));
            Date currentDate = new Date();
            long timeInterval = currentDate.getTime() - lastUpdateTime.getTime();
            if (timeInterval >= LOG_PUSH_TIME && HyperLog.hasPendingDeviceLogs()) {
                return Constants.TWO_MINUTE;
            } else if (timeInterval < LOG_PUSH_TIME) {
                // Example: with a one day period and a last push twenty hours ago, the next run is
                // four hours away. Once a full period has passed, the delay is two minutes if logs
                // are pending and a full period otherwise.
                return (LOG_PUSH_TIME - timeInterval);
            } else {
                return LOG_PUSH_TIME;
            }
        }
    }

    public void pushCachedDeviceLogToServer() {
        // Uploads only while tracking, in a mock session or with logs pending; otherwise the job
        // is removed until initPostDeviceLogJob is called again.
        if (userPreferences.isTracking()
                || userPreferences.isMockSession()
                || HyperLog.hasPendingDeviceLogs()) {

            // Having nothing to send still counts as a push: the time is stamped and the job
            // restarts with a full period.
            if (!HyperLog.hasPendingDeviceLogs()) {
                HyperLog.i(TAG, "No logs available for post.");
                updateLogPushTime();
                initPostDeviceLogJob(true);
                return;
            }

            Bugfender.setForceEnabled(true);
            pushLogsToServer(new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    updateLogPushTime();
                    initPostDeviceLogJob(true);
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                    // After a failure no timestamp is written, and an existing job keeps its
                    // current schedule for the next try.
                    initPostDeviceLogJob(false);
                }
            });
        } else {
            scheduler.removeJob(Constants.POST_DEVICE_LOG_JOB);
        }
    }

    /**
     * Written with DateTimeUtility.getCurrentTime and read back through getFormattedDate, so the
     * two formats must match; apply writes in the background.
     */
    private void updateLogPushTime() {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.dranetec:Log", Context.MODE_PRIVATE).edit();
        editor.putString(Constants.LAST_LOG_PUSH_TIME, DateTimeUtility.getCurrentTime());
        editor.apply();
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        if (job == null) return;
        switch (job.getJobId()) {
            case Constants.POST_DEVICE_LOG_JOB:
                pushCachedDeviceLogToServer();
                break;
        }
    }

    private void pushLogsToServer(final DraneTecCallback callback) {
        HyperLog.setURL(DraneTecNetworkRequest.mapUrl(context, "https://api.dranetec.com/api/v1/logs_file/"));
        String token = DraneTec.getPublishableKey(context);
        // With no publishable key nothing is sent and the callback is never called, so neither the
        // push time nor the job changes.
        if (HTTextUtils.isEmpty(token))
            return;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + token);
        headers.put("User-Agent",
                "DraneTec " + DraneTec.getSDKPlatform() + " " + BuildConfig.SDK_VERSION_NAME + " (Android " + Build.VERSION.RELEASE + ")");
        headers.put("timezone", TimeZone.getDefault().getID());
        HyperLog.pushLogs(context, headers, true, new HLCallback() {

            @Override
            public void onSuccess(@NonNull Object response) {
                HyperLog.i(TAG, "Logs Pushed to server");
                if (callback != null) {
                    callback.onSuccess(new SuccessResponse(response));
                }
            }

            @Override
            public void onError(@NonNull HLErrorResponse errorResponse) {
                HyperLog.e(TAG, "Error Occurred while pushing log");
                if (callback != null) {
                    callback.onError(new ErrorResponse(errorResponse.getErrorCode(), errorResponse.getErrorMessage()));
                }
            }
        });
    }


}
