/*
 * Base for the player's orientation states, Landscape and Portrait: subclasses pick which views to
 * animate and where next-up goes, and call the two helpers here to do it.
 */
package com.oz.mobile.player.states;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.oz.mobile.player.OZPlayerLayout;

public abstract class PlayerOrientation
{

	// Switches the layout to the other orientation and updates the bar container and next-up views.
	public abstract void orientationChange(OZPlayerLayout context, View barContainer, View nextUp, boolean overlayIsShowing);

	public abstract String orientation(OZPlayerLayout context);

	public abstract void hideTopOverlay(View topOverlay, View seekBar, View barContainer, View nextUp, Animation hideAnimation);

	public abstract void showTopOverlay(View topOverlay, View seekBar, View barContainer, View nextUp, Animation showAnimation);

	public abstract void toggleForcedOrientation(Activity currentActivity);

	/**
	 * Gives every view the same animation and visibility; every element must be non-null.
	 */
	public void topOverlayVisibilityChange(View[] views, Animation animation, int visibility)
	{
		for (int i = 0; i < views.length; i++) {
			views[i].setAnimation(animation);
			views[i].setVisibility(visibility);
		}
	}

	public void realignView(View view, int rule, int parentId)
	{
		if (view!=null) {
			// New params replace the old ones, so any earlier rule is dropped and the view gets
			// full width, wrapped height and just this one rule.
			RelativeLayout.LayoutParams wantedLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wantedLayout.addRule(rule, parentId);
			view.setLayoutParams(wantedLayout);
		}
	}

}
