package com.oz.hlsparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed HLS media playlist. It remembers its own URL so it can be fetched again, and it is live
 * when the text has no #EXT-X-ENDLIST tag and no VOD playlist type.
 */
public class OZHLSPlaylist {
    private String uri;
    private boolean live;
    private List<String> segments = new ArrayList<>();

    OZHLSPlaylist(String uri, boolean live, List<String> segments) {
        this.uri = uri;
        this.live = live;
        this.segments = segments;
    }

    public String getUri() {
        return uri;
    }

    public boolean isLive() {
        return live;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    /** Takes over the content of a freshly fetched playlist, so every holder of this one sees it. */
    public synchronized void copy(OZHLSPlaylist other) {
        uri = other.uri;
        live = other.live;
        segments = new ArrayList<>(other.segments);
    }
}
