/*
 * Enumerates the server environments, each bundling three parsed URLs (server, analytics,
 * cache-miss) that callers read through getters; the URLs are parsed once, when the enum class
 * initializes.
 */
package io.rollout.client;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Available Rollout server environments.
 */
public enum Environment {
    /**
     * Each constant passes its URLs in constructor order: server, analytics, then cache-miss. The
     * emulator variant reaches the host machine's loopback through the emulator's alias address.
     */
    ANDROID_LOCAL(
            "http://10.0.2.2:8557",
            "http://10.0.2.2:8787",
            "https://s3.amazonaws.com/rox-conf.rollout.io/v1/development"),
    LOCAL(
            "http://127.0.0.1:8557",
            "http://127.0.0.1:8787",
            "https://s3.amazonaws.com/rox-conf.rollout.io/v1/development"),
    QA(
            "https://qax.rollout.io",
            "https://qaanalytic.rollout.io",
            "https://s3.amazonaws.com/qa-rox-conf.rollout.io/v1/qa"),
    PRODUCTION(
            "https://x-api.rollout.io",
            "https://analytic.rollout.io",
            "https://s3.amazonaws.com/rox-conf.rollout.io/v1/production");

    private final URL serverUrl;
    private final URL analyticsUrl;
    private final URL cacheMissUrl;

    Environment (String serverUrlString, String analyticsUrlString, String cacheMissUrlString) {
        URL serverUrl;
        URL analyticsUrl;
        URL cacheMissUrl;

        try {
            serverUrl = new URL(serverUrlString);
            analyticsUrl = new URL(analyticsUrlString);
            cacheMissUrl = new URL(cacheMissUrlString);
        } catch (MalformedURLException e) {
            // A malformed literal becomes an unchecked exception here, which fails initialization
            // of the whole enum, so every constant must hold valid URLs.
            throw new RuntimeException(e);
        }

        this.serverUrl = serverUrl;
        this.analyticsUrl = analyticsUrl;
        this.cacheMissUrl = cacheMissUrl;
    }

    public final URL getAnalyticsURL() {
        return this.analyticsUrl;
    }

    public final URL getCacheMissURL() { return this.cacheMissUrl; }

    public final URL getServerURL() {
        return this.serverUrl;
    }

    @Override
    public final String toString() {
        // Prints the constant name followed by the server URL in parentheses; the analytics and
        // cache-miss URLs are not shown.
        return String.format("%s (%s)", this.name(), this.serverUrl);
    }
}
