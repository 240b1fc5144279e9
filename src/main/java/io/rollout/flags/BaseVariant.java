package io.rollout.flags;

import io.rollout.client.Core;
import io.rollout.client.Freeze;
import io.rollout.client.ImpressionNotifier;
import io.rollout.context.Context;
import io.rollout.context.MergedContext;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.roxx.Parser;

/**
 * A flag: a default value and options, given a name when registered and a condition by the
 * experiment that names it. Its value is, in order: a local override, the frozen value, the
 * experiment condition's value when valid, the default.
 */
public abstract class BaseVariant {
    private final String defaultValue;
    private final String[] options;
    private String name;

    private Parser parser;
    private ExperimentModel experiment;
    private ImpressionNotifier impressionNotifier;
    private FlagOverrides overrides;

    private Freeze freeze = Freeze.None;
    private String frozenValue;

    protected BaseVariant(String defaultValue, String[] options) {
        this.defaultValue = defaultValue;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getDefaultValue() {
        return defaultValue;
    }

    public String[] getOptions() {
        return options;
    }

    /**
     * Called by FeatureFlagsSetter whenever the experiments change; a null experiment means no
     * experiment names this flag.
     */
    synchronized void setForEvaluation(Parser parser, ExperimentModel experiment,
                                       ImpressionNotifier impressionNotifier, FlagOverrides overrides) {
        this.parser = parser;
        this.experiment = experiment;
        this.impressionNotifier = impressionNotifier;
        this.overrides = overrides;
    }

    synchronized void setFreeze(Freeze freeze) {
        this.freeze = freeze;
    }

    /**
     * Lets the flag take a new value: everything frozen at launch, and at a return to the
     * foreground what was frozen until then.
     */
    synchronized void unfreeze(Freeze until) {
        if (until == Freeze.UntilLaunch || freeze == until) {
            frozenValue = null;
        }
    }

    /**
     * The current value, with no impression.
     */
    public String peek() {
        return peek(null, true, true);
    }

    /**
     * @param withOverride whether a local override counts
     * @param withFreeze   whether the frozen value counts (and a new value is frozen)
     */
    synchronized String peek(Context context, boolean withOverride, boolean withFreeze) {
        if (withOverride && overrides != null && overrides.hasOverride(name)) {
            return overrides.getOverride(name);
        }
        if (withFreeze && frozenValue != null) {
            return frozenValue;
        }
        String value = defaultValue;
        if (experiment != null && experiment.getDeploymentConfiguration() != null) {
            Object result = parser.evaluateExpression(experiment.getDeploymentConfiguration().getCondition(),
                    new MergedContext(Core.getContext(), context));
            if (result != null && isValid(String.valueOf(result))) {
                value = String.valueOf(result);
            }
        }
        if (withFreeze && freeze != Freeze.None) {
            frozenValue = value;
        }
        return value;
    }

    /**
     * Whether a condition's result can be this flag's value.
     */
    protected boolean isValid(String value) {
        return true;
    }

    /**
     * The value the app uses; tells the impression notifier of it.
     */
    protected String value(Context context) {
        String value = peek(context, true, true);
        ImpressionNotifier notifier;
        ExperimentModel current;
        synchronized (this) {
            notifier = impressionNotifier;
            current = experiment;
        }
        if (notifier != null) {
            notifier.onImpression(new Impression(new ReportingValue(name, value),
                    current != null ? new Experiment(current.getName(), current.getId()) : null, context));
        }
        return value;
    }
}
