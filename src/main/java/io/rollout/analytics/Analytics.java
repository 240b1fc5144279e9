/*
 * Serializes each reported event to bytes, appends it to the shared queue and only then asks the
 * dispatcher to run, so the event is queued before any send is tried.
 */
package io.rollout.analytics;

import io.rollout.analytics.queue.SynchronizedQueue;
import io.rollout.analytics.serialization.AnalyticsEventJsonSerializer;
import io.rollout.logging.Logger;

/**
 * Queues analytics events and has the dispatcher send them.
 */
public class Analytics {
    private final SynchronizedQueue<AnalyticsEvent> queue;
    private final AnalyticsEventJsonSerializer serializer;
    private final EventsDispatcher dispatcher;
    private final Logger logger;

    public Analytics(SynchronizedQueue<AnalyticsEvent> queue, AnalyticsEventJsonSerializer serializer,
                     EventsDispatcher dispatcher, Logger logger) {
        this.queue = queue;
        this.serializer = serializer;
        this.dispatcher = dispatcher;
        this.logger = logger;
    }

    public void report(AnalyticsEvent event) {
        try {
            queue.add(serializer.toBytes(event));
            dispatcher.dispatch();
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
