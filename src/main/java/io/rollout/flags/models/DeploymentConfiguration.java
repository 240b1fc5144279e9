package io.rollout.flags.models;

/**
 * How an experiment deploys: the condition whose value its flags take.
 */
public class DeploymentConfiguration {
    private final String condition;

    DeploymentConfiguration(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
