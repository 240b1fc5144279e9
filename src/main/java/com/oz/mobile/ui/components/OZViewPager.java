package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, whose pages can be made to ignore touches, and
 * which leaves swipes that start on one child view (set by id) to that child.
 */
public class OZViewPager extends ViewPager {

    private boolean pagingDisabled;
    private boolean clickEventsEnabled = true;
    private int childId;

    public OZViewPager(Context context) {
        super(context);
    }

    public OZViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingDisabled(boolean pagingDisabled) {
        this.pagingDisabled = pagingDisabled;
    }

    /**
     * With false, touches are swallowed by the pager and reach neither the pages nor paging.
     */
    public void enableClickEvents(boolean enabled) {
        this.clickEventsEnabled = enabled;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!clickEventsEnabled) {
            return true;
        }
        if (pagingDisabled || isOnChild(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!clickEventsEnabled) {
            return true;
        }
        if (pagingDisabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnChild(MotionEvent ev) {
        if (childId == 0) {
            return false;
        }
        View child = findViewById(childId);
        Rect bounds = new Rect();
        return child != null && child.isShown() && child.getGlobalVisibleRect(bounds)
                && bounds.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
