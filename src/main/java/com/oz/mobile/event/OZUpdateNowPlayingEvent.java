package com.oz.mobile.event;

import com.oz.api.data.Slot;
import java.util.ArrayList;

/**
 * The slots now playing, as pushed by the server.
 */
public class OZUpdateNowPlayingEvent {
    private ArrayList<Slot> slots;

    public OZUpdateNowPlayingEvent(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }
}
