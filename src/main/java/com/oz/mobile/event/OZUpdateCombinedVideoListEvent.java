/*
 * Delivers a list of combined video objects together with a fragment tag string. Both are stored
 * as given, and the list is not copied, so edits by either side are shared.
 */
package com.oz.mobile.event;

import com.oz.api.data.CombinedVideoObject;

import java.util.ArrayList;

public class OZUpdateCombinedVideoListEvent {
    private ArrayList<CombinedVideoObject> objects;
    private String fragmentTag;

    public OZUpdateCombinedVideoListEvent(ArrayList<CombinedVideoObject> objects, String fragmentTag) {
        this.objects = objects;
        this.fragmentTag = fragmentTag;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public ArrayList<CombinedVideoObject> getObjects() {
        return objects;
    }
}
