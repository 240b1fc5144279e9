/*
 * A read-only view of one applied configuration: its experiments, remote variables and target
 * groups, plus the date it was signed.
 */
package io.rollout.configuration;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.remoteconfiguration.RemoteConfigurationModel;

import java.util.Date;
import java.util.List;

/**
 * One signed configuration: experiments, target groups and remote variables.
 */
public interface Configuration {
    List<ExperimentModel> getExperiments();

    List<RemoteConfigurationModel> getRemoteVariables();

    Date getSignedDate();

    List<TargetGroupModel> getTargetGroups();
}
