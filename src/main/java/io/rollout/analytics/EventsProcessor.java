/*
 * Performs one send attempt over the shared event queue. It peeks events using the serializer,
 * sends them through the client, and removes exactly that many entries only when send returns
 * true. If the peek throws a RuntimeException, the queue is reset and nothing is sent. apply
 * returns true whether or not anything was sent.
 */
package io.rollout.analytics;

import io.rollout.analytics.queue.SynchronizedQueue;
import io.rollout.analytics.serialization.AnalyticsEventJsonSerializer;
import io.rollout.logging.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class EventsProcessor implements Function<Boolean> {

    private final AnalyticsClient client;
    private final SynchronizedQueue<AnalyticsEvent> queue;
    private final Logger logger;
    private final AnalyticsEventJsonSerializer serializer;

    public EventsProcessor(
            AnalyticsClient client,
            SynchronizedQueue<AnalyticsEvent> queue,
            AnalyticsEventJsonSerializer serializer,
            Logger logger) {
        this.client = client;
        this.queue = queue;
        this.logger = logger;
        this.serializer = serializer;
    }

    public Boolean apply() throws Exception {
        List<AnalyticsEvent> elements;
        try {
            elements = queue.peek(serializer, 1000);
        } catch (RuntimeException ex) {
            queue.reset();
            elements = Collections.emptyList();
        }

        if (elements.size() > 0 && client.send(elements)) {
            try {
                // Removing elements.size() entries keeps the queue in step with what was actually
                // sent; a failure here is logged, not thrown.
                queue.remove(elements.size());
            } catch (IOException e) {
                logger.error(e);
            }
        }
        return true;
    }
}
