package com.oz.mobile.event;

/**
 * Posted when a tutorial hint is dismissed, so the next unseen hint can be shown.
 */
public class OZHintEvent {
}
