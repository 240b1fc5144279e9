/*
 * Stores a name given to withName; each build creates a new FeatureFlagModel with it.
 */
package io.rollout.flags.models;

public class FeatureFlagModelBuilder {
    private String name;

    public FeatureFlagModel build() {
        return new FeatureFlagModel(this.name, false);
    }

    public FeatureFlagModelBuilder withName(String name) {
        this.name = name;

        return this;
    }
}
