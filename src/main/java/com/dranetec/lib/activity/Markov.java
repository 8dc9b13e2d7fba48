/*
 * Chooses one activity from a recognition result by scoring each candidate. It remembers that
 * choice for the next call, so consecutive calls depend on each other through lastPrediction.
 */
package com.dranetec.lib.activity;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dranetec.lib.internal.transmitter.models.UserActivity;

/**
 * A first-order Markov filter over recognized activities: each probable activity's confidence is
 * weighted by the chance of moving to it from the last prediction, which favours staying in the
 * same activity over a one-off reading.
 */
public class Markov {

    /**
     * Chance that the next activity is the same as the last one; the rest is shared by the others.
     */
    private static final double STAY_PROBABILITY = 0.6;

    private UserActivity.ActivityType lastPrediction;

    public synchronized UserActivity getMarkovPrediction(ActivityRecognitionResult result) {
        DetectedActivity best = result.getMostProbableActivity();
        // Scores are never negative, so the first candidate always beats -1. If the list of
        // candidates is empty, the most probable activity is kept.
        double bestScore = -1;
        for (DetectedActivity activity : result.getProbableActivities()) {
            double score = activity.getConfidence() * transitionProbability(UserActivity.getActivityType(activity.getType()));
            if (score > bestScore) {
                bestScore = score;
                best = activity;
            }
        }
        UserActivity prediction = new UserActivity(best);
        // Saved under the same lock, so the next call weights against this choice.
        lastPrediction = prediction.getType();
        return prediction;
    }

    private double transitionProbability(UserActivity.ActivityType next) {
        // On the first call there is no history, so the raw confidences decide.
        if (lastPrediction == null)
            return 1;
        // With five activity types, each other type gets 0.4/4 = 0.1. After walking, a reading of
        // walking 40 and running 60 scores 24 against 6, so the result stays walking.
        return next == lastPrediction ? STAY_PROBABILITY : (1 - STAY_PROBABILITY) / (UserActivity.ActivityType.values().length - 1);
    }
}
