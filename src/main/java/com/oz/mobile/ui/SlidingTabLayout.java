/*
 * Builds a horizontally scrolling row of tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setViewPager registers an internal page-change listener and fills the TabStrip with
 * one tab per page. As the pager scrolls, that listener passes the position and offset to the
 * strip, which redraws its indicator between two tabs, scrolls this view to follow, and then
 * forwards each event to the optional outside listener. distributeEvenly and the custom tab view
 * are read only while tabs are built, so they must be set before setViewPager. Tapping a tab
 * changes the pager's page, which moves the indicator back through the same listener.
 */
package com.oz.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.mobile.ui.components.OZScreenSlidePagerAdapter;

/**
 * A strip of tabs bound to a ViewPager: one tab per page (the page's title, and its icon when the
 * adapter is an OZScreenSlidePagerAdapter), a coloured indicator under the selected tab, and a
 * tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Indicator thickness in dp; TabStrip converts it to pixels with the screen density, so 3 dp
     * at density 2.0 gives 6 px.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;

    /**
     * Created in the constructor and added as this scroll view's single child.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private boolean distributeEvenly;
    /**
     * 0 means no custom layout, and each tab is then a bare TextView.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean clickEventsEnabled = true;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so evenly distributed tabs share the
        // full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The layout of each tab and the id of its TextView, which shows the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    /**
     * The indicator colours, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // onDraw picks a colour by position modulo the array length, so at least one colour is
        // needed.
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    /**
     * Receives the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    /**
     * With false, taps on the tabs are ignored.
     */
    public void enableClickEvents(boolean enabled) {
        this.clickEventsEnabled = enabled;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Old tabs are dropped before rebuilding, so a second call replaces the tabs rather than
        // appending; with null the strip stays empty.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while clicks are disabled makes this view take the whole gesture, so the
        // tabs never see the touch.
        return !clickEventsEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While clicks are disabled, the event is reported as handled without being passed on for
        // scrolling.
        return !clickEventsEnabled || super.onTouchEvent(ev);
    }

    /**
     * Requires an adapter already set on the pager; builds one tab per page in adapter order.
     */
    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitle;
            if (tabViewLayoutId != 0) {
                // The strip is passed as parent only for layout params; attachToRoot is false, so
                // the addView below attaches the tab exactly once.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                tabTitle = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                tabTitle = new TextView(getContext());
                tabView = tabTitle;
            }
            if (distributeEvenly) {
                // A width of 0 with weight 1 makes the LinearLayout split its width equally among
                // all tabs.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(lp);
            }
            tabTitle.setText(adapter.getPageTitle(i));
            if (adapter instanceof OZScreenSlidePagerAdapter) {
                // The icon goes in the top slot, so it is drawn above the title.
                tabTitle.setCompoundDrawablesWithIntrinsicBounds(0, ((OZScreenSlidePagerAdapter) adapter).getPageIcon(i), 0, 0);
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Marks only the current page's tab selected, so selector states are right before any
            // page change.
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        // Places the indicator under the current tab before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            View selectedTab = tabStrip.getChildAt(position);
            if (selectedTab != null) {
                // Moves the scroll position by the same fraction the pager has moved: a tab at
                // x=200 and 100 px wide, with offset 0.5, scrolls to 250.
                scrollTo(selectedTab.getLeft() + (int) (positionOffset * selectedTab.getWidth()), 0);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Exactly one tab, the new page's, stays selected.
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            // Offset 0 snaps the indicator fully under the selected tab.
            tabStrip.onPageScrolled(position, 0f);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the indicator under the selected one, sliding with the pager.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int[] colors = {0xFF33B5E5};
        /**
         * Left tab of the pair the indicator lies between; selectionOffset, from 0 to 1, is how
         * far it has moved toward the next tab.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the indicator would never be
            // drawn.
            setWillNotDraw(false);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Interpolates both edges toward the next tab: with tabs at 0–100 and 100–250 and
            // offset 0.4, left becomes 40 and right 160.
            if (selectionOffset > 0f && next != null) {
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // Colours repeat by position: with two colours, the tab at position 3 gets colors[1].
            indicatorPaint.setColor(colors[selectedPosition % colors.length]);
            // A band indicatorHeight tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
