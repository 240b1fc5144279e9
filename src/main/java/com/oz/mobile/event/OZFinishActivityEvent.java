package com.oz.mobile.event;

/**
 * Asks the player to release itself and close its screen.
 */
public class OZFinishActivityEvent {
}
