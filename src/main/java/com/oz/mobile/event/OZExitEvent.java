package com.oz.mobile.event;

/**
 * Asks the main screen to close.
 */
public class OZExitEvent {
}
