/*
 * Shows a collection's episode list as a single page in a ViewPager, under a base layout with a
 * back-arrow toolbar. The channel and collection come from the launching intent, or from saved
 * state after recreation, and onSaveInstanceState writes them back under the same keys. The pager
 * adapter builds the list page from them, and the page listener sets the toolbar title to the
 * collection name.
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

import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZSeriesEpisodesListView;

public class OZSeriesActivity extends OZBaseActivity {

    private static final String TAG = OZSeriesActivity.class.getSimpleName();

    private final int NUM_PAGES = 1;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private Channel channel;
    private Collection collection;
    private int color;
    private OZBaseLayout baseLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // data init
        if (savedInstanceState != null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
            collection = savedInstanceState.getParcelable("COLLECTION");
        } else {
            channel = getIntent().getParcelableExtra("CHANNEL");
            collection = getIntent().getParcelableExtra("COLLECTION");
        }

        setContentView(R.layout.base);

        baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
        color = getResources().getColor(R.color.application_navigation_color);
        baseLayout.init(color, R.drawable.arrow_left);


        // The indicator is hidden because there is only one page, though it is still attached to
        // the pager below.
        findViewById(R.id.indicator).setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        OZOnPageChangeListener pageViewerListener = new OZOnPageChangeListener();
        OZPageIndicator pageIndicator = (OZPageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(pageViewerListener);
        // Called directly so the toolbar title is set at startup; the listener ignores the
        // position argument.
        pageViewerListener.onPageSelected(1);

        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes first and then sets the exit animation, reversing the slide-in applied
                // in onCreate.
                finish();
                overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Persist the current state of the activity to the specified bundle.
     *
     * @param outState the Bundle into which the data will be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones read back in onCreate.
        outState.putParcelable("CHANNEL", channel);
        outState.putParcelable("COLLECTION", collection);
        super.onSaveInstanceState(outState);
    }

    /**
     * A pager adapter that shows a single OZSeriesEpisodesListView page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every position returns a new list page for the same collection and channel; with a count
         * of one, only position 0 is requested.
         */
        @Override
        public Fragment getItem(int position) {
            return  new OZSeriesEpisodesListView(collection, channel, 0);
              }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    private class OZOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reads the collection loaded in onCreate, so it must be set before any page selection
            // reaches this.
            baseLayout.setToolbarTitle(collection.getName());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
