/*
 * Shows the comment list for one social object passed in the launching intent. It reuses the
 * shared base layout, hides its pager and indicator, and shows the fragment container instead.
 * onCreate reads the intent extras, adds the list fragment once, then colours the toolbar and
 * status bar from the navigation colour. Both BACK and the toolbar home button close the screen,
 * each with its own exit animation.
 */
package com.oz.mobile.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oz.api.data.Channel;
import com.oz.api.data.OZSocialObject;
import com.oz.api.data.Post;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZBaseLayout;
import com.oz.mobile.ui.list.OZCommentListView;
import com.oz.mobile.util.OZUtils;

public class OZCommentActivity extends OZBaseActivity {

	private static final String TAG = OZCommentActivity.class.getSimpleName();

	private OZBaseLayout baseLayout;
	private String time;
	private Channel channel;
	private Post post;
	private OZSocialObject socialObject;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.base);
		baseLayout = (OZBaseLayout) findViewById(R.id.baseLayout);
		// The toolbar title below is read from socialObject, so the intent must carry a
		// SOCIAL_OBJECT extra.
		socialObject = getIntent().getParcelableExtra("SOCIAL_OBJECT");
		channel = getIntent().getParcelableExtra("CHANNEL");
		time = getIntent().getStringExtra("MOMENT_TIME");
		// Defaults to false when the extra is absent, and is passed on to the list fragment.
		boolean isClubPageContext = getIntent().getBooleanExtra("CLUB_PAGE_CONTEXT", false);
		findViewById(R.id.view_pager).setVisibility(View.GONE);
		findViewById(R.id.indicator).setVisibility(View.GONE);

		// Show the comments
		FragmentManager fragmentManager = getSupportFragmentManager();
		findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

		// After a configuration change the fragment manager restores the fragment it already added
		// to the container, so only a fresh start adds a new one; without this check a second list
		// would be stacked on top.
		if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
			// Scrolling to the bottom is the default when the SCROLL_TO_BOTTOM extra is missing.
			OZCommentListView fragment = new OZCommentListView(socialObject, time, getIntent().getBooleanExtra("SCROLL_TO_BOTTOM", true), isClubPageContext);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.fragment_container, fragment);
			fragmentTransaction.commit();
		}

		int color = getResources().getColor(R.color.application_navigation_color);
		baseLayout.init(color, R.drawable.arrow_left);
		baseLayout.setToolbarTitle(socialObject.getToolbarTitle());
        Window w = getWindow();
        // Drawing the system bar background and clearing translucency are both needed for
        // setStatusBarColor to take effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setStatusBarColor(OZUtils.makeDarkColor(color));

		// Slides this screen in from the right while the previous one stays in place.
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is consumed here; every other key returns false, so it is reported as not
		// handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return false;
	}

	// Handle the back button click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Called after finish so the short fade pair replaces the default exit animation.
			overridePendingTransition(R.anim.fadein_short, R.anim.fadeout_short);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
