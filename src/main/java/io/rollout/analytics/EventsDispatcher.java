/*
 * Decides when queued analytics events are sent. dispatch() hands a check to a single-thread
 * executor, which runs the processor through the backoff executor once the queue reaches batchSize
 * or flushIntervalMs has passed since the last dispatch time. A scheduler thread calls dispatch()
 * every flushIntervalMs, and the constructor starts that schedule, so events are flushed even if
 * no caller ever invokes dispatch(). After each send, scheduleDispatch replaces the periodic task
 * and resets the timestamp, so the interval restarts from the last send.
 */
package io.rollout.analytics;

import io.rollout.analytics.queue.SynchronizedQueue;
import io.rollout.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class EventsDispatcher {

    private final SynchronizedQueue<AnalyticsEvent> queue;
    private final EventsProcessor processor;
    private final int batchSize;
    private final long flushIntervalMs;
    /**
     * One worker and an unbounded queue mean submitted checks run one at a time in submission
     * order, so this dispatcher never runs the processor concurrently with itself.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory("RO-analytics-dispatcher"));
    private final Logger logger;
    private final BackoffExecutor<Boolean> backoffExecutor;
    private final ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scheduledTask;
    /**
     * Shared by the scheduler and executor threads, hence atomic.
     */
    private final AtomicLong lastDispatchTime;

    public EventsDispatcher(
            EventsProcessor processor,
            SynchronizedQueue<AnalyticsEvent> queue,
            int batchSize,
            long flushIntervalMs,
            BackoffExecutor<Boolean> backoffExecutor,
            Logger logger) {
        this.processor = processor;
        this.queue = queue;
        this.batchSize = batchSize;
        this.flushIntervalMs = flushIntervalMs;
        this.logger = logger;
        this.backoffExecutor = backoffExecutor;
        this.lastDispatchTime = new AtomicLong(System.currentTimeMillis());

        this.scheduler = Executors.newScheduledThreadPool(1); // Scheduler for periodic dispatch
        scheduleDispatch();
    }

    public void dispatch() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // With batchSize 100 and flushIntervalMs 30000, a queue of 20 events is sent
                    // only once 30 s have passed, while 100 events are sent at once.
                    if (queue.size() >= batchSize || (System.currentTimeMillis() - lastDispatchTime.get()) >= flushIntervalMs) {
                        backoffExecutor.execute(processor);
                        scheduleDispatch(); // Reset the interval task after processing
                    }
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        });
    }

    private void scheduleDispatch() {
        if (scheduledTask != null) {
            scheduledTask.cancel(true); // Cancel the previous task if it's running
        }
        scheduledTask = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                dispatch(); // Trigger dispatch when the interval elapses
            }
        }, flushIntervalMs, flushIntervalMs, TimeUnit.MILLISECONDS);

        // Done after rescheduling so that both construction and each send restart the elapsed-time
        // check.
        lastDispatchTime.set(System.currentTimeMillis());
    }
}
