package io.rollout.client;

/**
 * Where an applied configuration came from, or that fetching failed.
 */
public enum FetcherStatus {
    AppliedFromEmbedded,
    AppliedFromLocalStorage,
    AppliedFromNetwork,
    ErrorFetchedFailed
}
