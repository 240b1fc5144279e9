/*
 * Delivers a channel list; the reference is stored and returned uncopied, so edits by either side
 * are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.Channel;

import java.util.ArrayList;

public class OZUpdateChannelsListEvent {
    private ArrayList<Channel> channels;

    public OZUpdateChannelsListEvent(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
