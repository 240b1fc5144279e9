/*
 * Asks for a list refresh, optionally carrying one video; getVideo is null after the no-argument
 * constructor.
 */
package com.oz.mobile.event;

import com.oz.api.data.Video;

public class OZRefreshListViewEvent {
    private Video video;

    public OZRefreshListViewEvent() {
    }

    public OZRefreshListViewEvent(Video video) {
        this.video = video;
    }

    public Video getVideo() {
        return video;
    }
}
