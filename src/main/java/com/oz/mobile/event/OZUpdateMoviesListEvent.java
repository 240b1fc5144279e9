/*
 * Delivers a video list, storing and returning the caller's list reference without copying.
 */
package com.oz.mobile.event;

import com.oz.api.data.Video;

import java.util.ArrayList;

public class OZUpdateMoviesListEvent {
    private ArrayList<Video> videos;

    public OZUpdateMoviesListEvent(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
