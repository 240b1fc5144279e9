package io.rollout.android.client;

import io.rollout.flags.Experiment;
import io.rollout.flags.ReportingValue;

/**
 * The app's callback for flag evaluations.
 */
public interface ImpressionHandler {
    void onImpression(ReportingValue value, Experiment experiment);
}
