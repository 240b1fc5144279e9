package io.rollout.configuration;

import io.rollout.networking.Response;

/**
 * Loads the stored configuration response and replaces it with a newly fetched one.
 */
public interface CachedConfigurationLoader {
    Response load();

    void update(Response response);
}
