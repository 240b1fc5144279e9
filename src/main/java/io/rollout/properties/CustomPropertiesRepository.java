/*
 * Holds custom properties keyed by name in a concurrent map and notifies every subscribed
 * listener, on the adding thread, after each addition.
 */
package io.rollout.properties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom properties by name; listeners hear of every property added.
 */
public class CustomPropertiesRepository {
    private final Map<String, CustomProperty> properties = new ConcurrentHashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addCustomProperty(CustomProperty property) {
        // A property with an existing name replaces the old one, and listeners are still notified.
        properties.put(property.getName(), property);
        for (Listener listener : listeners) {
            listener.propertyAdded();
        }
    }

    public void addCustomPropertyIfNotExists(CustomProperty property) {
        // An existing name is left untouched and no listener is called.
        if (!properties.containsKey(property.getName())) {
            addCustomProperty(property);
        }
    }

    public CustomProperty getCustomPropertyByName(String name) {
        return properties.get(name);
    }

    public Map<String, CustomProperty> getAllProperties() {
        // The live map is returned, so later additions show up in it.
        return properties;
    }

    public void subscribeToPropertyAdded(Listener listener) {
        // The copy-on-write list lets a listener subscribe while a notification loop runs without
        // disturbing that loop.
        listeners.add(listener);
    }

    public interface Listener {
        void propertyAdded();
    }
}
