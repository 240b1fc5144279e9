package io.rollout.flags;

import io.rollout.events.Pubsub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered flags by full name; each add names the flag and publishes the flag-added event.
 */
public class FeatureFlagsRepository {
    public static final String FLAG_ADDED_EVENT = "io.rollout.flags.flagAddedEvent";

    private final ConcurrentHashMap<String, BaseVariant> flags = new ConcurrentHashMap<>();
    private final Pubsub<BaseVariant> pubsub;

    public FeatureFlagsRepository(Pubsub<BaseVariant> pubsub) {
        this.pubsub = pubsub;
    }

    public void addFeatureFlag(BaseVariant flag, String name) {
        flag.setName(name);
        flags.put(name, flag);
        pubsub.publish(FLAG_ADDED_EVENT, flag);
    }

    public ConcurrentHashMap<String, BaseVariant> getAllFlags() {
        return flags;
    }

    public BaseVariant getFeatureFlagByName(String name) {
        return name == null ? null : flags.get(name);
    }

    /**
     * The flags whose names start with "namespace."; all flags for a null namespace.
     */
    public Collection<BaseVariant> getFlagsForNamespace(String namespace) {
        Collection<BaseVariant> result = new ArrayList<>();
        for (BaseVariant flag : flags.values()) {
            if (namespace == null || flag.getName().startsWith(namespace + ".")) {
                result.add(flag);
            }
        }
        return result;
    }
}
