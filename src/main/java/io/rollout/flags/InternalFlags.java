package io.rollout.flags;

/**
 * The SDK's own flags, such as "rox.internal.analytics", read from the configuration's
 * experiments; a flag no experiment names is off.
 */
public class InternalFlags {
    private FeatureFlagsSetter featureFlagsSetter;

    public void setFeatureFlagsSetter(FeatureFlagsSetter featureFlagsSetter) {
        this.featureFlagsSetter = featureFlagsSetter;
    }

    public boolean isEnabled(String flagName) {
        return featureFlagsSetter != null && "true".equals(featureFlagsSetter.evaluate(flagName, null));
    }
}
