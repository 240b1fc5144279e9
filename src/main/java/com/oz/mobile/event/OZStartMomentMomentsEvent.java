package com.oz.mobile.event;

import java.util.ArrayList;

/**
 * Asks the player's moment list to play the moments at the visible positions.
 */
public class OZStartMomentMomentsEvent {
    private ArrayList<Integer> visiblePositions;

    public OZStartMomentMomentsEvent(ArrayList<Integer> visiblePositions) {
        this.visiblePositions = visiblePositions;
    }

    public ArrayList<Integer> getVisiblePositions() {
        return visiblePositions;
    }
}
