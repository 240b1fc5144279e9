package com.oz.mobile.event;

/**
 * Posted when the stream was closed because the account is used elsewhere.
 */
public class OZStreamClosedEvent {
}
