/*
 * Holds the header fields as immutable values, made through the nested Builder because the
 * constructor is package-private; AnalyticsClient sets analytics version "1", the SDK version,
 * platform and rollout key.
 */
package io.rollout.analytics;

/**
 * What every analytics report says about its sender.
 */
public class AnalyticsReportBase {
    private final String analyticsVersion;
    private final String sdkVersion;
    private final String platform;
    private final String rolloutKey;

    AnalyticsReportBase(String analyticsVersion, String sdkVersion, String platform, String rolloutKey) {
        this.analyticsVersion = analyticsVersion;
        this.sdkVersion = sdkVersion;
        this.platform = platform;
        this.rolloutKey = rolloutKey;
    }

    public String getAnalyticsVersion() {
        return analyticsVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRolloutKey() {
        return rolloutKey;
    }

    /**
     * Each setter returns this so calls chain; a field never set stays null and build passes it on
     * unchecked.
     */
    public static class Builder {
        private String version;
        private String sdkVersion;
        private String platform;
        private String rolloutKey;

        /**
         * This value becomes analyticsVersion on the built object.
         */
        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder withSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder withPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder withRolloutKey(String rolloutKey) {
            this.rolloutKey = rolloutKey;
            return this;
        }

        /**
         * Each call makes a new object from the current values, so a builder can be reused or
         * changed after building.
         */
        public AnalyticsReportBase build() {
            return new AnalyticsReportBase(version, sdkVersion, platform, rolloutKey);
        }
    }
}
