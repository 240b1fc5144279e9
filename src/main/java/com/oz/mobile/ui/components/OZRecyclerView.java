/*
 * Lets a list start below the screen's navigation header and slide that header out of view while
 * scrolling. initNavigation pads the top by the header height with clipping off, so the first item
 * sits under the header but rows can scroll beneath it. A scroll listener then moves the header by
 * each scroll step, clamped between fully hidden and fully shown.
 */
package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

/**
 * A RecyclerView that scrolls under the screen's navigation header (R.id.header) and pushes it
 * up and back down as the list scrolls.
 */
public class OZRecyclerView extends RecyclerView {

    public OZRecyclerView(Context context) {
        super(context);
    }

    public OZRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initNavigation(Activity activity) {
        // The padding below is applied even when the activity has no header.
        final View header = activity.findViewById(R.id.header);
        final int headerHeight = OZUtils.getNavigationHeaderHeight(activity);
        setPadding(getPaddingLeft(), headerHeight, getPaddingRight(), getPaddingBottom());
        setClipToPadding(false);
        if (header == null) {
            return;
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Clamped to the range −headerHeight to 0: with height 150 and translation −100,
                // dy 80 gives −150 and dy −30 gives −70.
                header.setTranslationY(Math.max(-headerHeight, Math.min(0, header.getTranslationY() - dy)));
            }
        });
    }
}
