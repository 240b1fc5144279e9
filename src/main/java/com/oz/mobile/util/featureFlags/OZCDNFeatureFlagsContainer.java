/*
 * Holds one shared string variant for a remote flag container, defaulting to "none", with
 * "streamroot" and "peer5" as the other allowed values.
 */
package com.oz.mobile.util.featureFlags;

import io.rollout.configuration.RoxContainer;
import io.rollout.flags.RoxVariant;

public class OZCDNFeatureFlagsContainer implements RoxContainer {
    private static OZCDNFeatureFlagsContainer classInstance = new OZCDNFeatureFlagsContainer();

    private OZCDNFeatureFlagsContainer() {

    }

    public static OZCDNFeatureFlagsContainer getInstance() { return classInstance; }

    public RoxVariant p2pServer = new RoxVariant("none", new String[]{"none", "streamroot", "peer5"});

}
