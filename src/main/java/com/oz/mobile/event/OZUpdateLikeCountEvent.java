package com.oz.mobile.event;

/**
 * The new like state and count of the moment with the given id.
 */
public class OZUpdateLikeCountEvent {
    private String id;
    private boolean liked;
    private int count;

    public OZUpdateLikeCountEvent(String id, boolean liked, int count) {
        this.id = id;
        this.liked = liked;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getCount() {
        return count;
    }
}
