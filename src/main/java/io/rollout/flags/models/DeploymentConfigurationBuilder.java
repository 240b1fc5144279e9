/*
 * Collects a condition and builds a DeploymentConfiguration from it; calling build with no
 * condition set gives a null condition.
 */
package io.rollout.flags.models;

public class DeploymentConfigurationBuilder {
    private String condition;

    public DeploymentConfigurationBuilder withCondition(String condition) {
        this.condition = condition;
        return this;
    }

    public DeploymentConfiguration build() {
        return new DeploymentConfiguration(condition);
    }
}
