package com.oz.mobile.event;

/**
 * Asks the schedule to load more slots; dy >= 0 asks for later ones, dy < 0 for earlier ones.
 */
public class OZUpdateScheduleListEvent {
    private int dy;

    public OZUpdateScheduleListEvent(int dy) {
        this.dy = dy;
    }

    public int getDy() {
        return dy;
    }
}
