package com.oz.mobile.event;

/**
 * Posted when another device starts playback on the same account; names that device.
 */
public class OZConcurrentStreamsEvent {
    private String deviceName;

    public OZConcurrentStreamsEvent(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
