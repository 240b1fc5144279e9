/*
 * Overwrites the freeze setting of each remote variable it is given with the single Freeze value
 * supplied at construction.
 */
package io.rollout.remoteconfiguration;

import io.rollout.client.Freeze;
import io.rollout.events.Pubsub;

import java.util.Collection;

/**
 * Gives remote variables the app's freeze setting.
 */
public class RemoteConfigurationFreezeDispatcher {
    private final Freeze freeze;

    public RemoteConfigurationFreezeDispatcher(Pubsub<RemoteConfigurationBase> pubsub, Freeze freeze) {
        this.freeze = freeze;
    }

    public void dispatch(Collection<RemoteConfigurationBase> variables) {
        // An empty collection changes nothing, and variables outside the given collection are not
        // touched by this call.
        for (RemoteConfigurationBase variable : variables) {
            variable.setFreeze(freeze);
        }
    }
}
