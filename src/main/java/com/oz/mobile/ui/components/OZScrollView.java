/*
 * Lets a scroll view start below the screen's navigation header and slide that header out of view
 * while scrolling. initNavigation stores the header and its height and pads the top by that height
 * with clipping off. Each scroll change then moves the header by the scroll step, clamped between
 * fully hidden and fully shown.
 */
package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

/**
 * A ScrollView that scrolls under the screen's navigation header (R.id.header) and pushes it up
 * and back down as it scrolls.
 */
public class OZScrollView extends ScrollView {

    /**
     * Null until initNavigation runs, and still null when the activity has no header;
     * onScrollChanged then leaves everything alone.
     */
    private View header;
    private int headerHeight;

    public OZScrollView(Context context) {
        super(context);
    }

    public OZScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initNavigation(Activity activity) {
        header = activity.findViewById(R.id.header);
        headerHeight = OZUtils.getNavigationHeaderHeight(activity);
        setPadding(getPaddingLeft(), headerHeight, getPaddingRight(), getPaddingBottom());
        setClipToPadding(false);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (header != null) {
            // t − oldt is the scroll step; with height 150 and translation −40, a step of 200
            // clamps to −150.
            header.setTranslationY(Math.max(-headerHeight, Math.min(0, header.getTranslationY() - (t - oldt))));
        }
    }
}
