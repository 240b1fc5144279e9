package com.oz.mobile.event;

import com.oz.api.data.Channel;

/**
 * Posted when a channel's subscription changed; carries the refreshed channel.
 */
public class OZRefreshSubscribedChannelEvent {
    private Channel channel;

    public OZRefreshSubscribedChannelEvent(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
