package com.oz.mobile.event;

/**
 * The new comment count of the moment with the given id.
 */
public class OZUpdateCommentCountEvent {
    private String id;
    private int count;

    public OZUpdateCommentCountEvent(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}
