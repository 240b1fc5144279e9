/*
 * Signals a follow-list change, optionally naming the channel; getChannel is null after the
 * no-argument constructor.
 */
package com.oz.mobile.event;

import com.oz.api.data.Channel;

public class OZFollowListUpdated {
    private Channel channel;

    public OZFollowListUpdated() {
    }

    public OZFollowListUpdated(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
