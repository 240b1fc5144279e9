package com.oz.mobile.event;

/**
 * Diagnostic information from the playback threads: a title and a message.
 */
public class OZSystemInfoEvent {
    private String title;
    private String message;

    public OZSystemInfoEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
