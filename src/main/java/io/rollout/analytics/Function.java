package io.rollout.analytics;

/**
 * A piece of work that may fail and be retried.
 */
public interface Function<T> {
    T apply() throws Exception;
}
