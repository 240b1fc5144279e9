package io.rollout.configuration;

/**
 * Use this interface to create a flag container with typed flags
 */
public interface FlagContainer {
}
