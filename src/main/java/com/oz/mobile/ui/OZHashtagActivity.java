/*
 * Shows posts for one hashtag in a single-page ViewPager on the shared base layout. The hashtag
 * comes from the intent data when the screen is opened through a link, and from the HASHTAG extra
 * otherwise. It then sets the toolbar title and is handed to the one list fragment that the
 * adapter builds.
 */
package com.oz.mobile.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZHashtagListView;

public class OZHashtagActivity extends OZBaseActivity {

	private static final String TAG = OZHashtagActivity.class.getSimpleName();

	/**
	 * The adapter reports this count, so the pager holds exactly one list page and the hidden
	 * indicator has nothing to switch between.
	 */
	private final int NUM_PAGES = 1;

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private OZBaseLayout baseLayout;
	private CharSequence hashtag;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.base);
		Uri data = this.getIntent().getData();
		
		// Example: for a 16-character link string, characters 10 to 15 are kept, so the hashtag is
		// the last 6 characters; a link shorter than 10 characters makes subSequence throw.
		if(data == null) {
			// The cast requires the extra to be a String; any other serializable type throws
			// ClassCastException.
			hashtag = (String) this.getIntent().getSerializableExtra("HASHTAG");
		}
		else {
			// Drop the fixed 10-character prefix of the link
			hashtag = data.toString().subSequence(10, data.toString().length());
		}

		// base layout
		baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);

		// Init the layout
		baseLayout.init(R.drawable.arrow_left);
		// The toolbar_title view is set again below to the same tag with a '#' prefix.
		baseLayout.setToolbarTitle(hashtag.toString());

		// Instantiate a ViewPager and a PagerAdapter
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// FragmentStatePagerAdapter may destroy and rebuild off-screen pages; each time, getItem
		// builds a fresh list for the current hashtag.
		pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		((OZPageIndicator) findViewById(R.id.indicator)).setVisibility(View.GONE);

		((TextView) findViewById(R.id.toolbar_title)).setText("#"+ hashtag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Slides this screen out downward while the previous one fades in.
			overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_bottom);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			return new OZHashtagListView(hashtag.toString());

		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
	
}
