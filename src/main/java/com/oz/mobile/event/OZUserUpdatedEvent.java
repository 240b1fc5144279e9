package com.oz.mobile.event;

/**
 * Posted when the user's profile was changed.
 */
public class OZUserUpdatedEvent {
}
