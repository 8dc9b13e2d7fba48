/*
 * Schedules the periodic upload of buffered events, plus an exact wake-up alarm that fires when
 * the current transmission settings run out. A TransmissionControl update either flushes events at
 * once or rebuilds the periodic post job from its batch duration and resets the TTL alarm. When
 * the scheduler fires the post job, onJobScheduled flushes events through the data manager and
 * pushes the Bugfender logs. The set and remove alarm methods build matching PendingIntents (same
 * receiver, action and request code), so the cancel hits the alarm that set registered.
 */
package com.dranetec.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bugfender.sdk.Bugfender;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.data.SDKDataManager;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.dranetec.lib.internal.transmitter.utils.Constants;

import io.dranetec.smart_scheduler.Job;
import io.dranetec.smart_scheduler.SmartScheduler;

import java.util.Calendar;

public class TransmissionManager implements SmartScheduler.JobScheduledCallback {

    private static final String TAG = "TransmissionManager";
    private SmartScheduler scheduler;
    private SDKDataManager dataManager;
    private Context context;

    private static long LOG_PUSH_TIME = 1 * 60 * 10 * 1000; // 10 min



    TransmissionManager(Context context, SmartScheduler scheduler, SDKDataManager dataManager) {
        this.context = context;
        this.scheduler = scheduler;
        this.dataManager = dataManager;
    }

    void transmissionControlUpdateReceived(TransmissionControl transmissionControl) {
        // On the flush path neither the post job nor the TTL alarm is changed.
        if (transmissionControl.isFlush()) {
            dataManager.flushEvents(null);
        } else {
            initPostDataJob(transmissionControl);
        }
    }

    void updateBatchDurationTTLAlarm(int ttl) {
        Bugfender.i("TransmissionControlTTL", String.valueOf(ttl));
        // Cancelling first keeps at most one TTL alarm pending.
        removeBatchDurationTTLAlarm();
        setBatchDurationTTLAlarm(ttl);
    }

    void initPostDataJob(TransmissionControl transmissionControl) {
        Log.d(TAG, "initPostDataJobTest: " + transmissionControl.toString());
        // The batch duration is in seconds and is turned into milliseconds below, so 60 gives a
        // 60000 ms period.
        long batchDuration = transmissionControl.getBatchDuration().intValue();
        Job.Builder builder = new Job.Builder(Constants.POST_DATA_JOB,
                this,
                Constants.POST_DATA_TAG)
                .setPeriodic(batchDuration * 1000)
                .setRequiredNetworkType(0);
        // The flex window is a quarter of the period and is added only above 5000 seconds, so 8000
        // s gives a 2000000 ms flex.
        if (batchDuration > 5000L) {
            builder.setFlex((batchDuration / 4) * 1000);
        }
        scheduler.addJob(builder.build());
        // Any old alarm is cancelled even when the new TTL is zero or negative, so no alarm is
        // left pending in that case.
        removeBatchDurationTTLAlarm();
        if (transmissionControl.getTtl() > 0) {
            setBatchDurationTTLAlarm(transmissionControl.getTtl());
        }

        HyperLog.i(TAG, "initPostDataJob with SDK Controls: " + transmissionControl.toString());
        Bugfender.i("TransmissionControl",transmissionControl.toString());
    }

    void removePostDataJob() {
        if (scheduler != null) {
            scheduler.removeJob(Constants.POST_DATA_JOB);
        }
    }

    private void setBatchDurationTTLAlarm(int ttl) {
        try {
            Intent notificationIntent = new Intent(context, DraneTecAlarmReceiver.class);
            notificationIntent.setAction(Constants.INTENT_ACTION_SDK_CONTROLS_TTL_ALARM);
            // FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent slot, so a
            // new alarm replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_SDK_CONTROLS_TTL_ALARM, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The 1000L multiplier makes the product a long, so large TTLs can't overflow int; a
            // TTL of 3600 gives now + 3600000 ms.
            long waitTime =  calendar.getTimeInMillis()+(ttl*1000L);
            // The alarm API is chosen by API level so the alarm can still fire while the device is
            // idle.
            if (Build.VERSION.SDK_INT >= 23) { // Android 6 used (Allow while in idle mode - Doze Mode)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, waitTime, pendingIntent);
            } else {
                if (Build.VERSION.SDK_INT >= 19) { // Kitkat
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, waitTime, pendingIntent);
                } else { // Below Kitkat
                    alarmManager.set(AlarmManager.RTC_WAKEUP, waitTime, pendingIntent);
                }
            }
            HyperLog.i(TAG, "SDK Controls TTL timeout set Batch Duration for "+ttl+" seconds.");
            Bugfender.i("Alarm", "SDK Controls TTL timeout set Batch Duration for "+ttl+" seconds.");
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while SDK Controls TTL timeout set Batch Duration: "+e);
        }
    }

    void removeBatchDurationTTLAlarm() {
        try {
            Intent notificationIntent = new Intent(context, DraneTecAlarmReceiver.class);
            notificationIntent.setAction(Constants.INTENT_ACTION_SDK_CONTROLS_TTL_ALARM);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_SDK_CONTROLS_TTL_ALARM, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // cancel matches on the action, the receiver component and the request code, so this
            // intent must stay built exactly as in setBatchDurationTTLAlarm.
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception occurred while removeBatchDurationTTLAlarm: "+e);
        }
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        if (job == null) {
            return;
        }
        // Only the post data job does any work here; other job ids are ignored.
        switch (job.getJobId()) {
            case Constants.POST_DATA_JOB:
                HyperLog.i(TAG, "onJobScheduled: For Post Events");
                Bugfender.i("Job Scheduled","onJobScheduled: For Post Events");
                dataManager.flushEvents(null);
                Bugfender.forceSendOnce();
                break;
            default:
                break;
        }
    }
}
