package io.rollout.configuration;

/**
 * An app class whose public flag fields are registered with Core.register.
 */
public interface RoxContainer extends FlagContainer {
}
