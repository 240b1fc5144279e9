package com.oz.mobile.event;

/**
 * Asks the screen that owns the session to log the user out.
 */
public class OZLogoutEvent {
}
