package io.rollout.reporting;

import java.util.Map;

/**
 * The device and app values sent with configuration requests and hashed into the BUID.
 */
public interface DeviceProperties {

    Map<String, String> getAllProperties();

    String getApiVersion();

    String getDistinctId();

    String getLibVersion();

    Map<String, String> getQueryStringParts();

    Map<String, String> getQueryStringPartsForCacheURL();

    String getRolloutKey();

    /**
     * Each type's toString() is its map key and query parameter name.
     */
    enum PropertyType {
        PLATFORM("platform"),
        APP_KEY("app_key"),
        LIB("lib_version"),
        API("api_version"),
        FEATURE_FLAGS("feature_flags"),
        CUSTOM_PROPERTIES("custom_properties"),
        REMOTE_VARIABLES("remote_variables"),
        buidGeneratorsList("buid_generators_list"),
        BUID("buid"),
        DISTINCT_ID("distinct_id"),
        APP_RELEASE("app_release"),
        LANG("language"),
        CACHE_MISS_URL("cache_miss_url"),
        PROXY_CACHE_MISS_URL("proxy_cache_miss_url");

        private final String value;

        PropertyType(String value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            return value;
        }
    }
}
