package com.oz.hlsparser;

/**
 * One variant of an HLS master playlist: its bandwidth and the absolute URL of its media playlist.
 */
public class OZHLSProfile {
    private final int bandwidth;
    private final String url;

    public OZHLSProfile(int bandwidth, String url) {
        this.bandwidth = bandwidth;
        this.url = url;
    }

    /** Bandwidth in bits per second, as the master playlist states it. */
    public int getBandwidth() {
        return bandwidth;
    }

    public String geturl() {
        return url;
    }
}
