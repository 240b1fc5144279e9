/*
 * Applies conditions from the latest list of remote-variable models to registered variables. All
 * existing variables are updated when a new list arrives, and each new variable is updated when
 * the repository publishes its added event. Matching is by exact full name. The setter must be
 * constructed before variables are added; variables added earlier get a condition only at the next
 * setForRemoteVariables call.
 */
package io.rollout.remoteconfiguration;

import io.rollout.events.Pubsub;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Gives every remote variable, including ones registered later, the condition of the model that
 * names it, or none.
 */
public class RemoteConfigurationSetter {
    private final RemoteConfigurationRepository repository;
    private final Parser parser;
    /**
     * volatile so that a variable added on another thread reads the most recently set list; the
     * list starts empty, so variables added before any configuration get a null condition.
     */
    private volatile List<RemoteConfigurationModel> models = new ArrayList<>();

    public RemoteConfigurationSetter(RemoteConfigurationRepository repository, Parser parser,
                                     Pubsub<RemoteConfigurationBase> pubsub) {
        this.repository = repository;
        this.parser = parser;
        // Subscribing here covers variables registered after the last configuration update.
        pubsub.addListener(RemoteConfigurationRepository.REMOTE_VARIABLE_ADDED_EVENT, new Pubsub.Listener() {
            @Override
            public void onEventReceived(String eventName, Object variable) {
                apply((RemoteConfigurationBase) variable);
            }
        });
    }

    public void setForRemoteVariables(List<RemoteConfigurationModel> models) {
        // The list is stored before the loop, so a variable added concurrently is matched against
        // the new models either by this loop or by the listener.
        this.models = models;
        for (RemoteConfigurationBase variable : repository.getAllRemoteVariables().values()) {
            apply(variable);
        }
    }

    /**
     * Remote variables keep no frozen value, so there is nothing to release.
     */
    public void unfreezeRemoteVariables(Collection<RemoteConfigurationBase> variables) {
    }

    private void apply(RemoteConfigurationBase variable) {
        String condition = null;
        // When names are duplicated, the last matching model wins, because the loop does not stop
        // at the first match.
        for (RemoteConfigurationModel model : models) {
            if (model.getName().equals(variable.getName())) {
                condition = model.getCondition();
            }
        }
        // A variable with no matching model gets a null condition, replacing any earlier one.
        variable.setCondition(parser, condition);
    }
}
