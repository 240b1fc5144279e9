package com.oz.mobile.event;

/**
 * Asks the lists to show the navigation header again.
 */
public class OZShowNavigationEvent {
}
