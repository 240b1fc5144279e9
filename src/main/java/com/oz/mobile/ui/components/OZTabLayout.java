package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose tabs can each get their own background shape.
 */
public class OZTabLayout extends TabLayout {

    public OZTabLayout(Context context) {
        super(context);
    }

    public OZTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the background of the tab at index; an index with no tab is ignored.
     */
    public void setTabBackground(int index, GradientDrawable drawable) {
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        View tab = tabStrip == null ? null : tabStrip.getChildAt(index);
        if (tab != null) {
            tab.setBackground(drawable);
        }
    }
}
