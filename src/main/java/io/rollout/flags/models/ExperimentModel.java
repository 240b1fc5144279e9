/*
 * Holds one experiment's parsed data: name, id, archived flag, deployment configuration, feature
 * flag models and labels. Every field is set once by the constructor and read through getters,
 * with no setters. ExperimentModelBuilder creates it from JSON. The getters return the same list
 * and set references that were passed in, so later changes to those collections show through.
 */
package io.rollout.flags.models;

import java.util.List;
import java.util.Set;

public class ExperimentModel {
    private String name;
    private DeploymentConfiguration deploymentConfiguration;
    private List<FeatureFlagModel> featureFlags;
    private String id;
    private boolean archived;
    private Set<String> labels;

    public ExperimentModel(String name,
                           DeploymentConfiguration deploymentConfiguration,
                           List<FeatureFlagModel> featureFlags,
                           String id,
                           boolean archived,
                           boolean sticky,
                           Set<String> labels)
    {
        this.name = name;
        this.deploymentConfiguration = deploymentConfiguration;
        this.featureFlags = featureFlags;
        this.id = id;
        this.archived = archived;
        this.labels = labels;
    }

    /**
     * Null when the source JSON had no deploymentConfiguration key, or when the builder had no
     * JSON object.
     */
    public DeploymentConfiguration getDeploymentConfiguration() {
        return deploymentConfiguration;
    }

    public List<FeatureFlagModel> getFeatureFlags() {
        return featureFlags;
    }

    public String getId() {
        return id;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public String getName() {
        return name;
    }

    public boolean isArchived() {
        return archived;
    }
}
