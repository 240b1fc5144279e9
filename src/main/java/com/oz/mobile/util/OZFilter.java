/*
 * Mutable value object holding a filter's display name, lookup key and thumbnail drawable resource
 * id; the no-argument constructor gives the "All" entry with an empty key and the all-genres icon.
 */
package com.oz.mobile.util;

import com.oz.eon.R;

public class OZFilter {

    private String name;
    private String key;
    private int thumbId;

    public OZFilter() {
        this("All", "",  R.drawable.ic_genre_all);
    }

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public OZFilter(String name, String key, int thumbId) {
        this.name = name;
        this.key = key;
        this.thumbId = thumbId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
