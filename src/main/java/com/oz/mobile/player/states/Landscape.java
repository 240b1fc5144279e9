/*
 * Landscape state of the player's orientation handling: it shows and hides the top overlay and
 * seek bar together with the bar container, and moves the next-up view between sitting above the
 * bars and sitting at the parent's bottom. orientationChange hands the layout a new Portrait
 * state.
 */
package com.oz.mobile.player.states;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.oz.eon.R;
import com.oz.mobile.player.OZPlayerLayout;

public class Landscape extends PlayerOrientation {

    @Override
    public String orientation(OZPlayerLayout context) {
        return "Landscape";
    }

    @Override
    public void orientationChange(OZPlayerLayout context, View barContainer, View nextUp, boolean overlayIsShowing) {
        // The state is swapped before the views are touched; overlayIsShowing is not read, so the
        // bar container becomes visible whatever the overlay state.
        context.setOrientation(new Portrait());

        if (barContainer != null) {
            barContainer.setVisibility(View.VISIBLE);
        }

        // Next-up is placed above the bar container, matching the shown-overlay layout.
        realignView(nextUp, RelativeLayout.ABOVE, R.id.bar_container);
    }

    @Override
    public void showTopOverlay(View topOverlay, View seekBar, View barContainer, View nextUp, Animation showAnimation) {
        topOverlayVisibilityChange(new View[] {topOverlay, seekBar, barContainer}, showAnimation, View.VISIBLE);

        realignView(nextUp, RelativeLayout.ABOVE, R.id.bar_container);
    }

    @Override
    public void hideTopOverlay(View topOverlay, View seekBar, View barContainer, View nextUp, Animation hideAnimation) {
        topOverlayVisibilityChange(new View[] {topOverlay, seekBar, barContainer}, hideAnimation, View.GONE);
        // With the overlay hidden, next-up drops to the parent's bottom. RelativeLayout.TRUE
        // switches on the boolean ALIGN_PARENT_BOTTOM rule.
        realignView(nextUp, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    }

    /**
     * Counterpart of Portrait.toggleForcedOrientation, which requests landscape and logs the
     * fullscreen screen event; this direction logs nothing.
     */
    @Override
    public void toggleForcedOrientation(Activity currentActivity) {
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
