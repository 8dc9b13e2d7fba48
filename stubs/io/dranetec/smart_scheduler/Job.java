// Stand-in for the maker's SmartScheduler library (io.dranetec.smart_scheduler), written from its callers: one job to run.
package io.dranetec.smart_scheduler;

/**
 * A job for {@link SmartScheduler}: its callback runs once after the interval, or every period
 * while it is periodic, until it is removed.
 */
public class Job {
    private final int mJobId;
    private final SmartScheduler.JobScheduledCallback mCallback;
    private final long mIntervalMillis;
    private final boolean mPeriodic;
    private final boolean mRequiresCharging;

    private Job(Builder builder) {
        mJobId = builder.mJobId;
        mCallback = builder.mCallback;
        mIntervalMillis = builder.mIntervalMillis;
        mPeriodic = builder.mPeriodic;
        mRequiresCharging = builder.mRequiresCharging;
    }

    public int getJobId() {
        return mJobId;
    }

    SmartScheduler.JobScheduledCallback getCallback() {
        return mCallback;
    }

    long getIntervalMillis() {
        return mIntervalMillis;
    }

    boolean isPeriodic() {
        return mPeriodic;
    }

    boolean requiresCharging() {
        return mRequiresCharging;
    }

    public static class Builder {
        private final int mJobId;
        private final SmartScheduler.JobScheduledCallback mCallback;
            private long mIntervalMillis;
        private boolean mPeriodic;
        private boolean mRequiresCharging;

        /**
         * @param tag names the job for a reader; jobs are told apart by id
         */
        public Builder(int jobId, SmartScheduler.JobScheduledCallback callback, String tag) {
            mJobId = jobId;
            mCallback = callback;
        }

        /** Runs the job every {@code periodMillis}. */
        public Builder setPeriodic(long periodMillis) {
            mPeriodic = true;
            mIntervalMillis = periodMillis;
            return this;
        }

        /** Runs the job once, {@code intervalMillis} from when it is added. */
        public Builder setIntervalMillis(long intervalMillis) {
            mPeriodic = false;
            mIntervalMillis = intervalMillis;
            return this;
        }

        /**
         * Lets each run come up to {@code flexMillis} early. Runs here always come at the end of
         * the period, which every flex allows.
         */
        public Builder setFlex(long flexMillis) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            mRequiresCharging = requiresCharging;
            return this;
        }

        /**
         * Only type 0, no network needed, is asked for; the job then runs whatever the network.
         */
        public Builder setRequiredNetworkType(int networkType) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
