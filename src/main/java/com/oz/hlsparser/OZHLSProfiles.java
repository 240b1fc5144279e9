package com.oz.hlsparser;

import java.util.ArrayList;
import java.util.List;

/**
 * The variants of an HLS master playlist, from which the player picks one by bandwidth.
 */
public class OZHLSProfiles {
    private final List<OZHLSProfile> profiles = new ArrayList<>();

    void add(OZHLSProfile profile) {
        profiles.add(profile);
    }

    /**
     * Returns the profile whose bandwidth is nearest to the given one (in kbps), the first of
     * equally near ones, or null when the master playlist listed none.
     */
    public OZHLSProfile getClosest(int bandwidthKbps) {
        OZHLSProfile closest = null;
        long bestDistance = Long.MAX_VALUE;
        for (OZHLSProfile profile : profiles) {
            long distance = Math.abs(profile.getBandwidth() - bandwidthKbps * 1000L);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = profile;
            }
        }
        return closest;
    }
}
