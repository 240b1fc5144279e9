/*
 * A process-wide singleton holding shared tracking state: the context string (empty by default), a
 * duration, and a playback start instant. The moment and video trackers read the context and start
 * time from here when they build their events.
 */
package com.oz.mobile.util.metrics;

import org.joda.time.Instant;

/*
 Mini tracker for keeping track of global tracking variables
 */

public class OZTrackerEvent {
    private static OZTrackerEvent ourInstance = new OZTrackerEvent();
    private long duration;
    private Instant startTime;
    private String context = "";

    private OZTrackerEvent(){

    }

    public static OZTrackerEvent getInstance() {
        return ourInstance;
    }

    public String getContext() {
        return context;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the current instant when no start was set, so callers never receive null and compute
     * a duration near zero.
     */
    public Instant getStartTime() {
        if(startTime != null) {
            return startTime;
        } else {
            return new Instant();
        }

    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }
}
