/*
 * Holds the experiments, target groups, remote variables and signed date that make up a
 * Configuration, as passed to the constructor. The constructor stores the given list references
 * directly and the getters return them, so later changes to those lists by the caller are visible
 * here; null arguments pass straight through.
 */
package io.rollout.configuration;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.remoteconfiguration.RemoteConfigurationModel;

import java.util.Date;
import java.util.List;

public class LocalConfiguration implements Configuration {
    private Date signedDate;
    private List<ExperimentModel> experiments;
    private List<TargetGroupModel> targetGroups;
    private List<RemoteConfigurationModel> remoteVariables;

    public LocalConfiguration(List<ExperimentModel> experiments, List<TargetGroupModel> targetGroups,
            List<RemoteConfigurationModel> remoteVariables, Date signedDate) {

        this.experiments = experiments;
        this.targetGroups = targetGroups;
        this.remoteVariables = remoteVariables;
        this.signedDate = signedDate;
    }

    @Override
    public List<ExperimentModel> getExperiments() {
        return this.experiments;
    }

    @Override
    public List<RemoteConfigurationModel> getRemoteVariables() {
        return remoteVariables;
    }

    @Override
    public Date getSignedDate() {
        return this.signedDate;
    }

    @Override
    public List<TargetGroupModel> getTargetGroups() {
        return this.targetGroups;
    }
}
