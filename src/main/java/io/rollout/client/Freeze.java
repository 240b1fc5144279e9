package io.rollout.client;

/**
 * How long a flag keeps the first value it gave.
 */
public enum Freeze {
    None,
    UntilForeground,
    UntilLaunch
}
