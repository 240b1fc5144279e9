/*
 * Hosts the video player screen. setUpPlayback resolves the video, channel and schedule slot from
 * saved state or the launching intent. onCreate then sets up the base layout and a one-page pager
 * whose single fragment is an OZPlayerFragmentExo built from those values, and logs a video-player
 * screen event. The fragment can reach back through setToolbarVisibility and updateCurrentVideo,
 * and getCurrentVideo returns whichever video was set last.
 */
package com.oz.mobile.player;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.oz.api.data.Channel;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.ui.OZBaseActivity;
import com.oz.mobile.ui.OZPageIndicator;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.components.OZViewPager;

import java.util.Date;
import java.util.HashMap;

public class OZPlayerActivity extends OZBaseActivity {

  /** The number of pages shown in the pager. */
  private int NUM_PAGES = 1;
  /**
   * The pager view. This displays fragments as the user swipes.
   */
  private OZViewPager viewPager;
  private OZBaseLayout baseLayout;
  private Video video;
  private Channel channel;
  private Slot slot;
  private OZPageIndicator pageIndicator;
  private boolean isPlayable;
  @SuppressWarnings("unused")
  private static final String TAG = OZPlayerActivity.class.getSimpleName();

  public Video getCurrentVideo() {
    return video;
  }

  private void setUpPlayback(Bundle savedInstanceState) {
    long t = System.currentTimeMillis();
    // After recreation only VIDEO and CHANNEL are restored, as onSaveInstanceState stores nothing
    // else, so slot stays null and isPlayable false for the rebuilt fragment and the analytics
    // event.
    if (savedInstanceState != null) {
      video = savedInstanceState.getParcelable("VIDEO");
      channel = savedInstanceState.getParcelable("CHANNEL");
    } else {
      video = getIntent().getParcelableExtra("VIDEO");
      // Without a VIDEO extra the video comes from the SCHEDULE_ITEM slot; onCreate reads
      // video.getId() afterwards, so the intent has to carry one of the two.
      if (video == null) {
        channel = getIntent().getParcelableExtra("CHANNEL");
        slot = getIntent().getParcelableExtra("SCHEDULE_ITEM");
        if (slot != null) {
          video = slot.getVideo();
        }
      } else {
        // Here the channel is taken from the video itself, and no CHANNEL extra is read.
        channel = video.getChannel();
      }
      isPlayable = getIntent().getBooleanExtra("PLAYABLE_VIDEO", false);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(0, 0);
    setContentView(R.layout.base);
    setUpPlayback(savedInstanceState);
    baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
    int color = getResources().getColor(R.color.application_navigation_color);
    int resource = R.drawable.arrow_down;
    baseLayout.init(color, resource);
    // Instantiate a ViewPager and a PagerAdapter.
    viewPager = (OZViewPager) findViewById(R.id.view_pager);
    ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    pageIndicator = ((OZPageIndicator) findViewById(R.id.indicator));
    pageIndicator.setVisibility(View.GONE);
    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

    HashMap<String, String> overrides = new HashMap<String, String>();
    overrides.put("videoIdentifier", video.getId());
    overrides.put("title", video.getTitle());
    if (slot != null) {
      Date now = new Date();
      // True once the slot's start time has passed: a slot that began five minutes ago logs
      // "true", and one starting later logs "false".
      boolean isNowPlaying = slot.getFrom().before(now);
      overrides.put("slotIdentifier", slot.getId());
      overrides.put("isNowPlaying", Boolean.toString(isNowPlaying));
    }
    OZAnalytics.with(this).log(
        new ScreenEvent(ScreenEvent.ScreenType.VIDEO_PLAYER, overrides));
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
      return true;

    default:
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Pager adapter that provides the player fragment.
   */
  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    public ScreenSlidePagerAdapter(FragmentManager fm) {
      // With this behaviour only the visible fragment is moved to the resumed state; the others
      // stop at started.
      super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }

    @Override
    public Fragment getItem(int position) {
      // The adapter calls this whenever it needs the page, and each call builds a new fragment;
      // the STREAM_URL extra is copied into its arguments and is null if the intent lacks it.
      OZPlayerFragmentExo fragment = OZPlayerFragmentExo.newInstance(channel, video, slot, isPlayable);
      // The stream the server granted reaches the fragment, which starts playing it.
      fragment.getArguments().putString("STREAM_URL", getIntent().getStringExtra("STREAM_URL"));
      return fragment;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("VIDEO", video);
    outState.putParcelable("CHANNEL", channel);
    super.onSaveInstanceState(outState);
  }

  public void setToolbarVisibility(int visibility) {
    baseLayout.setToolbarVisibility(visibility);
  }

  /**
   * Also changes what getCurrentVideo returns and what onSaveInstanceState stores, so a recreated
   * activity reopens on this video.
   */
  public void updateCurrentVideo(Video video) {
    this.video = video;
    baseLayout.setToolbarTitle(video.getTitle());
  }
}
