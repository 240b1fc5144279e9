package com.oz.mobile.event;

/**
 * Asks the main screen to switch its pager to another page.
 */
public class OZPageChangeEvent {
    private int newPage;

    public OZPageChangeEvent(int newPage) {
        this.newPage = newPage;
    }

    public int getNewPage() {
        return newPage;
    }
}
