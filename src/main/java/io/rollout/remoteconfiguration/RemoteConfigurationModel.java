package io.rollout.remoteconfiguration;

/**
 * One remote variable of the configuration: its name and the condition giving its value.
 */
public class RemoteConfigurationModel {
    private final String name;
    private final String condition;

    RemoteConfigurationModel(String name, String condition) {
        this.name = name;
        this.condition = condition;
    }

    public String getName() {
        return name;
    }

    public String getCondition() {
        return condition;
    }
}
