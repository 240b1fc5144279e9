/*
 * Carries an analytics event's name and string properties, filled from the constructor's map and
 * then by putProperty; OZAnalytics.log turns them into Firebase parameters.
 */
package com.oz.mobile.analytics.events;

import java.util.HashMap;

/**
 * Base of the analytics events: a name and string properties, handed to OZAnalytics.log.
 */
public abstract class OZAnalyticsEvent {
    private final String name;
    private final HashMap<String, String> properties = new HashMap<>();

    protected OZAnalyticsEvent(String name, HashMap<String, String> properties) {
        this.name = name;
        if (properties != null) {
            // Copies the entries, so later changes to the caller's map don't reach the event; null
            // leaves the event with no properties.
            this.properties.putAll(properties);
        }
    }

    protected OZAnalyticsEvent(String name) {
        this(name, null);
    }

    protected void putProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }
}
