package com.oz.mobile.event;

import com.oz.api.data.Slot;

/**
 * Posted when the server reports that a live slot has ended.
 */
public class OZLiveEventEndedEvent {
    private Slot slot;

    public OZLiveEventEndedEvent(Slot slot) {
        this.slot = slot;
    }

    public Slot getSlot() {
        return slot;
    }
}
