package io.rollout.analytics.queue;

import io.rollout.analytics.serialization.Serializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * A Queue shared by the reporting and sending threads; items go in as bytes and come out read
 * back by a Serializer.
 */
public class SynchronizedQueue<T> {
    private final Queue queue;

    public SynchronizedQueue(Queue queue) {
        this.queue = queue;
    }

    public synchronized void add(byte[] item) throws IOException {
        queue.add(item);
    }

    /**
     * The first items, at most max, left in the queue.
     *
     * @throws RuntimeException when an item cannot be read back
     */
    public synchronized List<T> peek(Serializer serializer, int max) {
        List<T> items = new ArrayList<>();
        Iterator<byte[]> iterator = queue.iterator();
        try {
            while (items.size() < max && iterator.hasNext()) {
                items.add((T) serializer.fromJson(iterator.next()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable analytics event", e);
        }
        return items;
    }

    public synchronized void remove(int count) throws IOException {
        queue.remove(count);
    }

    /**
     * Drops every item.
     */
    public synchronized void reset() {
        try {
            queue.clear();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int size() {
        return queue.size();
    }
}
