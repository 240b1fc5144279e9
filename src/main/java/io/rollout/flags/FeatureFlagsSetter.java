/*
 * Links each flag to the experiment that names it, so that BaseVariant can evaluate that
 * experiment's condition. setForExperiments stores the new list and relinks every registered flag.
 * The flag-added listener links flags registered later against the same list. evaluate gives a
 * condition's value for names that have no flag object. All lookups share the volatile experiment
 * list and scan it in order.
 */
package io.rollout.flags;

import io.rollout.client.Freeze;
import io.rollout.client.ImpressionNotifier;
import io.rollout.context.Context;
import io.rollout.events.Pubsub;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.FeatureFlagModel;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Gives every flag, including flags registered later, the experiment that names it (the first
 * one not archived), or none, together with the parser, notifier and overrides.
 */
public class FeatureFlagsSetter {
    private final FeatureFlagsRepository repository;
    private final FlagOverrides overrides;
    private final Parser parser;
    private final ImpressionNotifier impressionNotifier;
    /**
     * Starts empty, so a flag added before the first configuration is linked to no experiment and
     * uses its default.
     */
    private volatile List<ExperimentModel> experiments = new ArrayList<>();

    public FeatureFlagsSetter(FeatureFlagsRepository repository, FlagOverrides overrides, Parser parser,
                              Pubsub<BaseVariant> pubsub, ImpressionNotifier impressionNotifier) {
        this.repository = repository;
        this.overrides = overrides;
        this.parser = parser;
        this.impressionNotifier = impressionNotifier;
        pubsub.addListener(FeatureFlagsRepository.FLAG_ADDED_EVENT, new Pubsub.Listener() {
            @Override
            public void onEventReceived(String eventName, Object flag) {
                apply((BaseVariant) flag);
            }
        });
    }

    public void setForExperiments(List<ExperimentModel> experiments) {
        // The list is stored before the loop, so a flag added meanwhile through the listener is
        // matched against the new list.
        this.experiments = experiments;
        for (BaseVariant flag : repository.getAllFlags().values()) {
            apply(flag);
        }
    }

    public void unfreezeFlags(Collection<BaseVariant> flags, Freeze until) {
        for (BaseVariant flag : flags) {
            flag.unfreeze(until);
        }
    }

    public FlagOverrides getOverrides() {
        return overrides;
    }

    /**
     * The value the experiment naming this flag gives it, for flags that are not registered
     * (internal flags); null when no experiment names it.
     */
    public String evaluate(String flagName, Context context) {
        ExperimentModel experiment = experimentFor(flagName);
        if (experiment == null || experiment.getDeploymentConfiguration() == null) {
            return null;
        }
        Object result = parser.evaluateExpression(experiment.getDeploymentConfiguration().getCondition(), context);
        // String.valueOf turns a Boolean true into "true", which is the string InternalFlags
        // compares against.
        return result == null ? null : String.valueOf(result);
    }

    private void apply(BaseVariant flag) {
        flag.setForEvaluation(parser, experimentFor(flag.getName()), impressionNotifier, overrides);
    }

    private ExperimentModel experimentFor(String flagName) {
        for (ExperimentModel experiment : experiments) {
            // Archived experiments are skipped, so a flag named only by archived experiments gets
            // null and falls back to its default.
            if (experiment.isArchived()) {
                continue;
            }
            for (FeatureFlagModel flag : experiment.getFeatureFlags()) {
                // The first match wins: when two unarchived experiments name the same flag, the
                // one earlier in the list is used.
                if (flag.getName().equals(flagName)) {
                    return experiment;
                }
            }
        }
        return null;
    }
}
