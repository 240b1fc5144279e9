/*
 * Stores remote variables by full name in a concurrent map, names each variable as it is added,
 * and publishes an event so that listeners such as the condition setter can configure it.
 * Namespace lookup filters variables by a dotted name prefix.
 */
package io.rollout.remoteconfiguration;

import io.rollout.events.Pubsub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered remote variables by full name; each add publishes the variable-added event.
 */
public class RemoteConfigurationRepository {
    public static final String REMOTE_VARIABLE_ADDED_EVENT = "io.rollout.remoteVariables.remoteVariableAddedEvent";

    private final Map<String, RemoteConfigurationBase> remoteVariables = new ConcurrentHashMap<>();
    private final Pubsub<RemoteConfigurationBase> pubsub;

    public RemoteConfigurationRepository(Pubsub<RemoteConfigurationBase> pubsub) {
        this.pubsub = pubsub;
    }

    public void addRemoteVariable(RemoteConfigurationBase remoteVariable, String name) {
        // The name is set before publishing so listeners can match it against configuration names.
        remoteVariable.setName(name);
        // Adding under an existing name replaces the earlier variable in the map.
        remoteVariables.put(name, remoteVariable);
        // Publishing after the put lets a listener that scans the map already find the new
        // variable.
        pubsub.publish(REMOTE_VARIABLE_ADDED_EVENT, remoteVariable);
    }

    public Map<String, RemoteConfigurationBase> getAllRemoteVariables() {
        // Returns the live concurrent map, not a copy.
        return remoteVariables;
    }

    /**
     * The variables whose names start with "namespace."; all of them for a null namespace.
     */
    public Collection<RemoteConfigurationBase> getRemoteVariablesForNamespace(String namespace) {
        // Each call builds a new list, so later additions do not change a result already returned.
        Collection<RemoteConfigurationBase> result = new ArrayList<>();
        for (RemoteConfigurationBase variable : remoteVariables.values()) {
            // The added dot keeps namespace "app" from matching "apple.color", while "app.color"
            // matches.
            if (namespace == null || variable.getName().startsWith(namespace + ".")) {
                result.add(variable);
            }
        }
        return result;
    }
}
