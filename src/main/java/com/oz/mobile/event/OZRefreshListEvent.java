package com.oz.mobile.event;

/**
 * Empty event used to trigger a list refresh.
 */
public class OZRefreshListEvent {
}
