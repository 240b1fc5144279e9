package com.oz.mobile.event;

/**
 * Posted when the sign-up agreement popup is confirmed.
 */
public class OZRegisterEvent {
}
