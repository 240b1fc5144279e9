package com.oz.mobile.event;

/**
 * Asks the browse list to collapse its floating ordering menu.
 */
public class OZHideFloatingMenuEvent {
}
