package io.rollout.client;

/**
 * Told the result of each configuration fetch.
 */
public interface ConfigurationFetchedHandler {
    void onConfigurationFetched(FetcherResults results);
}
