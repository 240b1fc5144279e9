/*
 * Hosts the recently added videos of a channel. onCreate sets up the toolbar with a back arrow and
 * title, hides the page indicator and reads the Channel from the "CHANNEL" intent extra. It then
 * calls initFragment, which shows the fragment container and adds an OZRecentVideosFragment for
 * that channel unless the container already holds one. The home item finishes the screen with a
 * fade-in and a slide to the right.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;

/**
 * Show the clubs Recent Videos 
 */
public class OZRecentVideosActivity extends OZBaseActivity
{
  private OZBaseLayout baseLayout;
  private int color;
  private Channel channel;
  
  private void initFragment(){
    
    View fragmentContainer = findViewById(R.id.fragment_container);
    fragmentContainer.setVisibility(View.VISIBLE);
    fragmentContainer.setBackgroundColor(getResources().getColor(R.color.background_white));
    
    // Built before the existing-fragment check, so after recreation this instance is created and
    // then discarded unused.
    OZRecentVideosFragment firstFragment = OZRecentVideosFragment.newInstance(channel);
    FragmentManager fManager = getSupportFragmentManager();
    // After recreation the fragment manager has already restored the list into the container.
    if (fManager.findFragmentById(R.id.fragment_container) != null) return;
    
    FragmentTransaction fTransaction = fManager.beginTransaction();
    fTransaction.add(R.id.fragment_container, firstFragment);
    // commit schedules the add; the fragment is attached asynchronously on the main thread.
    fTransaction.commit();
  }

  @Override
  protected void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
   setContentView(R.layout.activity_recent_videos);
   overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    
   baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
   color = getResources().getColor(R.color.application_navigation_color);
   baseLayout.init(color, R.drawable.arrow_left);
   baseLayout.setToolbarTitle(getResources().getString(R.string.recently_added));

   //Remove page indicator from this view
   View pageIndicator = findViewById(R.id.indicator);
   pageIndicator.setVisibility(View.GONE);
    
   //Get the CHANNEL
   channel = getIntent().getParcelableExtra("CHANNEL");
    
   //Init the Fragment
   initFragment(); 
    
  } 
  
  @Override
  public boolean onOptionsItemSelected (MenuItem item)
  {   
      switch (item.getItemId()) {
          case android.R.id.home: {
            //Close the activity and animate back 
            this.finish(); 
            // The activity finishes first, then the transition is set so the exit fades in and
            // slides right, mirroring the slide-in from the right in onCreate.
            this.overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);
            return true;
          }                

          default:
              return super.onOptionsItemSelected(item);
      }
  }



}
