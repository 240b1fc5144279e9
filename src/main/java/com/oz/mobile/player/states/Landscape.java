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
    public void orientationChange(OZPlayerLayout context, View fullscreenBadge, View playerHeader, boolean isLive) {
        // Leaving landscape sets the layout's state to Portrait, so the next toggle comes back
        // here.
        context.setOrientation(new Portrait());

        if (fullscreenBadge != null) {
            fullscreenBadge.setVisibility(View.VISIBLE);
        }

        // The header is placed above the bar container, matching the shown-overlay layout.
        realignView(playerHeader, RelativeLayout.ABOVE, R.id.bar_container);
    }

    @Override
    public void showTopOverlay(View free, View controlBack, View controlTabs, View playerHeader, Animation showAnimation) {
        topOverlayVisibilityChange(new View[] {free, controlBack, controlTabs}, showAnimation, View.VISIBLE);

        realignView(playerHeader, RelativeLayout.ABOVE, R.id.bar_container);
    }

    @Override
    public void hideTopOverlay(View free, View controlBack, View controlTabs, View playerHeader, Animation hideAnimation) {
        topOverlayVisibilityChange(new View[] {free, controlBack, controlTabs}, hideAnimation, View.GONE);
        // With the overlay hidden, the header drops to the parent's bottom. -1 equals
        // RelativeLayout.TRUE, which switches on the boolean ALIGN_PARENT_BOTTOM rule.
        realignView(playerHeader, RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
    }

    @Override
    public void toggleForcedOrientation(Activity currentActivity) {
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
