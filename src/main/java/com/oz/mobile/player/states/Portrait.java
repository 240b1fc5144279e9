package com.oz.mobile.player.states;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;

import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.player.OZPlayerLayout;

public class Portrait extends PlayerOrientation {

    @Override
    public String orientation(OZPlayerLayout context) {
        return "Portrait";
    }

    @Override
    public void orientationChange(OZPlayerLayout context, View fullscreenBadge, View playerHeader, boolean isLive) {
        // Entering landscape sets the layout's state to Landscape.
        context.setOrientation(new Landscape());

        // For live content the badge keeps its current visibility. Unlike Landscape,
        // fullscreenBadge is not null-checked here, so it must be non-null for non-live content.
        if (!isLive) {
            fullscreenBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTopOverlay(View free, View controlBack, View controlTabs, View playerHeader, Animation showAnimation) {
        // Portrait never touches controlTabs or the header; they are accepted only to share the
        // signature.
        topOverlayVisibilityChange(new View[] {free, controlBack}, showAnimation, View.VISIBLE);
    }

    @Override
    public void hideTopOverlay(View free, View controlBack, View controlTabs, View playerHeader, Animation hideAnimation) {
        topOverlayVisibilityChange(new View[] {free, controlBack}, hideAnimation, View.GONE);
    }

    @Override
    public void toggleForcedOrientation(Activity currentActivity) {
        // Only this direction logs an analytics screen event; returning to portrait logs nothing.
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        /* Log event for entering the fullscreen player */
        OZAnalytics.with(currentActivity).log(new ScreenEvent(ScreenEvent.ScreenType.FULLSCREEN_PLAYER));
    }

}
