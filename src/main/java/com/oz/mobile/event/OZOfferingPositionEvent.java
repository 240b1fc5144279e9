/*
 * Reports playback progress for one offering as elapsed seconds and a whole-number percentage,
 * both supplied by the caller and mutable afterwards.
 */
package com.oz.mobile.event;

public class OZOfferingPositionEvent {
    private int playedPercentage;
    private int playedSeconds;
    private String offeringID;

    /**
     * The argument order is ID, seconds, percentage; both counts are ints, so swapped arguments
     * are not caught by the compiler.
     */
    public OZOfferingPositionEvent(String offeringID, int playedSeconds, int playedPercentage) {
        this.offeringID = offeringID;
        this.playedSeconds = playedSeconds;
        this.playedPercentage = playedPercentage;
    }

    public String getOfferingID() {
        return offeringID;
    }

    public int getPlayedPercentage() {
        return playedPercentage;
    }

    public int getPlayedSeconds() {
        return playedSeconds;
    }

    public void setOfferingID(String offeringID) {
        this.offeringID = offeringID;
    }

    public void setPlayedPercentage(int playedPercentage) {
        this.playedPercentage = playedPercentage;
    }

    public void setPlayedSeconds(int playedSeconds) {
        this.playedSeconds = playedSeconds;
    }
}
