/*
 * Builds one analytics pipeline in which a single SynchronizedQueue is shared by Analytics, the
 * processor and the dispatcher, and one event serializer both writes events and is handed to the
 * processor. The client, retrying executor and processor are built first because the dispatcher
 * needs them, and Analytics is built last around the queue, serializer and dispatcher.
 */
package io.rollout.analytics;

import io.rollout.analytics.queue.MemoryQueue;
import io.rollout.analytics.queue.PersistanceQueue;
import io.rollout.analytics.queue.Queue;
import io.rollout.analytics.queue.SynchronizedQueue;
import io.rollout.analytics.serialization.AnalyticsEventJsonSerializer;
import io.rollout.analytics.serialization.AnalyticsReportJsonSerializer;
import io.rollout.android.AndroidSettings;
import io.rollout.client.Settings;
import io.rollout.logging.Logger;
import io.rollout.reporting.DeviceProperties;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Wires the analytics parts: a queue file under the app's files (in memory if it cannot be
 * opened), the client, the retrying executor, the processor and the dispatcher.
 */
public class AnalyticsFactory {
    /**
     * Handed to the dispatcher with the flush interval, which is 30,000 ms.
     */
    private static final int BATCH_SIZE = 50;
    private static final long FLUSH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);

    private final Logger logger;
    private final Settings settings;
    private final DeviceProperties deviceProperties;

    public AnalyticsFactory(Logger logger, Settings settings, DeviceProperties deviceProperties) {
        this.logger = logger;
        this.settings = settings;
        this.deviceProperties = deviceProperties;
    }

    public Analytics createAnalytics() {
        // Assumes the settings are AndroidSettings; any other type throws ClassCastException here.
        AndroidSettings androidSettings = (AndroidSettings) settings;
        Queue queue;
        try {
            queue = new PersistanceQueue(new File(androidSettings.getWritableCachePath(), "io.rollout.analytics.queue").getPath());
        } catch (IOException e) {
            logger.error(e);
            queue = new MemoryQueue();
        }
        SynchronizedQueue<AnalyticsEvent> synchronizedQueue = new SynchronizedQueue<>(queue);
        AnalyticsEventJsonSerializer eventSerializer = new AnalyticsEventJsonSerializer();
        // Connections time out after 15 seconds and reads after 10; a timeout throws IOException
        // out of AnalyticsClient.send.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        AnalyticsClient client = new AnalyticsClient(androidSettings.getRolloutEnvironment().getAnalyticsURL(),
                deviceProperties, new AnalyticsReportJsonSerializer(eventSerializer), httpClient);
        // With false as default value, a send whose retries all fail, or whose wait is
        // interrupted, yields false, the same as a refused report.
        BackoffExecutor<Boolean> backoffExecutor =
                new BackoffExecutor<>(new BackoffPolicy.Builder<Boolean>().withDefaultValue(false).build());
        EventsProcessor processor = new EventsProcessor(client, synchronizedQueue, eventSerializer, logger);
        EventsDispatcher dispatcher = new EventsDispatcher(processor, synchronizedQueue, BATCH_SIZE,
                FLUSH_INTERVAL_MS, backoffExecutor, logger);
        return new Analytics(synchronizedQueue, eventSerializer, dispatcher, logger);
    }
}
