/*
 * Delivers objects to listeners grouped by event name. addListener appends to the list for a name,
 * creating the list on first use, and publish calls each listener of that name in the order they
 * were added. Publishing a name that has no listeners does nothing.
 */
package io.rollout.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named-event bus: listeners added under an event name receive every object published under it.
 */
public class Pubsub<T> {
    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public void addListener(String eventName, Listener listener) {
        List<Listener> list = listeners.get(eventName);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(eventName, list);
        }
        list.add(listener);
    }

    public void publish(String eventName, T object) {
        List<Listener> list = listeners.get(eventName);
        if (list == null) {
            return;
        }
        // Iterates over a copy, so a listener added during publishing is not called in this round.
        for (Listener listener : new ArrayList<>(list)) {
            listener.onEventReceived(eventName, object);
        }
    }

    public interface Listener {
        void onEventReceived(String eventName, Object object);
    }
}
