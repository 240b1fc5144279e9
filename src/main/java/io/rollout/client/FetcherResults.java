package io.rollout.client;

import java.util.Date;

/**
 * Contains information regarding the result of a fetch attempt.
 */
public class FetcherResults {
    /**
     * Creates a FetcherResults instance.
     */
    @SuppressWarnings("UnusedParameters")
    public FetcherResults(FetcherStatus status, Date fetchedTime, boolean configurationFetched,
                          FetcherError error) {
    }
}
