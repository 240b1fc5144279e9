package io.rollout.flags;

import io.rollout.context.Context;

/**
 * One flag evaluation: the value, the experiment behind it (null when none) and the context.
 */
public class Impression {
    private final ReportingValue value;
    private final Experiment experiment;
    private final Context context;

    public Impression(ReportingValue value, Experiment experiment, Context context) {
        this.value = value;
        this.experiment = experiment;
        this.context = context;
    }

    public ReportingValue getValue() {
        return value;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public Context getContext() {
        return context;
    }
}
