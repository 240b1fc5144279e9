/*
 * Shows a user's profile. onCreate reads the User parcelable from the starting intent and sets the
 * toolbar title to "@" plus the username. It then fills a ViewPager with a one-page
 * FragmentStatePagerAdapter that builds an OZProfileListView for that user, and hides the page
 * indicator. The toolbar home item closes the screen with a fade-in and a slide-out to the bottom.
 */
package com.oz.mobile.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZProfileListView;

/**
 * Display the profile views
 */
public class OZProfileActivity extends OZBaseActivity
{
  private OZBaseLayout baseLayout;
  private User user;
  /**
   * With one page the adapter is only ever asked for position 0.
   */
  private final int NUM_PAGES = 1;
  private ViewPager viewPager;
  private PagerAdapter pagerAdapter;
  

  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onConfigurationChanged (Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.base);

    //Get the USER
    user = this.getIntent().getParcelableExtra("USER");
    
    // The navigation color and the left-arrow drawable are passed to init, which sets up the
    // shared toolbar layout before the title is set.
    int color = getResources().getColor(R.color.application_navigation_color);
    baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
    baseLayout.init(color, R.drawable.arrow_left);
    // The starting intent must carry a Parcelable User under "USER". Its username is read here
    // without a null check.
    baseLayout.setToolbarTitle("@" + user.getUsername()); // Show the username as title

    // Instantiate a ViewPager and a PagerAdapter
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    // The adapter reads the user field when it builds a page, so user must already be assigned
    // above.
    pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    
    //Remove page indicator from this view
    OZPageIndicator pageIndicator = (OZPageIndicator) findViewById(R.id.indicator);
    pageIndicator.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy ()
  {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item)
  {   
      switch (item.getItemId()) {
          case android.R.id.home: {
              // finish comes first, then overridePendingTransition, so the exit plays a fade-in
              // over a slide down.
              finish();
              overridePendingTransition(R.anim.fadein_short,R.anim.slide_out_bottom);
              return true;
          }                

          default:
              return super.onOptionsItemSelected(item);
      }
  }
  
  
  /**
   * fragment iterator
   */
  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter 
  {
    
    public ScreenSlidePagerAdapter (FragmentManager fm)
    {
      super(fm);
    }

    /**
     * Each call returns a new OZProfileListView bound to the same user field.
     */
    @Override
    public Fragment getItem (int position)
    {
        //Display user information
        return new OZProfileListView(user);
    }

    @Override
    public int getCount ()
    {
      return NUM_PAGES;
    }
  }



}
