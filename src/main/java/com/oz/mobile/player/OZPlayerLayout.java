/*
 * Container for the player screen. It runs the top overlay's show and auto-hide cycle, delegates
 * orientation handling to a PlayerOrientation strategy (Portrait at first), and pauses or resumes
 * a QExoPlayer while logging playback analytics. The constructors call init(Context), which casts
 * the context to Activity. init() must run after the children exist, since it finds the overlay
 * views and loads the fade animations the overlay methods use. setPlayer must come before pause or
 * start can reach the player.
 */
package com.oz.mobile.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.VideoPlaybackEvent;
import com.oz.mobile.analytics.metadata.VideoPlaybackMetadata;
import com.oz.mobile.player.states.PlayerOrientation;
import com.oz.mobile.player.states.Portrait;
import com.oz.mobile.util.QExoPlayer;

public class OZPlayerLayout extends RelativeLayout {
  private View seekBar;
  private View topOverlay;
  private View barContainer;
  private View timeLabel;
  private View nextUp;
  private Context context;
  private Activity activity;
  private PlayerOrientation orientation;
  private HideOverlayRunnable hideOverlayRunnable;
  private boolean overlayIsShowing = true;
  private boolean wasPaused;
  private boolean enabled = true;
  private QExoPlayer player;
  Animation fadeIn;
  Animation fadeOut;
  private boolean forcedOrientationChange;

  /**
   * While the time label is visible it does not hide the overlay; instead it re-posts itself with
   * a delay of -1, which the Handler treats as already due, so the check repeats on each
   * message-loop pass until the label is hidden.
   */
  private class HideOverlayRunnable implements Runnable {
    @Override
    public void run() {
      if (orientation == null || timeLabel == null || timeLabel.getVisibility() == View.VISIBLE) {
        hideTopOverlay(-1);
      } else {
        orientation.hideTopOverlay(topOverlay, seekBar, barContainer, nextUp, fadeOut);
        overlayIsShowing = false;
      }
    }
  }

  public OZPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public OZPlayerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public OZPlayerLayout(Context context) {
    super(context);
    init(context);
  }

  private final Handler topOverlayHandler = new Handler();

  public void setOrientation(PlayerOrientation orientation) {
    this.orientation = orientation;
  }


  private void showTopOverlay() {
    orientation.showTopOverlay(topOverlay, seekBar, barContainer, nextUp, fadeIn);
    overlayIsShowing = true;
    // Dropping any pending hide before posting a new one restarts the 10000 ms countdown on every
    // show, so only the latest show decides when the overlay hides.
    topOverlayHandler.removeCallbacks(hideOverlayRunnable);
    hideTopOverlay(10000);
  }

  public boolean canRotate() {
    // True only when the system auto-rotate setting is on and this layout is enabled; pause()
    // clears enabled, so rotation stays off after a pause until setEnabled(true) is called.
    return rotationIsEnabled() && isEnabled();
  }

  public void changeOrientation() {
    orientation.orientationChange(this, barContainer, nextUp, overlayIsShowing);
    // A playing video is paused on an orientation change; a paused one is left as it is.
    if (player != null && player.isPlaying()) {
      player.pause();
      OZAnalytics.with(getContext()).log(
          new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PAUSED, new VideoPlaybackMetadata()));
    }
  }

  public void forcedOrientation(boolean forcedOrientation) {
    this.forcedOrientationChange = forcedOrientation;
  }

  public String getOrientation() {
    return orientation.orientation(this);
  }

  /**
   * Posted through runOnUiThread so any thread may call it; the handler was created along with the
   * layout, and a negative delay, as toggleOverlay uses, runs the hide at once. Repeated calls
   * queue more than one hide.
   */
  public void hideTopOverlay(final int delay_miliseconds) {
    ((Activity) context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        topOverlayHandler.postDelayed(hideOverlayRunnable, delay_miliseconds);
      }
    });
  }

  public void init(Context context) {
    orientation = new Portrait();
    this.context = context;
    hideOverlayRunnable = new HideOverlayRunnable();
    this.activity = (Activity) context;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  public boolean isPaused() {
    return wasPaused;
  }

  public void pause() {
    if (player != null) {
      player.pause();
      OZAnalytics.with(getContext()).log(
          new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_PAUSED, new VideoPlaybackMetadata()));
    }
    // wasPaused is set even when no player is attached, so the later start() calls player.play()
    // and needs setPlayer to have run by then.
    wasPaused = true;
    enabled = false;
  }

  public boolean rotationIsEnabled() {
    boolean ret = false;
    // A missing setting raises SettingNotFoundException, which is caught here and leaves the
    // result false.
    try {
      if (activity != null
          && Settings.System.getInt(activity.getContentResolver(),
              Settings.System.ACCELEROMETER_ROTATION) == 1) {
        ret = true;
      }
    } catch (Settings.SettingNotFoundException e) {
    }
    return ret;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setPlayer(QExoPlayer player) {
    this.player = player;
  }

  public void start() {
    // Resumes only after this layout's own pause(), and does not set enabled back to true.
    if (wasPaused) {
      player.play();
      OZAnalytics.with(getContext()).log(
          new VideoPlaybackEvent(VideoPlaybackEvent.Type.PLAYBACK_RESUMED, new VideoPlaybackMetadata()));
      wasPaused = false;
    }
  }

  public void toggleForcedOrientation() {
    orientation.toggleForcedOrientation(activity);
    // Stays true until forcedOrientation(false) is called; wasOrientationForced reports it.
    forcedOrientationChange = true;
  }

  public void toggleOverlay() {
    if (topOverlay != null) {
      // topOverlay is null until init() has run, and then the toggle does nothing; a GONE overlay
      // is shown and the seek bar focused, and any other state hides at once.
      if (topOverlay.getVisibility() == View.GONE) {
        showTopOverlay();
        seekBar.requestFocus();
      } else {
        hideTopOverlay(-1);
      }
    }
  }

  public boolean wasOrientationForced() {
    return forcedOrientationChange;
  }

  public void init() {
    barContainer = findViewById(R.id.bar_container);
    seekBar = findViewById(R.id.seekbar);
    topOverlay = findViewById(R.id.player_top_overlay);
    timeLabel = findViewById(R.id.time_label);
    nextUp = findViewById(R.id.next_up);
    fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein_top_overlay);
    fadeOut = AnimationUtils.loadAnimation(context, R.anim.fadeout_top_overlay);
  }

}
