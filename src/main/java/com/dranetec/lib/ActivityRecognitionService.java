/*
 * Each activity recognition intent is handled on the intent service's worker thread. The intent,
 * the SDK's user preferences, one Markov instance shared by every intent in the process, and the
 * CoreManager's activity detector all go to ActivityRecognitionServiceUtil. Any exception is
 * logged and does not propagate.
 */
package com.dranetec.lib;

import android.content.Intent;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.activity.ActivityDetector;
import com.dranetec.lib.activity.ActivityRecognitionServiceUtil;
import com.dranetec.lib.activity.Markov;

/**
 * Receives the activity recognition results and hands them, filtered by the Markov prediction, to
 * the tracking session's activity detector.
 */
public class ActivityRecognitionService extends BaseIntentService {

    private static final String TAG = ActivityRecognitionService.class.getSimpleName();
    /**
     * Static, so the Markov state carries across intents for as long as the process lives, not
     * just for one onHandleIntent call.
     */
    private static final Markov markov = new Markov();

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        try {
            ActivityRecognitionServiceUtil.handleActivityRecognitionResult(intent,
                    DraneTecImpl.getInstance().userPreferences, markov,
                    (ActivityDetector) DraneTecImpl.getInstance().coreManager.activityDetector);
        } catch (Exception e) {
            // A failing cast or handler ends here and is only logged, so the service goes on with
            // the next intent.
            HyperLog.exception(TAG, e);
        }
    }
}
