package io.rollout.analytics;

/**
 * An event queued for the analytics server, tagged with its type.
 */
public abstract class AnalyticsEvent {
    private final String type;

    protected AnalyticsEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
