/*
 * Builds the main landing screen: a tab strip linked to a pager that shows the club list, plus a
 * login text that opens OZLoginActivity. onCreate wires the parts in order: layout, font, tab and
 * tab backgrounds, pager, tab listener, login text, then the toolbar listener. The pager and the
 * tabs are linked both ways. Page changes update the tab selection through
 * TabLayoutOnPageChangeListener, and tab selections move the pager and swap tab backgrounds
 * through OZSideBarOnTabSelectedListener. The login text is hidden when OZDataSingleton2 already
 * holds a user. Opening and back navigation use paired slide animations.
 */
package com.oz.mobile.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZTabLayout;
import com.oz.mobile.ui.components.OZViewPager;
import com.oz.mobile.ui.list.OZPortalClubListView;

/**
 * Main landing page
 */
public class OZPortalActivity extends OZBaseActivity {
  
    private static final String TAG = OZPortalActivity.class.getSimpleName();

    private OZViewPager sidebarViewpager;
    private OZTabLayout tabLayout;
    private User user;
    TextView login;

    private Typeface fontRegular; 
    
    
    /**
     * Page count that SideBarFragmentPagerAdapter reports; it matches the single tab added in
     * onCreate.
     */
    static final int NUM_ITEMS = 1;

    
    /**
     * Start the android activity responsible for user login
     */
    private void startLoginActivity(){
      Intent intent = new Intent(this, OZLoginActivity.class);
      startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
      super.onBackPressed();
      
      // Applied after super.onBackPressed so the closing transition slides right, mirroring the
      // left slide set when the activity opens.
      this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
      
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.portal_activity);
      
      //Animation
      overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
      
      //Set Regular Font
      fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));
  
      //Initialize View with panel structure Portal
      tabLayout = (OZTabLayout) findViewById(R.id.tabs);
      tabLayout.setVisibility(View.VISIBLE);
      //set the tab titles for each view represented by the pageviewer
      tabLayout.addTab(tabLayout.newTab().setText(getResources().
          getString(R.string.portal_sport)));
      
      tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
      
      //set default tab color background to selected
      GradientDrawable drawable = (GradientDrawable) getResources().
          getDrawable(R.drawable.portal_tab_left_background_selected);
      // Index 0 is the tab added above, which starts selected, so it gets the selected background.
      tabLayout.setTabBackground(0, drawable);
      
      drawable = (GradientDrawable) getResources().
          getDrawable(R.drawable.portal_tab_right_background_unselected);
      tabLayout.setTabBackground(1, drawable);
      
      //init view pager and set adapter and tab to control view
      sidebarViewpager = (OZViewPager) findViewById(R.id.view_pager);
      SideBarFragmentPagerAdapter adapter = new SideBarFragmentPagerAdapter(getSupportFragmentManager());
      sidebarViewpager.setAdapter(adapter);
      // Page changes in the pager update the tab selection; the other direction, tab to pager, is
      // handled by the listener added below.
      sidebarViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
      
      // With paging disabled the user cannot swipe, so the page changes only through tab
      // selection.
      sidebarViewpager.setPagingDisabled(true);
      
      //seperate action listener
      tabLayout.addOnTabSelectedListener(new OZSideBarOnTabSelectedListener());
      
      RelativeLayout loginLayout = (RelativeLayout) findViewById(R.id.login);
      
      login = (TextView) loginLayout.findViewById(R.id.login_text);
      login.setTypeface(fontRegular);
      login.setText(getResources().getString(R.string.login_button));
      
      login.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          
          startLoginActivity();
        }
      });
      
      //Check for the user
      user = OZDataSingleton2.getInstance().getUser();
      
      if(user != null){
        login.setVisibility(View.GONE);
        
      }
      
      RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.portal_toolbar);
      toolbar.setOnClickListener(new OZToolbarOnClickListener());
    }
    
  
    // Internal tab listener
    private class OZSideBarOnTabSelectedListener implements TabLayout.OnTabSelectedListener {

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // not used
      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        
        //button selected action
        sidebarViewpager.setCurrentItem(tab.getPosition());
        
        //button selected -- change background 
        GradientDrawable drawable = (GradientDrawable) getResources().
            getDrawable(R.drawable.portal_tab_left_background_selected);
        // Every selected tab receives the left-selected drawable, whatever its position.
        tabLayout.setTabBackground(tab.getPosition(), drawable);

      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        
        //button non selected -- change background
        GradientDrawable drawable = (GradientDrawable) getResources().
            getDrawable(R.drawable.portal_tab_left_background_unselected);
        tabLayout.setTabBackground(tab.getPosition(), drawable);
      }
    }
    
    private class SideBarFragmentPagerAdapter extends FragmentPagerAdapter {

      public SideBarFragmentPagerAdapter(FragmentManager fm) {
          super(fm);
      }

      @Override
      public Fragment getItem(int position) {
          // FragmentPagerAdapter calls this only when it holds no fragment for the position, so a
          // new list is built once per position.
          return new OZPortalClubListView();
      }

      @Override
      public int getCount() {
          return NUM_ITEMS;
      }
    }
      
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

      switch (item.getItemId()) {

        // Home and login items are consumed here with no action, returning true so the superclass
        // never handles them.
        case android.R.id.home:{
          return true;
        }
        case R.id.login: {
          return true;
        }      
        default:
          return super.onOptionsItemSelected(item);

      }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Listener attached to the portal toolbar at the end of onCreate.
     */
    private class OZToolbarOnClickListener implements View.OnClickListener {

      @Override
      public void onClick(View view) {
        
      }
      
    }
    
}
