package com.oz.mobile.event;

import com.oz.api.data.Channel;

/**
 * Posted when the user picks another channel in the sidebar; the channel screen switches to it.
 */
public class OZChannelUpdatedEvent {
    private Channel channel;

    public OZChannelUpdatedEvent(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
