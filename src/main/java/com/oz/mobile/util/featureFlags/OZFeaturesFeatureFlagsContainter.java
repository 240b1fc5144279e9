/*
 * Holds one shared boolean remote flag container entry whose default value, before remote values
 * arrive, is true.
 */
package com.oz.mobile.util.featureFlags;

import io.rollout.configuration.RoxContainer;
import io.rollout.flags.RoxFlag;

public class OZFeaturesFeatureFlagsContainter implements RoxContainer {
    private static OZFeaturesFeatureFlagsContainter classInstance = new OZFeaturesFeatureFlagsContainter();
    private OZFeaturesFeatureFlagsContainter() {

    }

    public static OZFeaturesFeatureFlagsContainter getInstance() { return classInstance; }

    public RoxFlag newAndroidFeed = new RoxFlag(true);
}
