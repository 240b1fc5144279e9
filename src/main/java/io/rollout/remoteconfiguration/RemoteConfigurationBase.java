/*
 * Holds a remote variable's registered name, the parser and condition string supplied by
 * configuration, and a freeze setting that starts as Freeze.None. The setters are package-private,
 * so only code in this package assigns these fields.
 */
package io.rollout.remoteconfiguration;

import io.rollout.client.Freeze;
import io.rollout.roxx.Parser;

/**
 * A remote variable: named when registered, given its condition by the configuration.
 */
public abstract class RemoteConfigurationBase {
    private String name;
    private Parser parser;
    private String condition;
    private Freeze freeze = Freeze.None;

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    synchronized void setCondition(Parser parser, String condition) {
        // Parser and condition are assigned together under the instance lock, so they change as
        // one pair.
        this.parser = parser;
        this.condition = condition;
    }

    synchronized void setFreeze(Freeze freeze) {
        this.freeze = freeze;
    }
}
