package com.oz.mobile.event;

import com.oz.api.data.Moment;
import java.util.ArrayList;

/**
 * A further page of the player's moments; an empty page ends paging.
 */
public class OZUpdateMomentsListEvent {
    private ArrayList<Moment> moments;

    public OZUpdateMomentsListEvent(ArrayList<Moment> moments) {
        this.moments = moments;
    }

    public ArrayList<Moment> getMoments() {
        return moments;
    }
}
