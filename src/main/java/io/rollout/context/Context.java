package io.rollout.context;

/**
 * Interface for the context.
 */
public interface Context {
}
