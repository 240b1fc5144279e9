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
    public void orientationChange(OZPlayerLayout context, View barContainer, View nextUp, boolean overlayIsShowing) {
        // Entering landscape sets the layout's state to Landscape.
        context.setOrientation(new Landscape());

        // While the overlay shows, the bar container keeps its current visibility. Unlike
        // Landscape, barContainer is not null-checked here, so it must be non-null when the
        // overlay is hidden.
        if (!overlayIsShowing) {
            barContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTopOverlay(View topOverlay, View seekBar, View barContainer, View nextUp, Animation showAnimation) {
        // Portrait never touches barContainer or nextUp; they are accepted only to share the
        // signature.
        topOverlayVisibilityChange(new View[] {topOverlay, seekBar}, showAnimation, View.VISIBLE);
    }

    @Override
    public void hideTopOverlay(View topOverlay, View seekBar, View barContainer, View nextUp, Animation hideAnimation) {
        topOverlayVisibilityChange(new View[] {topOverlay, seekBar}, hideAnimation, View.GONE);
    }

    @Override
    public void toggleForcedOrientation(Activity currentActivity) {
        // Only this direction logs an analytics screen event; returning to portrait logs nothing.
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        /* Log event for entering the fullscreen player */
        OZAnalytics.with(currentActivity).log(new ScreenEvent(ScreenEvent.ScreenType.FULLSCREEN_PLAYER));
    }

}
