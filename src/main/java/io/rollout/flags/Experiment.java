package io.rollout.flags;

/**
 * The experiment behind a flag value, as impressions report it.
 */
public class Experiment {
    private final String name;
    private final String identifier;

    public Experiment(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
