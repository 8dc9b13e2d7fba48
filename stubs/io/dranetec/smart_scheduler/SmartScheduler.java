// Stand-in for the maker's SmartScheduler library (io.dranetec.smart_scheduler), written from its callers: runs jobs once or periodically until removed.
package io.dranetec.smart_scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each added {@link Job} on the main looper: once, its interval after it is added, or every
 * period while it is periodic, until it is removed. A job that requires charging skips a run
 * while the device isn't charging (a one-time job then tries again an interval later). Adding a
 * job replaces any job with its id.
 */
public class SmartScheduler {

    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }

    private static SmartScheduler sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> mJobs = new HashMap<>();

    private SmartScheduler(Context context) {
        mContext = context;
    }

    public static synchronized SmartScheduler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new SmartScheduler(appContext);
        }
        return sInstance;
    }

    public synchronized boolean addJob(final Job job) {
        removeJob(job.getJobId());
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartScheduler.this) {
                    if (mJobs.get(job.getJobId()) != this) {
                        return;
                    }
                    if (job.requiresCharging() && !isCharging()) {
                        mHandler.postDelayed(this, job.getIntervalMillis());
                        return;
                    }
                    if (job.isPeriodic()) {
                        mHandler.postDelayed(this, job.getIntervalMillis());
                    } else {
                        mJobs.remove(job.getJobId());
                    }
                }
                job.getCallback().onJobScheduled(mContext, job);
            }
        };
        mJobs.put(job.getJobId(), run);
        mHandler.postDelayed(run, job.getIntervalMillis());
        return true;
    }

    public synchronized boolean contains(int jobId) {
        return mJobs.containsKey(jobId);
    }

    public synchronized boolean removeJob(int jobId) {
        Runnable run = mJobs.remove(jobId);
        if (run != null) {
            mHandler.removeCallbacks(run);
        }
        return run != null;
    }

    private boolean isCharging() {
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
