/*
 * A list view that slides a header view, found in the hosting Activity, up out of sight as the
 * user drags the list and snaps it fully shown or hidden when the finger lifts. initNavigation
 * must run before any scrolling: it finds the header, adds a padding row of the header's height
 * and registers this view as its own scroll callback, so onScrollChanged and
 * onUpOrCancelMotionEvent can move the header. Touch handling is passed to the list only in
 * portrait orientation. A loading footer can be added and its visibility and divider height
 * changed later.
 */
package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import com.oz.eon.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.oz.mobile.util.OZUtils;

public class OZListView extends ObservableListView implements ObservableScrollViewCallbacks {

    private View headerView;
    private int headerHeight;
    /**
     * Scroll offset at which the current drag started moving the header; it is reset to 0 when
     * each gesture ends.
     */
    private int baseTranslationY;
    private View listLoadingIndicator;

    // Scrolling is only allowed in portrait orientation and never for scroll-wheel events
    private boolean allowScrolling(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_SCROLL ||
                getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return true;
    }

    public void addLoadingIndicatorFooter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Keeps the inflated footer so the show, hide and height methods can reach its children
        // later; they do nothing until this has run.
        listLoadingIndicator = inflater
                .inflate(R.layout.list_loading_indicator, this, false);

        View loadingIndicator = listLoadingIndicator
                .findViewById(R.id.list_loading_indicator);
        loadingIndicator.setBackgroundResource(R.drawable.preloader_animation_dark);

        // The cast needs the background set above to be a frame animation; start() makes its
        // frames run.
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingIndicator.getBackground();
        frameAnimation.start();

        addFooterView(listLoadingIndicator);
    }

    public boolean headerIsHidden(){
        // Exact comparison, so a header left part-way by a drag counts as neither hidden nor
        // shown.
        return ViewHelper.getTranslationY(headerView) == -headerHeight;
    }

    public boolean headerIsShown(){
        return ViewHelper.getTranslationY(headerView) == 0;
    }

    public void hideHeader(int duration){
        if(ViewHelper.getTranslationY(headerView)!=-headerHeight){
            // Stops any running header animation first so two animations don't fight over the
            // translation.
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(-headerHeight).setDuration(duration).start();
        }
    }

    public void hideLoadingIndicator() {
        if (listLoadingIndicator != null) {
            View indicatorRootView = listLoadingIndicator.findViewById(R.id.loading_indicator_root);
            // Only the indicator's content is hidden; the footer row itself stays in the list.
            indicatorRootView.setVisibility(View.GONE);
        }
    }

    public void initNavigation(Context context) {
        this.headerView = (View) ((Activity) context).findViewById(R.id.header);
        headerHeight = OZUtils.getNavigationHeaderHeight(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View paddingView = inflater.inflate(R.layout.channel_navigation_padding, this, false);
        ViewGroup.LayoutParams lp = paddingView.getLayoutParams();
        lp.height = headerHeight;
        paddingView.setLayoutParams(lp);
        // The padding row is as tall as the header, so the first real item starts below the
        // header's area; passing false makes the row unselectable.
        addHeaderView(paddingView, this, false);

        setScrollViewCallbacks(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;

        // When scrolling isn't allowed, super is skipped and false is returned, so the list
        // neither intercepts nor consumes the event and doesn't scroll.
        if(allowScrolling(ev)) {
            result = super.onInterceptTouchEvent(ev);
        }

        return result;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            if (firstScroll) {

                float currentHeaderTranslationY = ViewHelper.getTranslationY(headerView);
                // A fully hidden header keeps base 0, so it only comes back once scrollY falls
                // below headerHeight, near the top of the list.
                if (-headerHeight < currentHeaderTranslationY){
                    baseTranslationY = scrollY;
                }
            }
            // Header follows the drag, clamped to [-headerHeight, 0]; with headerHeight 100 and
            // base 20, scrollY 70 gives -50, while scrollY 200 gives -180, clamped to -100.
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - baseTranslationY), -headerHeight, 0);
            // Cancels any show or hide animation so it doesn't overwrite the position set by the
            // drag.
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewHelper.setTranslationY(headerView, headerTranslationY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        if(allowScrolling(ev)) {
            result = super.onTouchEvent(ev);
        }

        return result;
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        baseTranslationY = 0;

        if (scrollState == ScrollState.DOWN) {
            showHeader(200);
        } else if (scrollState == ScrollState.UP) {
            int currentScrollY = getCurrentScrollY();
            // When the list is scrolled by less than the padding row's height, the header is shown
            // again instead of hidden.
            if (headerHeight <= currentScrollY) {
                hideHeader(200);
            } else {
                showHeader(200);
            }
        } else {
            // Still and in-between: a header stopped part-way is snapped to fully shown.
            if (!headerIsShown() && !headerIsHidden()) {
                showHeader(200);
            }
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    public void setLoadingIndicatorFooterHeight(int height) {
        if(listLoadingIndicator != null) {
            // Replaces the divider's layout params, fixing its width to match parent and its
            // height to the given value.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            View listLoadingIndicatorDivider = listLoadingIndicator.findViewById(R.id.list_loading_indicator_divider);
            listLoadingIndicatorDivider.setLayoutParams(params);
        }
    }

    public void showHeader(int duration){
        if(ViewHelper.getTranslationY(headerView) != 0){
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(0.0F).setDuration(duration).start();
        }

    }

    public void showLoadingIndicator() {
        if (listLoadingIndicator != null) {
            View indicatorRootView = listLoadingIndicator.findViewById(R.id.loading_indicator_root);
            indicatorRootView.setVisibility(View.VISIBLE);
        }
    }

    public OZListView(Context context) {
        super(context);
    }

    public OZListView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public OZListView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }
}
