/*
 * Holds one request's header, its events and a timestamp; AnalyticsClient sets the time from
 * System.currentTimeMillis at send time, so it is epoch milliseconds. The events list is kept as
 * passed, not copied.
 */
package io.rollout.analytics;

import java.util.List;

/**
 * A batch of events sent to the analytics server in one request.
 */
public class AnalyticsReport {
    private final AnalyticsReportBase base;
    private final List<AnalyticsEvent> events;
    private final long time;

    public AnalyticsReport(AnalyticsReportBase base, List<AnalyticsEvent> events, long time) {
        this.base = base;
        this.events = events;
        this.time = time;
    }

    public AnalyticsReportBase getBase() {
        return base;
    }

    public List<AnalyticsEvent> getEvents() {
        return events;
    }

    public long getTime() {
        return time;
    }
}
