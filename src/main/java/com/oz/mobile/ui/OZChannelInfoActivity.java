/*
 * Shows one channel's information screen. The channel comes from the saved state when the activity
 * is recreated, or else from OZDataSingleton2, and is handed to a single-page pager that builds an
 * OZChannelInfoFragment. The toolbar uses the navigation color and a left arrow, and the page
 * indicator is hidden. The screen slides in from the right and slides back out to the right when
 * the home button is pressed.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;

public class OZChannelInfoActivity extends OZBaseActivity {

  private static final String TAG = OZChannelInfoActivity.class.getSimpleName();
  private Channel channel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reading "CHANNEL" keeps the same channel across recreation; it is the key written in
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      channel = savedInstanceState.getParcelable ("CHANNEL");
    } else {
      channel = OZDataSingleton2.getInstance ().getChannel ();
    }

    setContentView(R.layout.base);
    OZBaseLayout baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
    baseLayout.init(getResources().getColor(R.color.application_navigation_color),
        R.drawable.arrow_left);
    baseLayout.setToolbarTitle(getString(R.string.settings_application_about_text));

    ViewPager mPager = (ViewPager) findViewById(R.id.view_pager);
    PagerAdapter mPagerAdapter =
        new ScreenSlidePagerAdapter(getSupportFragmentManager());
    mPager.setAdapter(mPagerAdapter);

    OZPageIndicator pageIndicator = (OZPageIndicator)findViewById(R.id.indicator);
    // With only one page there is nothing for the indicator to show.
    pageIndicator.setVisibility(View.GONE);

    overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Returning true marks the home press as handled, so super does not process it as well.
      case android.R.id.home:
        finish();
        overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("CHANNEL", channel);
    super.onSaveInstanceState(outState);
  }

  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count is fixed, and getItem ignores position, so each page it builds is a new
     * fragment for the same channel.
     */
    private
    int NUM_PAGES = 1;

    public ScreenSlidePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }

    @Override
    public Fragment getItem(int position) {
      return new OZChannelInfoFragment(channel);
    }
  }

}
